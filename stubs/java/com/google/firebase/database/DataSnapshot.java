/* Stand-in for Firebase Realtime Database's DataSnapshot: the value of one location (or a query's
 * children) at one moment. It never changes afterwards and may be read on any thread. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference mRef;
    private final Object mNode;

    DataSnapshot(DatabaseReference ref, Object node) {
        mRef = ref;
        mNode = node;
    }

    public String getKey() {
        return mRef.getKey();
    }

    public DatabaseReference getRef() {
        return mRef;
    }

    public boolean exists() {
        return mNode != null;
    }

    public boolean hasChildren() {
        return mNode instanceof Map && !((Map<?, ?>) mNode).isEmpty();
    }

    /**
     * The children in the query's order, else in key order.
     */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (mNode instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) mNode).entrySet())
                children.add(new DataSnapshot(mRef.child(entry.getKey()), entry.getValue()));
        }
        return children;
    }

    /**
     * The value mapped to valueType (see the mapping rules in Mapper); null when nothing is stored
     * here.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.convert(mNode, valueType);
    }
}
