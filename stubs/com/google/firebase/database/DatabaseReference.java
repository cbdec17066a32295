package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.MainThread;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a path in the in-memory tree.
 * Writes take effect at once (listeners hear of them afterwards); the returned task completes
 * afterwards on the main thread.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    /** The path may hold '/'. */
    public DatabaseReference child(String path) {
        // Keys are not checked here for '.', '#', '$', '[' or ']', which Firebase rejects with
        // DatabaseException.
        return new DatabaseReference(db, FirebaseDatabase.join(this.path, path));
    }

    /** A new child whose key sorts after every key pushed before it; nothing is written. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores the value (an object through its getters); null removes what is here. */
    public Task<Void> setValue(Object value) {
        db.write(Collections.singletonMap(path, value));
        return MainThread.done(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Each key is a child path below this one; all are written together. */
    public Task<Void> updateChildren(Map<String, Object> values) {
        Map<String, Object> paths = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) paths.put(FirebaseDatabase.join(path, e.getKey()), e.getValue());
        db.write(paths);
        return MainThread.done(null);
    }
}
