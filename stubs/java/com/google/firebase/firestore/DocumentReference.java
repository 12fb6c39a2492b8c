// A stand-in for Firebase's Firestore document reference, used because Google's servers can't be had here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public class DocumentReference {
    private final String mCollection;
    private final String mId;

    DocumentReference(String collection, String id) {
        mCollection = collection;
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> fields = FirebaseFirestore.Store.get().document(mCollection, mId);
        return StandIn.done(new DocumentSnapshot(mId, fields == null ? null : new TreeMap<>(fields)));
    }

    /** Replaces the whole document with data (a Map or a bean's getX/isX properties). */
    public Task<Void> set(Object data) {
        FirebaseFirestore.Store.get().put(mCollection, mId, (Map<String, Object>) StandIn.toData(data, true));
        return StandIn.done(null);
    }

    /** Changes the given fields of an existing document; fails when there is no such document. */
    public Task<Void> update(Map<String, Object> data) {
        FirebaseFirestore.Store store = FirebaseFirestore.Store.get();
        synchronized (store) {
            Map<String, Object> fields = store.document(mCollection, mId);
            if (fields == null) {
                return StandIn.failed(new FirebaseFirestoreException("No document to update: " + mCollection + "/" + mId));
            }
            fields = new TreeMap<>(fields);
            fields.putAll((Map<String, Object>) StandIn.toData(data, true));
            store.put(mCollection, mId, fields);
        }
        return StandIn.done(null);
    }
}
