// A stand-in for Firebase's Realtime Database value listener, used because Google's servers can't be had here.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
