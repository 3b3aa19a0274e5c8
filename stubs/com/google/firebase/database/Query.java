// Stand-in for Firebase Realtime Database's Query, written for this project (the real package
// is not served by the registry here): a path in the in-memory tree plus an order and a range.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private final String orderBy;
    private final String start;
    private final String end;

    Query(FirebaseDatabase db, List<String> path, String orderBy, String start, String end) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
        this.end = end;
    }

    public Query orderByChild(String key) {
        return new Query(db, path, key, start, end);
    }

    public Query startAt(String value) {
        return new Query(db, path, orderBy, value, end);
    }

    public Query endAt(String value) {
        return new Query(db, path, orderBy, start, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.watch(this, listener);
        db.deliver(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.deliver(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        // The listener is dropped from every query it was added to, not only this one as in
        // Firebase.
        db.unwatch(listener);
    }

    /** The current data at this place, children filtered and in this query's order. */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        DatabaseReference ref = new DatabaseReference(db, path);
        Object value = db.get(path);
        if (orderBy == null && start == null && end == null) return new DataSnapshot(ref, value);
        List<Map.Entry<String, Object>> kids = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Object v = orderValue(e);
                boolean inRange = (start == null || (v instanceof String && ((String) v).compareTo(start) >= 0))
                        && (end == null || (v instanceof String && ((String) v).compareTo(end) <= 0));
                if (inRange) kids.add(e);
            }
        }
        kids.sort((a, b) -> {
            int c = compareValues(orderValue(a), orderValue(b));
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        Map<String, Object> filtered = new LinkedHashMap<>(); // keeps the query's order
        for (Map.Entry<String, Object> e : kids) filtered.put(e.getKey(), e.getValue());
        return new DataSnapshot(ref, filtered.isEmpty() ? null : filtered);
    }

    private Object orderValue(Map.Entry<String, Object> child) {
        // Keys compare as plain strings here ("10" before "9"), while Firebase puts integer-like
        // keys first in numeric order.
        if (orderBy == null) return child.getKey();
        return FirebaseDatabase.walk(child.getValue(), DatabaseReference.split(orderBy));
    }

    /** Missing first, then false, true, numbers, strings (anything else last). */
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }
}
