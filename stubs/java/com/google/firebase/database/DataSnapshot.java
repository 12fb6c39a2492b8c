// A stand-in for Firebase's Realtime Database snapshot, used because Google's servers can't be had
// here. It holds a copy of a node as it was when the event was made.
package com.google.firebase.database;

import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mValue;

    DataSnapshot(DatabaseReference ref, Object value) {
        mRef = ref;
        mValue = value;
    }

    public String getKey() {
        return mRef.key();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    public long getChildrenCount() {
        return mValue instanceof Map ? ((Map<?, ?>) mValue).size() : 0;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mValue instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) mValue).entrySet()) {
                children.add(new DataSnapshot(mRef.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    /** The node as cls (a bean is filled through its setters), or null when there is no data. */
    public <T> T getValue(Class<T> cls) {
        return StandIn.toBean(mValue, cls);
    }
}
