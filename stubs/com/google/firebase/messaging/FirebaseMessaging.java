// Plain stand-in for Firebase Cloud Messaging's FirebaseMessaging, written for this project (the
// real package is not served by the registry here; the push service is not rebuilt).
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Does nothing; the task succeeds on the main thread. */
    public Task<Void> subscribeToTopic(String topic) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> done.setResult(null));
        return done.getTask();
    }
}
