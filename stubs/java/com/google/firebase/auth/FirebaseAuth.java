// A stand-in for Firebase's Authentication, used because Google's servers can't be had here. Anonymous
// sign-in always succeeds and makes one user for the life of the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

public class FirebaseAuth {
    private static final FirebaseAuth sInstance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return sInstance;
    }

    public Task<AuthResult> signInAnonymously() {
        Session session = StandIn.store(Session.class, Session::new);
        synchronized (session) {
            if (session.mUser == null) {
                session.mUser = new FirebaseUser();
            }
        }
        return StandIn.done(new AuthResult() {
        });
    }

    /** The signed-in user, or null before sign-in. */
    public FirebaseUser getCurrentUser() {
        return StandIn.store(Session.class, Session::new).mUser;
    }

    private static final class Session {
        FirebaseUser mUser;
    }
}
