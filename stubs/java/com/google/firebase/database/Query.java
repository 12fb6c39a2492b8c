// A stand-in for Firebase's Realtime Database query, used because Google's servers can't be had here.
// Listeners are told on the main looper: a single-value one once, a value one now and after every
// change of what the query sees, a child one of each child there now and of each one added or removed, until it is removed.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final List<String> mPath;
    final String mOrderBy;
    final boolean mFiltered;
    final Object mEqualTo;

    Query(List<String> path, String orderBy, boolean filtered, Object equalTo) {
        mPath = path;
        mOrderBy = orderBy;
        mFiltered = filtered;
        mEqualTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(mPath, path, false, null);
    }

    /** Keeps the children whose orderByChild value equals value. */
    public Query equalTo(String value) {
        return new Query(mPath, mOrderBy, true, value);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.get().once(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.get().listen(this, listener, null);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.get().listen(this, null, listener);
        return listener;
    }

    /** The listener hears nothing more, not even a change already on its way. */
    public void removeEventListener(ValueEventListener listener) {
        Tree.get().remove(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.get().remove(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(mPath);
    }
}
