package com.google.firebase.database;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase: one tree kept in memory for the
 * process. The tree holds sorted maps, strings, longs, doubles and booleans, and is never changed
 * in place (a write copies the maps on its path), so snapshots handed out stay as they were.
 */
public class FirebaseDatabase {

    /** Objects are written through their getters and read back through their default constructor. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** Keys that are 32-bit integers come first, by value; then all other keys, as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.compareTo(b);
        }
    };

    /** Push keys use these characters, which sort in the same order as their values. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Query.Listening> listening = new ArrayList<>();
    private long lastPushTime;
    private long pushCount = new Random().nextLong() >>> 8;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join(path, ""));
    }

    /** Sets each path (from the root) to its value, a null value removing it, then tells the listeners. */
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object value = normalize(MAPPER.convertValue(e.getValue(), Object.class));
            root = put(root, parts(e.getKey()), 0, value);
        }
        // Firebase raises child events before value events.
        for (Query.Listening l : listening) if (l.children) l.update(root);
        for (Query.Listening l : listening) if (!l.children) l.update(root);
    }

    synchronized Object root() {
        return root;
    }

    synchronized void listen(Query.Listening l) {
        listening.add(l);
        l.update(root);
    }

    synchronized void unlisten(Object listener, boolean children) {
        for (int i = listening.size() - 1; i >= 0; i--) {
            Query.Listening l = listening.get(i);
            if (l.listener == listener && l.children == children) listening.remove(i);
        }
    }

    synchronized boolean isListening(Query.Listening l) {
        return listening.contains(l);
    }

    /** 8 characters of time then 12 of a counter, so each key sorts after every key made before it. */
    synchronized String pushKey() {
        lastPushTime = Math.max(lastPushTime, System.currentTimeMillis());
        pushCount++;
        return encode(lastPushTime, 8) + encode(pushCount, 12);
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value & 63));
            value >>>= 6;
        }
        return new String(chars);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    /** "a/", "/b//c" gives "a/b/c". */
    static String join(String path, String child) {
        StringBuilder out = new StringBuilder();
        for (String part : (path + "/" + child).split("/")) {
            if (!part.isEmpty()) out.append(out.length() == 0 ? "" : "/").append(part);
        }
        return out.toString();
    }

    static List<String> parts(String path) {
        String joined = join(path, "");
        return joined.isEmpty() ? Collections.<String>emptyList() : Arrays.asList(joined.split("/"));
    }

    static Object get(Object node, String path) {
        for (String part : parts(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> parts, int i, Object value) {
        if (i == parts.size()) return value;
        TreeMap<String, Object> copy = node instanceof Map
                ? new TreeMap<>((SortedMap<String, Object>) node) : new TreeMap<String, Object>(KEY_ORDER);
        Object child = put(copy.get(parts.get(i)), parts, i + 1, value);
        if (child == null) copy.remove(parts.get(i));
        else copy.put(parts.get(i), child);
        return copy.isEmpty() ? null : copy;
    }

    /** Maps become sorted maps without empty entries, whole numbers become Long, others Double. */
    private static Object normalize(Object value) {
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        // A List is kept as a List here, so snapshots see no children in it; Firebase stores it as
        // children keyed 0, 1, 2.
        return value;
    }
}
