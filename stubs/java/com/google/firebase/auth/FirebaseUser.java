/* Stand-in for Firebase Auth's FirebaseUser: an account of the in-process sign-in service. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
