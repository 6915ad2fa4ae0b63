/** Stand-in for the data of a Firebase Realtime Database transaction: a node's JSON, mapped with Gson. */
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public class MutableData {
    JsonElement value;
    private final Gson gson;

    MutableData(JsonElement value, Gson gson) {
        this.value = value;
        this.gson = gson;
    }

    /** Null for a missing node. */
    public <T> T getValue(Class<T> valueType) {
        return value == null ? null : gson.fromJson(value, valueType);
    }

    /** Null removes the node when the transaction commits. */
    public void setValue(Object value) {
        this.value = value == null ? null : gson.toJsonTree(value);
    }
}
