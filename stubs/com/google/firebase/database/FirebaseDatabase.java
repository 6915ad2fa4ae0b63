/**
 * Stand-in for the Firebase Realtime Database: an in-memory JSON tree, one per process (a new
 * Application means a new process), starting from the asset database.json if the app has one.
 * Objects are mapped to and from the tree with Gson. Writes may come from any thread; events are
 * posted to the main thread with the data as it was at the change. Published tree nodes are never
 * modified (a write copies the objects along its path), so snapshots can share them.
 */
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static Application instanceApp;

    private final Gson gson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Registration> registrations = new ArrayList<>();
    private JsonElement root;

    private static class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    private FirebaseDatabase(Application app) {
        if (app == null) {
            return;
        }
        try (Reader reader = new InputStreamReader(app.getAssets().open("database.json"),
                StandardCharsets.UTF_8)) {
            root = JsonParser.parseReader(reader);
        } catch (IOException e) {
            // No stored data: the database starts empty.
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instanceApp != app) {
            instance = new FirebaseDatabase(app);
            instanceApp = app;
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    synchronized void set(List<String> path, Object value) {
        JsonElement tree = value == null ? null : gson.toJsonTree(value);
        JsonElement oldRoot = root;
        root = with(root, path, 0, tree);
        for (Registration registration : registrations) {
            Query query = registration.query;
            JsonElement before = find(oldRoot, query.path);
            JsonElement after = find(root, query.path);
            if (registration.valueListener != null) {
                if (!Objects.equals(before, after)) {
                    postValue(registration.valueListener, query.path, after);
                }
            } else {
                Set<String> known = new HashSet<>();
                for (Map.Entry<String, JsonElement> child : query.children(before)) {
                    known.add(child.getKey());
                }
                postChildren(registration.childListener, query.children(after), known);
            }
        }
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        if (!once) {
            registrations.add(new Registration(query, listener, null));
        }
        postValue(listener, query.path, find(root, query.path));
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        registrations.add(new Registration(query, null, listener));
        postChildren(listener, query.children(find(root, query.path)), new HashSet<String>());
    }

    /** No other write comes between the handler's read and its commit; onComplete is posted. */
    void runTransaction(List<String> path, final Transaction.Handler transaction) {
        final DataSnapshot snapshot;
        synchronized (this) {
            MutableData data = new MutableData(find(root, path), gson);
            transaction.doTransaction(data);
            set(path, data.value);
            snapshot = new DataSnapshot(new DatabaseReference(this, path).getKey(), find(root, path), gson);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                transaction.onComplete(null, true, snapshot);
            }
        });
    }

    synchronized void removeListener(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.valueListener == listener || registration.childListener == listener) {
                registrations.remove(i);
            }
        }
    }

    private void postValue(final ValueEventListener listener, List<String> path, JsonElement node) {
        final DataSnapshot snapshot = new DataSnapshot(
                path.isEmpty() ? null : path.get(path.size() - 1), node, gson);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** Posts onChildAdded for each child not in known, with the key of the child before it. */
    private void postChildren(final ChildEventListener listener,
                              List<Map.Entry<String, JsonElement>> children, Set<String> known) {
        String previous = null;
        for (Map.Entry<String, JsonElement> child : children) {
            if (!known.contains(child.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue(), gson);
                final String previousKey = previous;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onChildAdded(snapshot, previousKey);
                    }
                });
            }
            previous = child.getKey();
        }
    }

    private static JsonElement find(JsonElement node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof JsonObject)) {
                return null;
            }
            node = ((JsonObject) node).get(segment);
        }
        return node;
    }

    /**
     * A copy of node with value at path (from index i on). Objects along the path are copied, not
     * modified; a null value removes the entry, and objects left empty are removed too.
     */
    private static JsonElement with(JsonElement node, List<String> path, int i, JsonElement value) {
        if (i == path.size()) {
            return value == null || value.isJsonNull() ? null : value;
        }
        JsonObject copy = new JsonObject();
        if (node instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) node).entrySet()) {
                copy.add(entry.getKey(), entry.getValue());
            }
        }
        String key = path.get(i);
        JsonElement child = with(copy.get(key), path, i + 1, value);
        if (child == null) {
            copy.remove(key);
        } else {
            copy.add(key, child);
        }
        return copy.size() == 0 ? null : copy;
    }
}
