// Part of a stand-in for Firebase's Realtime Database, used because Google's servers can't be had
// here: the one tree of nodes of this process, and the listeners registered on it.
package com.google.firebase.database;

import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
final class Tree {
    // A node is null (absent), a leaf (String, Long, Double, Boolean) or a TreeMap of child nodes.
    private Object mRoot;
    private final List<Listening> mListenings = new ArrayList<>();
    private long mLastPush;

    static Tree get() {
        return StandIn.store(Tree.class, Tree::new);
    }

    /** Keys of equal length whose order is the order they were made in. */
    synchronized String pushKey() {
        mLastPush = Math.max(System.currentTimeMillis() * 1000, mLastPush + 1);
        // Firebase's push IDs are 20 characters: eight encode the time and twelve are random. Here
        // a key is a dash and 19 zero-padded digits of the millisecond clock times 1000, or one
        // more than the last key if that is larger.
        return String.format("-%019d", mLastPush);
    }

    /** Applies each path's new data (null removes it), then tells the listeners whose view changed. */
    synchronized void write(Map<List<String>, Object> changes) {
        for (Map.Entry<List<String>, Object> e : changes.entrySet()) {
            mRoot = with(mRoot, e.getKey(), 0, prune(e.getValue()));
        }
        for (Listening l : mListenings) {
            l.deliver(read(l.mQuery));
        }
    }

    synchronized void once(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(query.ref(), read(query));
        StandIn.onMain(() -> listener.onDataChange(snapshot));
    }

    synchronized void listen(Query query, ValueEventListener value, ChildEventListener child) {
        Listening l = new Listening(query, value, child);
        mListenings.add(l);
        l.deliver(read(query));
    }

    synchronized void remove(Object listener) {
        Iterator<Listening> listenings = mListenings.iterator();
        while (listenings.hasNext()) {
            Listening l = listenings.next();
            if (l.mValue == listener || l.mChild == listener) {
                l.mRemoved = true;
                listenings.remove();
            }
        }
    }

    /** A copy of the data the query sees: its node, with orderByChild(..).equalTo(..) keeping matching children. */
    private Object read(Query query) {
        Object node = mRoot;
        for (String key : query.mPath) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        node = copy(node);
        if (query.mOrderBy != null && query.mFiltered && node instanceof Map) {
            Iterator<Object> children = ((Map<String, Object>) node).values().iterator();
            while (children.hasNext()) {
                Object value = children.next();
                for (String key : DatabaseReference.segments(query.mOrderBy)) {
                    value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
                }
                if (!Objects.equals(value, query.mEqualTo)) {
                    children.remove();
                }
            }
            return prune(node);
        }
        return node;
    }

    private static Object with(Object node, List<String> path, int i, Object data) {
        if (i == path.size()) {
            return data;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        Object child = with(map.get(path.get(i)), path, i + 1, data);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    // Empty maps hold nothing, so they are absent nodes.
    private static Object prune(Object data) {
        if (!(data instanceof Map)) {
            return data;
        }
        Iterator<Object> children = ((Map<String, Object>) data).values().iterator();
        while (children.hasNext()) {
            if (prune(children.next()) == null) {
                children.remove();
            }
        }
        return ((Map<?, ?>) data).isEmpty() ? null : data;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            map.put(e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    private static final class Listening {
        final Query mQuery;
        final ValueEventListener mValue;
        final ChildEventListener mChild;
        boolean mStarted;
        volatile boolean mRemoved;
        Object mLast;

        Listening(Query query, ValueEventListener value, ChildEventListener child) {
            mQuery = query;
            mValue = value;
            mChild = child;
        }

        // A value listener gets the whole view; a child listener gets one event per child removed, added or changed.
        void deliver(Object now) {
            if (mStarted && Objects.equals(now, mLast)) {
                return;
            }
            final DatabaseReference ref = mQuery.ref();
            if (mValue != null) {
                final DataSnapshot snapshot = new DataSnapshot(ref, now);
                onMain(() -> mValue.onDataChange(snapshot));
            } else {
                Map<String, Object> before = children(mLast);
                Map<String, Object> after = children(now);
                for (Map.Entry<String, Object> e : before.entrySet()) {
                    if (!after.containsKey(e.getKey())) {
                        final DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                        onMain(() -> mChild.onChildRemoved(snapshot));
                    }
                }
                String previous = null;
                for (Map.Entry<String, Object> e : after.entrySet()) {
                    final DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
                    // Here previousKey is always the preceding key in key order, even under
                    // orderByChild, where Firebase names the preceding child in that child's
                    // order. Also, onChildMoved is never called here, while Firebase calls it when
                    // a child's place in the query order changes.
                    final String previousKey = previous;
                    if (!before.containsKey(e.getKey())) {
                        onMain(() -> mChild.onChildAdded(snapshot, previousKey));
                    } else if (!Objects.equals(before.get(e.getKey()), e.getValue())) {
                        onMain(() -> mChild.onChildChanged(snapshot, previousKey));
                    }
                    previous = e.getKey();
                }
            }
            mLast = now;
            mStarted = true;
        }

        private void onMain(final Runnable r) {
            StandIn.onMain(() -> {
                if (!mRemoved) {
                    r.run();
                }
            });
        }

        private static Map<String, Object> children(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
        }
    }
}
