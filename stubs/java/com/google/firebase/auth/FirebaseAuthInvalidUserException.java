/* Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: no account exists for the e-mail. */
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String code, String message) {
        super(code, message);
    }
}
