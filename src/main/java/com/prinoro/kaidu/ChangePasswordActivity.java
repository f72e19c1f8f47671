/*
 * Lets a signed-in user change their password. The three fields are validated on the device; then
 * APIClient.updateUserPassword is sent with the current AuthUser and the old and new passwords. On
 * success the new password replaces the stored one and the screen closes. Server errors are shown
 * on the field they concern or in a dialog. The AppStartTrace calls record lifecycle times for
 * Firebase Performance before each super call.
 */
package com.prinoro.kaidu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.SecurePreferences;
import com.prinoro.kaidu.network.UpdatePasswordResponseEnvelope;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;

public class ChangePasswordActivity extends ABaseAuthActivity {
    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Same preferences AAuthActivity writes, so the password saved here replaces the one stored at
     * sign-in.
     */
    private SecurePreferences mUserPreferences;

    EditText mOldPasswordText;
    /**
     * Holds the new password, while the field below holds its repeat.
     */
    EditText mNewPassowrdText;
    EditText mNewPasswordRepeatText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AppStartTrace is called before super.onCreate so the recorded time comes before the base
        // class's authentication check.
        AppStartTrace.setLauncherActivityOnCreateTime(ChangePasswordActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        mOldPasswordText = (EditText)findViewById(R.id.old_password);
        mNewPassowrdText = (EditText)findViewById(R.id.new_password_1);
        mNewPasswordRepeatText = (EditText)findViewById(R.id.new_password_2);

        mUserPreferences = new SecurePreferences(this, AuthUser.PREFERENCES_NAME, AuthUser.getSecuredSharedPrefsKey(), true);

        findViewById(R.id.change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent until all local checks pass.
                if (validateForm()) {

                    APIClient.getInstance(ChangePasswordActivity.this).updateUserPassword(mAuthUser, mOldPasswordText.getText().toString(), mNewPassowrdText.getText().toString(), new APIResponseListener<UpdatePasswordResponseEnvelope>() {

                        @Override
                        public void requestStarted() {
                            FirebaseCrash.log(APIClient.class.toString()+":updateUserPassword");
                            // The progress dialog opens only once the request has started, and
                            // every completion path below hides it.
                            showProgressDialog();
                        }

                        @Override
                        public void requestCompleted(UpdatePasswordResponseEnvelope updatePasswordResponse) {
                            hideProgressDialog();


                            if (updatePasswordResponse.isSuccessful()) {
                                // The new password is read from the field again after the response
                                // arrives, so it must not be cleared on success before this line.
                                mUserPreferences.put(AuthUser.PREF_PASSWORD, mNewPassowrdText.getText().toString());
                                finish();
                            } else if (updatePasswordResponse.errorMsg != null) {

                                // The server's invalid-old-password answer clears only the old
                                // field. An invalid new password clears both new-password fields.
                                if (updatePasswordResponse.isInvalidOldPassword()) {
                                    mOldPasswordText.setText("");
                                    mOldPasswordText.requestFocus();
                                    mOldPasswordText.setError(getResources().getString(R.string.change_password__error_old_password_incorrect));
                                } else if (updatePasswordResponse.isInvalidNewPassword()){
                                    mNewPassowrdText.setText("");
                                    mNewPasswordRepeatText.setText("");
                                    mNewPassowrdText.requestFocus();
                                    mNewPassowrdText.setError(getResources().getString(R.string.change_password__error_new_password_is_invalid));
                                } else {
                                    // Any other server message is shown as is in a dialog.
                                    AlertDialogHelper.error(ChangePasswordActivity.this, getTitle(), updatePasswordResponse.errorMsg);
                                }
                            } else {
                                // The generic string is used only when the response failed and
                                // carried no message.
                                AlertDialogHelper.error(ChangePasswordActivity.this, getTitle(), R.string.change_password__failed);
                            }
                        }

                        @Override
                        public void requestEndedWithError(VolleyError error) {
                            FirebaseCrash.report(error);
                            // As in AAuthActivity, a Volley AuthFailureError logs out the stored
                            // user. That triggers this screen's logout listener, which returns to
                            // LoginActivity.
                            if (error instanceof AuthFailureError) {
                                AuthUser user = AuthUser.getInstance();
                                if (user != null) {
                                    user.logOut(ChangePasswordActivity.this);
                                }
                            }

                            hideProgressDialog();

                            // The Volley error's own message is shown when there is one; otherwise
                            // a generic failure string is shown.
                            if (error.getMessage() != null) {
                                AlertDialogHelper.error(ChangePasswordActivity.this, getTitle(), error.getMessage());
                            } else {
                                AlertDialogHelper.error(ChangePasswordActivity.this, getTitle(), R.string.change_password__failed);
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Runs in two stages. First, empty checks on all three fields, returning early if any fails.
     * Then the match, format and difference checks, each of which clears both new-password fields
     * and returns when it fails, so that the later checks do not clear its message.
     */
    private boolean validateForm() {
        boolean result = true;
        // Each field that is filled has its earlier error cleared, so only the current problems
        // show.
        if (TextUtils.isEmpty(mOldPasswordText.getText().toString())) {
            mOldPasswordText.setError(getResources().getString(R.string._required));
            result = false;
        } else {
            mOldPasswordText.setError(null);
        }

        if (TextUtils.isEmpty(mNewPassowrdText.getText().toString())) {
            mNewPassowrdText.setError(getResources().getString(R.string._required));
            result = false;
        } else {
            mNewPassowrdText.setError(null);
        }

        if (TextUtils.isEmpty(mNewPasswordRepeatText.getText().toString())) {
            mNewPasswordRepeatText.setError(getResources().getString(R.string._required));
            result = false;
        } else {
            mNewPasswordRepeatText.setError(null);
        }

        // Stage one: if any field is empty, the method returns here, with "Required" set on every
        // empty field.
        if (!result) {
            return result;
        }

        result = true;

        // check that new_password_1 and new_password_2 have the same value
        if (!mNewPassowrdText.getText().toString().equals(mNewPasswordRepeatText.getText().toString())) {
            mNewPassowrdText.setText("");
            mNewPasswordRepeatText.setText("");
            mNewPassowrdText.requestFocus();
            mNewPasswordRepeatText.setError(getResources().getString(R.string.change_password__error_new_password_match));
            return false;
        } else {
            mNewPasswordRepeatText.setError(null);
        }

        // check that the new password has the allowed characters and length (4 to 25)
        if (!mNewPassowrdText.getText().toString().matches("^[A-Za-z0-9_\\-\\.\\@\\!\\#\\$\\*\\^]{4,25}$")) {
            mNewPassowrdText.setText("");
            mNewPasswordRepeatText.setText("");
            mNewPassowrdText.requestFocus();
            mNewPasswordRepeatText.setError(getResources().getString(R.string.change_password__error_new_password_is_invalid));
            return false;
        } else {
            mNewPasswordRepeatText.setError(null);
        }

        // check that old_password is different than new_password_2
        if (mOldPasswordText.getText().toString().equals(mNewPasswordRepeatText.getText().toString())) {
            mNewPassowrdText.setText("");
            mNewPasswordRepeatText.setText("");
            mNewPasswordRepeatText.requestFocus();
            mNewPasswordRepeatText.setError(getResources().getString(R.string.change_password__error_new_password_is_the_same));
            // Unlike the two checks above, this one sets result instead of returning, since it is
            // the last check.
            result = false;
        } else {
            mNewPasswordRepeatText.setError(null);
        }
        return result;
    }

    @Override
    protected void onResume() {
        // Records the resume time before the base class re-checks authentication and registers its
        // listeners.
        AppStartTrace.setLauncherActivityOnResumeTime(ChangePasswordActivity.class.getName());
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Records the start time before the framework start callback runs.
        AppStartTrace.setLauncherActivityOnStartTime(ChangePasswordActivity.class.getName());
        super.onStart();
    }
}
