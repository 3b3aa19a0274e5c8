// Plain stand-in for Firebase Authentication's FirebaseAuth, written for this project (the real
// package is not served by the registry here; the sign-in service is not rebuilt): one fixed user.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user's id, the same for the whole run. */
    public String getUid() {
        return "localUser";
    }
}
