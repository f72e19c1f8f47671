/* Stand-in for Firebase Realtime Database's Query: a location's children, optionally sorted by one
 * child's value (orderByChild) and narrowed to those where it equals a value (equalTo). Listeners
 * attached here are told about the query's children only, in its order. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    /** Path of the child whose value sorts (and filters) the children; null sorts by key. */
    private final List<String> mOrderByChild;
    private final boolean mHasEqualTo;
    private final Object mEqualTo;

    Query(FirebaseDatabase database, List<String> path, List<String> orderByChild,
          boolean hasEqualTo, Object equalTo) {
        mDatabase = database;
        mPath = path;
        mOrderByChild = orderByChild;
        mHasEqualTo = hasEqualTo;
        mEqualTo = equalTo;
    }

    public Query orderByChild(String path) {
        return new Query(mDatabase, mPath, Nodes.parsePath(path), false, null);
    }

    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, mOrderByChild, true, value);
    }

    public Query equalTo(boolean value) {
        return new Query(mDatabase, mPath, mOrderByChild, true, value);
    }

    /**
     * The listener is told the current value at once (on the main thread) and after every change.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addValueListener(this, listener, false);
        return listener;
    }

    /**
     * The listener is told the current value once (on the main thread) and then dropped.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.addValueListener(this, listener, true);
    }

    /**
     * The listener is told of every present child as added (on the main thread), then of each
     * child added, changed, removed or moved.
     */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.addChildListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        mDatabase.removeListener(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        mDatabase.removeListener(this, listener);
    }

    DatabaseReference location() {
        return new DatabaseReference(mDatabase, mPath);
    }

    boolean sameAs(Query other) {
        return mPath.equals(other.mPath)
                && (mOrderByChild == null ? other.mOrderByChild == null : mOrderByChild.equals(other.mOrderByChild))
                && mHasEqualTo == other.mHasEqualTo
                && (mEqualTo == null ? other.mEqualTo == null : mEqualTo.equals(other.mEqualTo));
    }

    /**
     * What a value listener sees of node: the node itself for a plain location, else the query's
     * children in its order (null when there are none).
     */
    Object view(Object node) {
        if (mOrderByChild == null && !mHasEqualTo) {
            return node;
        }
        Map<String, Object> children = children(node);
        return children.isEmpty() ? null : Collections.unmodifiableMap(children);
    }

    /**
     * The query's children of node, in its order; ties (and plain locations) in key order.
     */
    @SuppressWarnings("unchecked")
    Map<String, Object> children(Object node) {
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet()) {
                if (!mHasEqualTo || sortValue(entry.getValue()) != null
                        && Nodes.compareValues(sortValue(entry.getValue()), mEqualTo) == 0) {
                    entries.add(entry);
                }
            }
        }
        if (mOrderByChild != null) {
            // A stable sort, so children with equal values stay in key order.
            Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return Nodes.compareValues(sortValue(a.getValue()), sortValue(b.getValue()));
                }
            });
        }
        Map<String, Object> children = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : entries) {
            children.put(entry.getKey(), entry.getValue());
        }
        return children;
    }

    private Object sortValue(Object child) {
        return mOrderByChild == null ? null : Nodes.get(child, mOrderByChild);
    }
}
