/* Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-process tree
 * (a path of keys), where objects are written, updated and removed. Writes take effect at once;
 * listeners hear of them on the main thread. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, false, null);
    }

    /**
     * A location below this one; path may hold several keys separated by slashes.
     */
    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, Nodes.join(mPath, Nodes.parsePath(path)));
    }

    /**
     * The last key of the path, null for the root.
     */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /**
     * Replaces the value here by value mapped to the tree; null removes it.
     */
    public void setValue(Object value) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        writes.put(Collections.<String>emptyList(), Mapper.toNode(value));
        mDatabase.write(mPath, writes);
    }

    public void removeValue() {
        setValue(null);
    }

    /**
     * Writes every value of update at its path (relative to here, may hold slashes; null removes)
     * in one step, so listeners hear of the result once.
     */
    public void updateChildren(Map<String, Object> update) {
        Map<List<String>, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet())
            writes.put(Nodes.parsePath(entry.getKey()), Mapper.toNode(entry.getValue()));
        mDatabase.write(mPath, writes);
    }
}
