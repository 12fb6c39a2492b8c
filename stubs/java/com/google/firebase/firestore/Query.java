// A stand-in for Firebase's Firestore query, used because Google's servers can't be had here.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Query {
    final String mCollection;
    private final Map<String, Object> mEquals;

    Query(String collection, Map<String, Object> equals) {
        mCollection = collection;
        mEquals = equals;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> equals = new LinkedHashMap<>(mEquals);
        equals.put(field, StandIn.toData(value, true));
        return new Query(mCollection, equals);
    }

    public Task<QuerySnapshot> get() {
        return StandIn.done(new QuerySnapshot(FirebaseFirestore.Store.get().query(this)));
    }

    /** The listener gets the matching documents now (on the main looper) and again after every change to them, until removed. */
    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.Store.get().listen(this, listener);
    }

    boolean matches(Map<String, Object> fields) {
        if (fields == null) {
            return false;
        }
        for (Map.Entry<String, Object> e : mEquals.entrySet()) {
            if (!fields.containsKey(e.getKey()) || !Objects.equals(fields.get(e.getKey()), e.getValue())) {
                return false;
            }
        }
        return true;
    }
}
