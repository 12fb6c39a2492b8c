// A stand-in for Firebase's Firestore snapshot listener, used because Google's servers can't be had here.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
