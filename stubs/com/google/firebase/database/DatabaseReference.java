// Stand-in for Firebase Realtime Database's DatabaseReference, written for this project (the real
// package is not served by the registry here): a place in the in-memory tree, one per process.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path, null, null, null);
    }

    public DatabaseReference child(String childPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(split(childPath));
        return new DatabaseReference(db, p);
    }

    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    /** Stores the value (null removes it); the task has succeeded (its listeners run on the main thread). */
    public Task<Void> setValue(Object value) {
        return db.set(path, value);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }

    static List<String> split(String childPath) {
        List<String> keys = new ArrayList<>();
        for (String key : childPath.split("/")) {
            if (!key.isEmpty()) keys.add(key);
        }
        return keys;
    }
}
