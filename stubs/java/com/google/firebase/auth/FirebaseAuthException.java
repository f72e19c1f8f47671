/* Stand-in for Firebase Auth's FirebaseAuthException: why a sign-in or account creation failed,
 * with the service's error code. */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String mErrorCode;

    public FirebaseAuthException(String code, String message) {
        super(message);
        mErrorCode = code;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
