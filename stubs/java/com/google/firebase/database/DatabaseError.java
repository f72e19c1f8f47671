/* Stand-in for Firebase Realtime Database's DatabaseError: the reason passed to onCancelled. The
 * in-process database never refuses a listener, so nothing cancels one here. */
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;

    DatabaseError(String message) {
        mMessage = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }
}
