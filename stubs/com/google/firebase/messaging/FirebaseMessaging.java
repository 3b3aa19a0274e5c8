// Plain stand-in for Firebase Cloud Messaging's FirebaseMessaging, written for this project (the
// real package is not served by the registry here; the push service is not rebuilt).
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Does nothing; the task has succeeded (its listeners run on the main thread). */
    public Task<Void> subscribeToTopic(String topic) {
        return Tasks.forResult(null);
    }
}
