// A stand-in for Firebase's Firestore query result, used because Google's servers can't be had here.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> mDocuments = new ArrayList<>();

    QuerySnapshot(Map<String, Map<String, Object>> documents) {
        for (Map.Entry<String, Map<String, Object>> d : documents.entrySet()) {
            mDocuments.add(new QueryDocumentSnapshot(d.getKey(), d.getValue()));
        }
    }

    public int size() {
        return mDocuments.size();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return mDocuments.iterator();
    }
}
