/* Stand-in for Firebase Auth's FirebaseAuthException: why a sign-in or account creation failed. */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    public FirebaseAuthException(String code, String message) {
        super(code + ": " + message);
    }
}
