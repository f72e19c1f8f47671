/* Stand-in for Firebase Realtime Database's ValueEventListener: told the whole value of a location
 * (or of a query's children) once on attaching and again after each change. */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
