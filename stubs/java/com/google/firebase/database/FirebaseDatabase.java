/* Stand-in for the Firebase Realtime Database client: one in-memory tree per process, loaded once
 * from the classpath file /firebase-database.json, written through DatabaseReference and watched by
 * value and child listeners. Like the real client it applies writes at once and tells listeners on
 * the main thread: every callback is posted to the main looper. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Keeps the whole database as one in-memory tree per process, read once by getInstance from the
 * classpath resource and afterwards changed only through write. The real client instead syncs its
 * data with a server and with other devices. A missing or unreadable resource makes getInstance
 * throw IllegalStateException here. Only getReference() without a path is offered, where the real
 * class also has a getReference that takes a path string.
 */
public class FirebaseDatabase {
    private static final String START_DATA = "/firebase-database.json";

    private static FirebaseDatabase sInstance;

    // Every listener callback goes through here: posted to the main looper.
    private static Executor sDelivery = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /** An attached listener with what it was last told. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object lastValue;
        Map<String, Object> lastChildren;
        // Cleared on removal, so that events already posted are not delivered any more.
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        Object listener() {
            return valueListener != null ? valueListener : childListener;
        }
    }

    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();

    private FirebaseDatabase(Object root) {
        mRoot = root;
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase(loadStartData());
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    private static Object loadStartData() {
        InputStream in = FirebaseDatabase.class.getResourceAsStream(START_DATA);
        if (in == null) {
            throw new IllegalStateException(START_DATA + " is not on the classpath");
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            return Nodes.fromJson(new JSONObject(bytes.toString("UTF-8")));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Can't read " + START_DATA, e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Puts each node at base + its relative path, in one step, then tells the listeners whose view
     * changed.
     */
    synchronized void write(List<String> base, Map<List<String>, Object> nodes) {
        Object root = mRoot;
        for (Map.Entry<List<String>, Object> entry : nodes.entrySet()) {
            root = Nodes.set(root, Nodes.join(base, entry.getKey()), 0, entry.getValue());
        }
        mRoot = root;
        for (Registration registration : new ArrayList<>(mRegistrations)) {
            refresh(registration);
        }
    }

    synchronized void addValueListener(Query query, ValueEventListener listener, boolean once) {
        Registration registration = new Registration(query, listener, null);
        registration.lastValue = query.view(Nodes.get(mRoot, query.mPath));
        if (!once) {
            mRegistrations.add(registration);
        }
        postValue(registration, registration.lastValue);
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        Registration registration = new Registration(query, null, listener);
        registration.lastChildren = Collections.emptyMap();
        mRegistrations.add(registration);
        refresh(registration);
    }

    /**
     * Drops listener from query (a query with the same location, order and filter). Unknown
     * listeners are ignored.
     */
    synchronized void removeListener(Query query, Object listener) {
        for (int i = mRegistrations.size() - 1; i >= 0; i--) {
            Registration registration = mRegistrations.get(i);
            if (registration.listener() == listener && registration.query.sameAs(query)) {
                registration.active = false;
                mRegistrations.remove(i);
            }
        }
    }

    private void refresh(Registration registration) {
        Object node = Nodes.get(mRoot, registration.query.mPath);
        if (registration.valueListener != null) {
            Object value = registration.query.view(node);
            if (value == null ? registration.lastValue != null : !value.equals(registration.lastValue)) {
                registration.lastValue = value;
                postValue(registration, value);
            }
        } else {
            Map<String, Object> children = registration.query.children(node);
            if (!children.equals(registration.lastChildren)) {
                Map<String, Object> before = registration.lastChildren;
                registration.lastChildren = children;
                postChildEvents(registration, before, children);
            }
        }
    }

    private void postValue(final Registration registration, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(registration.query.location(), value);
        sDelivery.execute(new Runnable() {
            @Override
            public void run() {
                if (registration.active) {
                    registration.valueListener.onDataChange(snapshot);
                }
            }
        });
    }

    private static final int ADDED = 0, CHANGED = 1, REMOVED = 2, MOVED = 3;

    /**
     * Tells the differences between two orderings of children as removed, then added / moved /
     * changed events in the new order, each previous key naming a child the listener already
     * knows at that point, so that applying them one by one gives the new order.
     */
    private void postChildEvents(Registration registration, Map<String, Object> before,
                                 Map<String, Object> after) {
        List<String> current = new ArrayList<>();
        for (Map.Entry<String, Object> entry : before.entrySet()) {
            if (after.containsKey(entry.getKey())) {
                current.add(entry.getKey());
            } else {
                postChild(registration, REMOVED, entry.getKey(), entry.getValue(), null);
            }
        }
        // Changed children not yet placed; they may sit anywhere until their turn.
        Set<String> pending = new HashSet<>();
        for (String key : current) {
            if (!after.get(key).equals(before.get(key))) {
                pending.add(key);
            }
        }
        String previous = null;
        for (Map.Entry<String, Object> entry : after.entrySet()) {
            String key = entry.getKey();
            if (!before.containsKey(key)) {
                current.add(current.indexOf(previous) + 1, key);
                postChild(registration, ADDED, key, entry.getValue(), previous);
            } else {
                boolean changed = pending.remove(key);
                int index = current.indexOf(key);
                String placedBefore = null;
                for (int i = index - 1; i >= 0 && placedBefore == null; i--) {
                    if (!pending.contains(current.get(i))) {
                        placedBefore = current.get(i);
                    }
                }
                if (placedBefore == null ? previous != null : !placedBefore.equals(previous)) {
                    current.remove(index);
                    current.add(current.indexOf(previous) + 1, key);
                    postChild(registration, MOVED, key, entry.getValue(), previous);
                }
                if (changed) {
                    postChild(registration, CHANGED, key, entry.getValue(), previous);
                }
            }
            previous = key;
        }
    }

    private void postChild(final Registration registration, final int type, String key, Object node,
                           final String previousKey) {
        final DataSnapshot snapshot = new DataSnapshot(registration.query.location().child(key), node);
        sDelivery.execute(new Runnable() {
            @Override
            public void run() {
                if (!registration.active) {
                    return;
                }
                ChildEventListener listener = registration.childListener;
                switch (type) {
                    case ADDED:
                        listener.onChildAdded(snapshot, previousKey);
                        break;
                    case CHANGED:
                        listener.onChildChanged(snapshot, previousKey);
                        break;
                    case REMOVED:
                        listener.onChildRemoved(snapshot);
                        break;
                    default:
                        listener.onChildMoved(snapshot, previousKey);
                }
            }
        });
    }
}
