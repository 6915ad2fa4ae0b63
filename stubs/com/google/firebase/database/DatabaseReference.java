/** Stand-in for a Firebase Realtime Database location in the in-memory tree of FirebaseDatabase. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseReference extends Query {
    private static long lastPushTime;
    private static long pushCounter;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, null, 0);
    }

    /** The path may contain '/'. */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                childPath.add(segment);
            }
        }
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new unique key that sorts after all earlier pushed keys; nothing is written. */
    public DatabaseReference push() {
        String key;
        synchronized (DatabaseReference.class) {
            lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
            key = String.format(Locale.US, "%011x%08x", lastPushTime, pushCounter++);
        }
        return child(key);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Runs the handler on the node as it is now and commits its data in the same step. */
    public void runTransaction(Transaction.Handler handler) {
        database.runTransaction(path, handler);
    }

    /** Replaces the node with the Gson tree of value; null removes it. */
    public void setValue(Object value) {
        database.set(path, value);
    }
}
