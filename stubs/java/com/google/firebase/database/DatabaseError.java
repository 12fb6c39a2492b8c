// A stand-in for Firebase's Realtime Database error, used because Google's servers can't be had here.
// The in-memory tree never refuses a read, so no listener is ever cancelled and none is made.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }
}
