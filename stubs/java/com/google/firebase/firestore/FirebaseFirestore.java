// A stand-in for Firebase's Firestore entry point, used because Google's servers can't be had here.
// The process keeps one in-memory store: collections of documents, each a map of fields.
package com.google.firebase.firestore;

import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps every collection in one in-memory store for the process instead of a server, so data lasts
 * only while the process runs; collection takes any path string as a flat key, without the real
 * SDK's check on path segments.
 */
public class FirebaseFirestore {
    private static final FirebaseFirestore sInstance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return sInstance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(path);
    }

    /** The documents of this process: collection -> document id -> fields, and the snapshot listeners. */
    static final class Store {
        final Map<String, Map<String, Map<String, Object>>> mCollections = new TreeMap<>();
        final List<Listening> mListenings = new ArrayList<>();

        static Store get() {
            return StandIn.store(Store.class, Store::new);
        }

        synchronized Map<String, Object> document(String collection, String id) {
            Map<String, Map<String, Object>> documents = mCollections.get(collection);
            return documents == null ? null : documents.get(id);
        }

        /** Stores the document's fields, then tells the listeners whose result changed. */
        synchronized void put(String collection, String id, Map<String, Object> fields) {
            Map<String, Map<String, Object>> documents = mCollections.get(collection);
            if (documents == null) {
                documents = new TreeMap<>();
                mCollections.put(collection, documents);
            }
            documents.put(id, fields);
            for (Listening l : mListenings) {
                l.deliver(query(l.mQuery));
            }
        }

        synchronized ListenerRegistration listen(Query query, EventListener<QuerySnapshot> listener) {
            final Listening l = new Listening(query, listener);
            mListenings.add(l);
            l.deliver(query(query));
            return () -> {
                synchronized (this) {
                    l.mRemoved = true;
                    mListenings.remove(l);
                }
            };
        }

        /** Copies of the matching documents, by id. */
        synchronized Map<String, Map<String, Object>> query(Query query) {
            Map<String, Map<String, Object>> result = new TreeMap<>();
            Map<String, Map<String, Object>> documents = mCollections.get(query.mCollection);
            if (documents != null) {
                for (Map.Entry<String, Map<String, Object>> d : documents.entrySet()) {
                    if (query.matches(d.getValue())) {
                        result.put(d.getKey(), new TreeMap<>(d.getValue()));
                    }
                }
            }
            return result;
        }
    }

    private static final class Listening {
        final Query mQuery;
        final EventListener<QuerySnapshot> mListener;
        volatile boolean mRemoved;
        Map<String, Map<String, Object>> mLast;

        Listening(Query query, EventListener<QuerySnapshot> listener) {
            mQuery = query;
            mListener = listener;
        }

        void deliver(Map<String, Map<String, Object>> now) {
            if (now.equals(mLast)) {
                return;
            }
            mLast = now;
            final QuerySnapshot snapshot = new QuerySnapshot(now);
            StandIn.onMain(() -> {
                if (!mRemoved) {
                    // The error argument is always null here, while the real SDK can report a
                    // failed listen through it.
                    mListener.onEvent(snapshot, null);
                }
            });
        }
    }
}
