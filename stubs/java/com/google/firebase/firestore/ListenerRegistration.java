// A stand-in for Firebase's Firestore listener registration, used because Google's servers can't be
// had here.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    /** The snapshot listener hears nothing more, not even a change already on its way. */
    void remove();
}
