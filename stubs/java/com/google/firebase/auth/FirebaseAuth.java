/* Stand-in for Firebase Auth (the sign-in service): e-mail/password accounts kept in memory for the
 * process. Each account gets a random uid when created. Its calls answer with real Play services
 * Tasks, completed on the main thread as the service's answers arrive there. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    /** e-mail -> account, e-mail -> password */
    private final Map<String, FirebaseUser> mUsers = new HashMap<>();
    private final Map<String, String> mPasswords = new HashMap<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /**
     * Fails with FirebaseAuthInvalidUserException for an unknown e-mail and with
     * FirebaseAuthException for a wrong password.
     */
    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = mUsers.get(email);
        if (user == null) {
            return complete(null, new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        if (!mPasswords.get(email).equals(password)) {
            return complete(null, new FirebaseAuthException("ERROR_WRONG_PASSWORD",
                    "The password is invalid."));
        }
        return complete(user, null);
    }

    /**
     * Creates the account and signs it in; fails with FirebaseAuthException when the e-mail is
     * taken.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (mUsers.containsKey(email)) {
            return complete(null, new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28));
        mUsers.put(email, user);
        mPasswords.put(email, password);
        return complete(user, null);
    }

    /**
     * Nothing to end: the stand-in keeps no signed-in user.
     */
    public synchronized void signOut() {
    }

    private static Task<AuthResult> complete(final FirebaseUser user, final Exception error) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    source.setException(error);
                } else {
                    source.setResult(new AuthResult() {
                        @Override
                        public FirebaseUser getUser() {
                            return user;
                        }
                    });
                }
            }
        });
        return source.getTask();
    }
}
