// A stand-in for Firebase's Realtime Database reference, used because Google's servers can't be had
// here. Writes go straight into the process's in-memory tree; the Tasks they answer are complete.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.firebase.StandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, false, null);
    }

    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(mPath);
        childPath.addAll(segments(path));
        return new DatabaseReference(childPath);
    }

    /** A new child whose key sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(Tree.get().pushKey());
    }

    /** Replaces the node with value: a String, number, Boolean, Map or bean (its getX/isX properties). */
    public Task<Void> setValue(Object value) {
        Tree.get().write(Collections.singletonMap(mPath, StandIn.toData(value, false)));
        return StandIn.done(null);
    }

    /** Sets each given child path and leaves the other children as they are. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            changes.put(child(e.getKey()).mPath, StandIn.toData(e.getValue(), false));
        }
        Tree.get().write(changes);
        return StandIn.done(null);
    }

    public Task<Void> removeValue() {
        Tree.get().write(Collections.singletonMap(mPath, null));
        return StandIn.done(null);
    }

    String key() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }
}
