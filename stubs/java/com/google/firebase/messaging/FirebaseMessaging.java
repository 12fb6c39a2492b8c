// A stand-in for Firebase's Cloud Messaging client, used because Google's servers can't be had here.
// Subscribing records the topic for the life of the process and succeeds.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.util.TreeSet;

public class FirebaseMessaging {
    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        Topics topics = StandIn.store(Topics.class, Topics::new);
        synchronized (topics) {
            topics.add(topic);
        }
        return StandIn.done(null);
    }

    private static final class Topics extends TreeSet<String> {
    }
}
