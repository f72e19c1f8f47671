/* Stand-in for Firebase Realtime Database's ChildEventListener: told about each child of a location
 * (or of a query) that is added, changed, removed or moved in the sort order. previousChildName is
 * the key of the child just before it in that order, or null for the first one. */
package com.google.firebase.database;

public interface ChildEventListener {
    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}
