// Stand-in for Firebase Realtime Database's ValueEventListener, written for this project (the real
// package is not served by the registry here). Always called on the main thread.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
