/**
 * Stand-in for a Firebase Realtime Database query: the children of a path ordered by one child
 * value (missing values first, ties by key), optionally filtered by startAt and capped by
 * limitToFirst.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final JsonPrimitive start;
    private final int limit;

    Query(FirebaseDatabase database, List<String> path, String orderBy, JsonPrimitive start, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.limit = limit;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, start, limit);
    }

    /** Keeps only children whose ordering value is at least this number. */
    public Query startAt(double value) {
        return new Query(database, path, orderBy, new JsonPrimitive(value), limit);
    }

    public Query limitToFirst(int count) {
        return new Query(database, path, orderBy, start, count);
    }

    /** Fires now and again on every later change of the node at this path. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(this, listener, true);
    }

    /** Reports the matching children now, in order, then every child that starts matching later. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(this, listener);
        return listener;
    }

    /** The listener hears of no later change. */
    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeListener(listener);
    }

    /** The children of node that this query returns, in order. */
    List<Map.Entry<String, JsonElement>> children(JsonElement node) {
        List<Map.Entry<String, JsonElement>> list = new ArrayList<>();
        if (node instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) node).entrySet()) {
                if (start == null || compare(orderValue(entry.getValue()), start) >= 0) {
                    list.add(entry);
                }
            }
        }
        Collections.sort(list, new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                int result = Query.compare(orderValue(a.getValue()), orderValue(b.getValue()));
                return result != 0 ? result : a.getKey().compareTo(b.getKey());
            }
        });
        return limit > 0 && list.size() > limit ? list.subList(0, limit) : list;
    }

    private JsonElement orderValue(JsonElement child) {
        return orderBy != null && child instanceof JsonObject ? ((JsonObject) child).get(orderBy) : null;
    }

    /** Missing or null, then booleans, numbers, strings, and objects last. */
    private static int rank(JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return 0;
        }
        if (value.isJsonPrimitive()) {
            JsonPrimitive primitive = value.getAsJsonPrimitive();
            return primitive.isBoolean() ? 1 : primitive.isNumber() ? 2 : 3;
        }
        return 4;
    }

    private static int compare(JsonElement a, JsonElement b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        switch (rankA) {
            case 1:
                return Boolean.compare(a.getAsBoolean(), b.getAsBoolean());
            case 2:
                return Double.compare(a.getAsDouble(), b.getAsDouble());
            case 3:
                return a.getAsString().compareTo(b.getAsString());
            default:
                return 0;
        }
    }
}
