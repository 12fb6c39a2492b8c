// A stand-in for Firebase's Realtime Database entry point, used because Google's servers can't be had
// here. The whole database is one in-memory tree for the life of the process (see Tree).
package com.google.firebase.database;

import java.util.ArrayList;

public class FirebaseDatabase {
    private static final FirebaseDatabase sInstance = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }
}
