// A stand-in for Firebase's Firestore collection, used because Google's servers can't be had here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.security.SecureRandom;
import java.util.Collections;

public class CollectionReference extends Query {
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom sRandom = new SecureRandom();

    CollectionReference(String collection) {
        super(collection, Collections.<String, Object>emptyMap());
    }

    public DocumentReference document(String id) {
        return new DocumentReference(mCollection, id);
    }

    /** Stores data (a Map or a bean's getX/isX properties) as a new document with a made-up id. */
    public Task<DocumentReference> add(Object data) {
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(sRandom.nextInt(ID_CHARS.length())));
        }
        DocumentReference document = document(id.toString());
        document.set(data);
        return StandIn.done(document);
    }
}
