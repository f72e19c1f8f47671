/*
 * Base screen for signing in and signing up, to be extended by concrete activities. Sign-in runs
 * in two stages. First, APIClient checks the typed email and password against the server. Then the
 * login name and database password that the server returns are used to sign in to Firebase,
 * creating the Firebase account if it does not exist. Sign-up first creates the user through
 * APIClient and then runs the same sign-in flow. When sign-in succeeds, onAuthSuccess updates the
 * shared AuthUser instance, saves the credentials to SecurePreferences and opens MainActivity.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.crash.FirebaseCrash;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.AuthUserSOAPEnvelope;
import com.prinoro.kaidu.network.CreateUserResponseEnvelope;
import com.prinoro.kaidu.network.SecurePreferences;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;

/**
 * Abstract authentication activity
 */

public abstract class AAuthActivity extends ABaseActivity implements View.OnClickListener {
    private static final String TAG = "AAuthActivity";

    /**
     * Firebase client for the second stage of sign-in; its account uses the server-issued login
     * name and database password, not the typed ones.
     */
    private FirebaseAuth mAuth;

    private EditText mEmailField;
    private EditText mPasswordField;

    /**
     * Preferences opened with AuthUser's name and key. onCreate reads the last login name from
     * here, and onAuthSuccess writes the login name and password.
     */
    private SecurePreferences mUserPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AuthUser authUser = AuthUser.getInstance();
        // A user who is already authenticated goes straight to MainActivity. finish() does not end
        // onCreate, so the setup below still runs before the activity closes.
        if (authUser != null && authUser.isAuthenticated() ) {
            startActivity(MainActivity.startIntent(this));
            finish();
        }
        mUserPreferences = new SecurePreferences(this, AuthUser.PREFERENCES_NAME, AuthUser.getSecuredSharedPrefsKey(), true);
        String email = mUserPreferences.getString(AuthUser.PREF_LOGIN_NAME);
        mAuth = FirebaseAuth.getInstance();
        // findViewById only finds these views if a layout holding R.id.email and R.id.password is
        // already set on this activity.
        mEmailField = (EditText) findViewById(R.id.email);
        mPasswordField = (EditText) findViewById(R.id.password);
        // The email field is prefilled only when a login name was stored by an earlier successful
        // sign-in.
        if (email != null) {
            mEmailField.setText(email);
        }
    }


    /**
     * Authenticate to database and verify if authentication is correct
     * @param email email
     * @param password password
     */
    protected void authenticate(String email, String password) {

        // The progress dialog shown by signIn or signUp is hidden by whichever branch below ends
        // the flow, except on Firebase success, where onAuthSuccess leaves the screen.
        APIClient.getInstance(this).authenticate(email, password, new APIResponseListener<AuthUserSOAPEnvelope>() {
            @Override
            public void requestStarted() {
                FirebaseCrash.log(AAuthActivity.class.toString().concat(":authenticate"));
            }

            @Override
            public void requestCompleted(AuthUserSOAPEnvelope envelope) {
                // Both checks are needed: the envelope must be successful and the server must also
                // accept the login; otherwise the generic failure is shown.
                if (envelope.isSuccessful() && envelope.isLoginOK()) {
                    final AuthUser user = envelope.getUser();
                    mAuth.signInWithEmailAndPassword(user.getLoginName(), user.getDbPassword())
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                // The server's user object does not carry the typed password, so
                                // it is copied in here for onAuthSuccess to store.
                                user.password = password;
                                onAuthSuccess(authResult.getUser().getUid(), user);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Firebase raises this exception when the account is missing or
                                // disabled. In that case the account is created with the same
                                // credentials instead of failing.
                                if (e instanceof FirebaseAuthInvalidUserException) {
                                    user.password = password;
                                    createDbUser(user);
                                } else {
                                    // Any other Firebase failure ends the flow here with the
                                    // generic auth error.
                                    hideProgressDialog();
                                    AlertDialogHelper.error(AAuthActivity.this, getTitle(), R.string.auth_failed);
                                }
                            }
                        });
                } else {
                    hideProgressDialog();
                    AlertDialogHelper.error(AAuthActivity.this, getTitle(), R.string.auth_failed);
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                FirebaseCrash.report(error);
                // A Volley AuthFailureError also logs out any stored user, so a rejected session
                // is not kept. Every error is reported to FirebaseCrash first.
                if (error instanceof AuthFailureError) {
                    AuthUser user = AuthUser.getInstance();
                    if (user != null) {
                        user.logOut(AAuthActivity.this);
                    }
                }

                hideProgressDialog();
                AlertDialogHelper.error(AAuthActivity.this, getTitle(), R.string.auth_failed);
            }
        });
    }


    /**
     * Sign in action
     */
    protected void signIn() {

        Log.d(TAG, "signIn");
        if (!validateForm()) {
            return;
        }

        // The dialog opens only after validation passes, so an invalid form leaves no dialog to
        // hide.
        showProgressDialog();
        final String email = mEmailField.getText().toString();
        final String password = mPasswordField.getText().toString();

        authenticate(email, password);
    }


    /**
     * Sign up action
     */
    protected void signUp() {

        Log.d(TAG, "signUp");
        if (!validateForm()) {
            return;
        }

        showProgressDialog();

        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();

        // sign up
        final AuthUser newUser = new AuthUser(email, password);

        // The new AuthUser is built from the typed fields. On success its email and password feed
        // straight into authenticate, so the new account signs in without retyping.
        APIClient.getInstance(this).createUser(newUser, new APIResponseListener<CreateUserResponseEnvelope>() {

            @Override
            public void requestStarted() {

            }

            @Override
            public void requestCompleted(CreateUserResponseEnvelope createUserResponse) {
                hideProgressDialog();
                if (createUserResponse.isSuccessful()) {
                    // authenticate the newly created user
                    authenticate(newUser.email, newUser.password);

                } else if (createUserResponse.errorMsg != null) {
                    AlertDialogHelper.error(AAuthActivity.this, getTitle(), createUserResponse.errorMsg);
                } else {
                    AlertDialogHelper.error(AAuthActivity.this, getTitle(), R.string.sign_up_failed);
                }
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                hideProgressDialog();
                AlertDialogHelper.error(AAuthActivity.this, getTitle(), R.string.sign_up_failed);
            }
        });
    }

    /**
     * Reached only from the Firebase failure path in authenticate. It creates the Firebase account
     * with the server's login name and database password. The listener is bound to this activity,
     * so it is dropped if the activity stops first.
     */
    protected void createDbUser(final AuthUser user) {
        mAuth.createUserWithEmailAndPassword(user.getLoginName(), user.getDbPassword())
            .addOnCompleteListener(AAuthActivity.this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    Log.d(TAG, "createUser:onComplete:" + task.isSuccessful());
                    hideProgressDialog();

                    // If creating the user fails, display a message to the user
                    if (task.isSuccessful()) {
                        onAuthSuccess(task.getResult().getUser().getUid(), user);
                    } else {
                        AlertDialogHelper.error(AAuthActivity.this, getTitle(), R.string.auth_failed);
                    }
                }
            });
    }

    /**
     * On user successfully authenticated
     * @param uid uid
     * @param user user
     */
    protected void onAuthSuccess(String uid, AuthUser user) {
        // Stores the Firebase uid and server user on the shared AuthUser instance. The saved login
        // name is what onCreate later prefills.
        AuthUser authUser = AuthUser.getInstance();
        authUser.update(uid, user);
        mUserPreferences.put(AuthUser.PREF_LOGIN_NAME, user.email);
        mUserPreferences.put(AuthUser.PREF_PASSWORD, user.password);
        startActivity(MainActivity.startIntent(this));
        finish();
    }


    /**
     * Both fields are always checked, so both can show "Required" at once. Errors from an earlier
     * attempt are cleared on fields that are now filled.
     */
    protected boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(mEmailField.getText().toString())) {
            mEmailField.setError("Required");
            result = false;
        } else {
            mEmailField.setError(null);
        }

        if (TextUtils.isEmpty(mPasswordField.getText().toString())) {
            mPasswordField.setError("Required");
            result = false;
        } else {
            mPasswordField.setError(null);
        }

        return result;
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                signIn();
                break;
            case R.id.sign_up:
                // Validation runs before the confirmation dialog, which shows the typed email.
                // signUp validates again after the user confirms.
                if (validateForm()) {
                    AlertDialogHelper.showDialog(AAuthActivity.this,
                            R.string._confirmation,
                            getResources().getString(R.string.sign_up__sign_up_fragment__message, mEmailField.getText()),
                            false,
                            R.string._confirm,
                            R.string._cancel,
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    signUp();
                                }
                            },
                            new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }
                break;
        }
    }


    public static Intent startIntent(Context context) {

        Intent intent = new Intent(context, AAuthActivity.class);

        return intent;
    }

}
