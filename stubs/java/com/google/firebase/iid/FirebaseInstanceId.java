// A stand-in for Firebase's Instance ID, used because Google's servers can't be had here. The token is
// made once for the life of the app's process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId sInstance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return StandIn.done(StandIn.store(InstanceIdResult.class,
                () -> new InstanceIdResult(UUID.randomUUID().toString())));
    }
}
