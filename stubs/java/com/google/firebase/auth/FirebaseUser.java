// A stand-in for Firebase's Authentication user, used because Google's servers can't be had here. The
// app only checks that there is one, so it carries nothing.
package com.google.firebase.auth;

public class FirebaseUser {
    FirebaseUser() {
    }
}
