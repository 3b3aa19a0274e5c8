// Stand-in for Firebase Realtime Database's DataSnapshot, written for this project (the real
// package is not served by the registry here): an immutable view of part of the in-memory tree.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value; // a query's children come in its order

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.walk(value, DatabaseReference.split(path)));
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children, in the order of the query this snapshot was taken for. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (!(value instanceof Map)) return children;
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** getValue(Object.class) gives the stored value itself (a Map for a subtree). */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object v, Class<?> type) {
        // A value of the wrong type gives null here, and a number or boolean read as String gives
        // its text, where Firebase's own mapping throws a DatabaseException.
        if (v == null || type == Object.class) return v;
        if (type == String.class) return v instanceof Map ? null : String.valueOf(v);
        if (type == Boolean.class || type == boolean.class) return v instanceof Boolean ? v : null;
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            if (!(v instanceof Number)) return null;
            Number n = (Number) v;
            // intValue() wraps a long outside the int range, where Firebase's mapping throws
            // instead.
            if (type == Integer.class || type == int.class) return n.intValue();
            if (type == Long.class || type == long.class) return n.longValue();
            if (type == Double.class || type == double.class) return n.doubleValue();
            return null;
        }
        if (!(v instanceof Map)) return null;
        return toModel((Map<String, Object>) v, type);
    }

    /** Fills a model object through its public setters (setXxx) or public fields. */
    private static Object toModel(Map<String, Object> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object model = constructor.newInstance();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                String key = e.getKey();
                String setterName = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                Method setter = null;
                for (Method m : type.getMethods()) {
                    if (m.getName().equals(setterName) && m.getParameterCount() == 1) setter = m;
                }
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getParameterTypes()[0]);
                    if (v != null) setter.invoke(model, v);
                    continue;
                }
                for (Field f : type.getFields()) {
                    if (!f.getName().equals(key) || Modifier.isStatic(f.getModifiers())) continue;
                    Object v = convert(e.getValue(), f.getType());
                    if (v != null) f.set(model, v);
                }
            }
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot convert data to " + type.getName(), e);
        }
    }
}
