/* Stand-in for Firebase Realtime Database's DatabaseException: thrown when an object can't be
 * mapped to or from the database tree, and what DatabaseError.toException hands out. */
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
