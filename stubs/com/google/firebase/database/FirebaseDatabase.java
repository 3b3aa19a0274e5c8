// Stand-in for Firebase Realtime Database's FirebaseDatabase, written for this project (the real
// package is not served by the registry here): one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final List<Watch> watches = new ArrayList<>();
    private Object data; // null, or a TreeMap<String, Object> tree; maps are copied on write
    private long pushCount;
    private boolean readsDenied;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** For tests: starts a new empty database, with none of the old listeners. */
    public static synchronized void reset() {
        instance = null;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** For tests: every read is cancelled from now on, as rules that deny it would do. */
    public void setReadsDenied(boolean denied) {
        readsDenied = denied;
    }

    synchronized Object get(List<String> path) {
        return walk(data, path);
    }

    synchronized String nextPushKey() {
        return String.format(java.util.Locale.US, "-%013d%06d", System.currentTimeMillis(), ++pushCount);
    }

    Task<Void> set(List<String> path, Object value) {
        List<Watch> toNotify = new ArrayList<>();
        synchronized (this) {
            Object old = data;
            data = setAt(data, path, 0, normalize(value));
            for (Watch w : watches) {
                List<String> p = w.query.path;
                // A watch at or above the written path is told even when the write leaves its data
                // unchanged, while Firebase raises value events only on a real change.
                if (isPrefix(p, path) || (isPrefix(path, p) && !Objects.equals(walk(old, p), walk(data, p)))) {
                    toNotify.add(w);
                }
            }
        }
        for (Watch w : toNotify) deliver(w.query, w.listener);
        return Tasks.forResult(null);
    }

    synchronized void watch(Query query, ValueEventListener listener) {
        watches.add(new Watch(query, listener));
    }

    synchronized void unwatch(ValueEventListener listener) {
        watches.removeIf(w -> w.listener == listener);
    }

    void deliver(Query query, ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A cancelled listener stays watched here and is cancelled again on each later write,
            // while Firebase drops a listener once it is cancelled.
            if (readsDenied) listener.onCancelled(new DatabaseError("Permission denied"));
            else listener.onDataChange(query.snapshot());
        });
    }

    static Object walk(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && prefix.equals(path.subList(0, prefix.size()));
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = node instanceof Map
                ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = setAt(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** Converts a value given to setValue into the stored form: TreeMap, String, Boolean, Long, Double. */
    private static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Double) return v;
        // A Float or other non-Double number is cut to a whole long here (2.5f stores 2), where
        // Firebase keeps the fraction.
        if (v instanceof Number) return ((Number) v).longValue();
        if (v instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        throw new IllegalArgumentException("Cannot store " + v.getClass().getName());
    }

    private static final class Watch {
        final Query query;
        final ValueEventListener listener;

        Watch(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
