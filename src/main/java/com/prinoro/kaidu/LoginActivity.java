/*
 * Presents the login layout and adds a password-recovery flow to the clicks its base class
 * handles. A dialog collects an email, and its confirm button validates the address and sends it
 * through the shared API client. The response either shows a success toast and closes the dialog,
 * or shows an error alert and leaves the dialog open. Each lifecycle hook records an app-start
 * timing before delegating to the superclass.
 */
package com.prinoro.kaidu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.RecoverPasswordResponseEnvelope;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;

/**
 * Login screen. Sign-in and sign-up clicks go only to the base class; this class adds the
 * forgot-password dialog and opens the registration web page.
 */
public class LoginActivity extends AAuthActivity {
  private static final String TAG = "LoginActivity";

  private Button mSignInButton;
  /**
   * Email field of the most recently built recovery dialog; showDialog replaces it on each call,
   * and the confirm listener reads it only at click time.
   */
  private EditText mEmailEditText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.LoginActivity");
    // The layout is set before super.onCreate, so it already exists while the base class's
    // onCreate runs; moving this line changes that.
    setContentView(R.layout.activity_login);
    super.onCreate(savedInstanceState);
    mSignInButton = (Button) findViewById(R.id.login);
    // All four views, sign-in included, send their clicks to this activity's onClick.
    findViewById(R.id.forgot_password).setOnClickListener(this);
    findViewById(R.id.sign_up).setOnClickListener(this);
    findViewById(R.id.register).setOnClickListener(this);
    mSignInButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Only the forgot-password and register views are handled here. Every other click, including
    // the sign-in and sign-up buttons, reaches only super.onClick.
    super.onClick(v);
    if (v.getId() == R.id.forgot_password) {
      showDialog();
    } else if (v.getId() == R.id.register) {
      startActivity(SignUpActivity.startIntent(this));
    }
  }

  /**
   * Builds a new dialog on each call. The button colors and the confirm listener are applied only
   * after show(), because AlertDialog.getButton returns null before the dialog is shown.
   */
  private void showDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    LayoutInflater inflater = this.getLayoutInflater();
    View dialogLayout = inflater.inflate(R.layout.dialog_forgot_password, null);
    mEmailEditText = dialogLayout.findViewById(R.id.email);
    AlertDialog dialog = builder.setView(dialogLayout)
      .setTitle(R.string.login__password_recovery_title)
      .setPositiveButton(R.string._confirm, null)
      .setNegativeButton(R.string._cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      }).setCancelable(true)
      .create();
    dialog.show();
    Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    nbutton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dialog_negative, null));
    Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    pbutton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dialog_positive, null));
    // Setting the button's own click listener replaces the built-in close-on-click handling, so
    // only the success path dismisses the dialog.
    pbutton.setOnClickListener(new ForgotPassDialogListener(dialog));
  }

  private class ForgotPassDialogListener implements View.OnClickListener {
    private final Dialog dialog;

    public ForgotPassDialogListener(Dialog dialog) {
      this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
      String email = mEmailEditText.getText().toString();
      if (email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
        APIClient.getInstance(LoginActivity.this).recoverPassword(email, new APIResponseListener<RecoverPasswordResponseEnvelope>() {
          @Override
          public void requestStarted() {
            showProgressDialog();
          }

          @Override
          public void requestCompleted(RecoverPasswordResponseEnvelope recoverPasswordResponse) {
            hideProgressDialog();
            // On success a toast is shown and the dialog closes; otherwise the server's errorMsg
            // is shown if present, else a generic failure text, and the dialog stays open for
            // another try.
            if (recoverPasswordResponse.isSuccessful()) {
              Toast.makeText(LoginActivity.this, R.string.login__password_recovery_success, Toast.LENGTH_SHORT).show();
              dialog.dismiss();
            } else if (recoverPasswordResponse.errorMsg != null) {
              AlertDialogHelper.error(LoginActivity.this, LoginActivity.this.getTitle(), recoverPasswordResponse.errorMsg);
            } else {
              AlertDialogHelper.error(LoginActivity.this, LoginActivity.this.getTitle(), R.string.login__password_recovery_failed);
            }
          }

          @Override
          public void requestEndedWithError(VolleyError error) {
            // The progress dialog is hidden first, and the message is logged only when it is
            // non-null. The user sees the same generic failure in every case.
            hideProgressDialog();
            if (error.getMessage() != null) {
              Log.e(TAG, error.getMessage());
            }
            AlertDialogHelper.error(LoginActivity.this, LoginActivity.this.getTitle(), R.string.login__password_recovery_failed);

          }
        });
      } else {
        mEmailEditText.setError(getString(R.string.login__password_recovery_invalid_email));
      }
    }
  }

  public static Intent startIntent(Context context) {
    Intent i = new Intent(context, LoginActivity.class);
    return i;
  }

  @Override
  protected void onResume() {
    // Timings are keyed by this activity's class name.
    AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.LoginActivity");
    super.onResume();
  }

  @Override
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.LoginActivity");
    super.onStart();
  }
}
