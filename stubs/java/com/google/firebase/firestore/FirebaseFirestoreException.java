// A stand-in for Firebase's Firestore error, used because Google's servers can't be had here.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
