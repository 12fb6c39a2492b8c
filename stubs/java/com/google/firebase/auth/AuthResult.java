// A stand-in for Firebase's Authentication sign-in result, used because Google's servers can't be had
// here. The app only waits for it, so it carries nothing.
package com.google.firebase.auth;

public interface AuthResult {
}
