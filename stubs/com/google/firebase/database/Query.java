package com.google.firebase.database;

import com.google.firebase.MainThread;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's Query: a place in the in-memory tree, optionally only
 * the children whose child orderBy equals a value (orderByChild(..).equalTo(..)); results stay in
 * key order. Listeners hear of the data afterwards, on the main thread.
 */
public class Query {

    final FirebaseDatabase db;
    final String path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase db, String path, String orderBy, String equalTo) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        return new Query(db, path, child, null);
    }

    public Query equalTo(String value) {
        return new Query(db, path, orderBy, value);
    }

    /** Called with the current value, then again each time the value here changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(new Listening(listener, false));
        return listener;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(ref(), view(db.root()));
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        // This drops the listener from every place it listens, unlike Firebase, which removes it
        // only from this query.
        db.unlisten(listener, false);
    }

    /** Told of each child already there (onChildAdded), then of each child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(new Listening(listener, true));
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener, true);
    }

    private DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    @SuppressWarnings("unchecked")
    private Object view(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (orderBy == null || equalTo == null || !(node instanceof Map)) return node;
        TreeMap<String, Object> kept = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (equalTo.equals(FirebaseDatabase.get(e.getValue(), orderBy))) kept.put(e.getKey(), e.getValue());
        }
        return kept.isEmpty() ? null : kept;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    /** One listener on this query; it remembers what it was last told. */
    final class Listening {
        final Object listener;
        final boolean children;
        private Object last;
        private boolean started;

        Listening(Object listener, boolean children) {
            this.listener = listener;
            this.children = children;
        }

        /** Called by the database, under its lock, when listening starts and after each write. */
        void update(Object root) {
            final Object before = last;
            final Object now = view(root);
            last = now;
            if (started && (before == null ? now == null : before.equals(now))) return;
            started = true;
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (db.isListening(Listening.this)) deliver(before, now);
                }
            });
        }

        private void deliver(Object before, Object now) {
            if (!children) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(ref(), now));
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> old = children(before);
            Map<String, Object> fresh = children(now);
            for (Map.Entry<String, Object> e : old.entrySet()) {
                if (!fresh.containsKey(e.getKey())) l.onChildRemoved(new DataSnapshot(ref().child(e.getKey()), e.getValue()));
            }
            String previous = null;
            for (Map.Entry<String, Object> e : fresh.entrySet()) {
                Object was = old.get(e.getKey());
                DataSnapshot snapshot = new DataSnapshot(ref().child(e.getKey()), e.getValue());
                if (was == null) l.onChildAdded(snapshot, previous);
                else if (!was.equals(e.getValue())) l.onChildChanged(snapshot, previous);
                previous = e.getKey();
            }
        }
    }
}
