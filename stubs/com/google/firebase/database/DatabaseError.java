// Stand-in for Firebase Realtime Database's DatabaseError, written for this project (the real
// package is not served by the registry here): why a read was cancelled.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
