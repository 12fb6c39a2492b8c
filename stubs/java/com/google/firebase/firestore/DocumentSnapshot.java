// A stand-in for Firebase's Firestore document snapshot, used because Google's servers can't be had here.
package com.google.firebase.firestore;

import com.google.firebase.StandIn;

import java.util.Map;

public class DocumentSnapshot {
    private final String mId;
    private final Map<String, Object> mFields;

    DocumentSnapshot(String id, Map<String, Object> fields) {
        mId = id;
        mFields = fields;
    }

    public String getId() {
        return mId;
    }

    /** The fields as a cls bean, filled through its setters; null when the document doesn't exist. */
    public <T> T toObject(Class<T> cls) {
        return StandIn.toBean(mFields, cls);
    }
}
