/*
 * Chooses the first screen. If the shared AuthUser is missing or unauthenticated, it reads
 * credentials saved in SecurePreferences and re-authenticates against the API, then signs into
 * Firebase with the login name and password the API returned. On success it updates AuthUser with
 * the Firebase uid and opens MainActivity; missing credentials or any failure open LoginActivity
 * instead. An already authenticated user is routed from onResume.
 */
package com.prinoro.kaidu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.AuthUserSOAPEnvelope;
import com.prinoro.kaidu.network.SecurePreferences;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;

public class SplashActivity extends ABaseActivity implements AuthUser.OnUserChangeEventListener {
  private AuthUser mAuthUser;
  private SecurePreferences mUserPreferences;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.SplashActivity");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_splash);
    mAuthUser = AuthUser.getInstance();
    // Only this branch sends requests; while it runs, onResume's check fails, so navigation comes
    // from the callbacks below.
    if (mAuthUser == null || !mAuthUser.isAuthenticated()) {
      // Try to sign in again with the credentials stored on the device
      mUserPreferences = new SecurePreferences(this, AuthUser.PREFERENCES_NAME, AuthUser.getSecuredSharedPrefsKey(), true);
      String email = mUserPreferences.getString(AuthUser.PREF_LOGIN_NAME);
      String password = mUserPreferences.getString(AuthUser.PREF_PASSWORD);
      // Both values must be stored; if either is missing, the network is skipped and login opens
      // directly.
      if (email != null && password != null) {
        APIClient.getInstance(this).authenticate(email, password, new APIResponseListener<AuthUserSOAPEnvelope>() {
          @Override
          public void requestStarted() {

          }

          @Override
          public void requestCompleted(final AuthUserSOAPEnvelope authUserSOAPEnvelope) {
            // Both flags must be true; if either is false, login opens.
            if (authUserSOAPEnvelope.isSuccessful() && authUserSOAPEnvelope.isLoginOK()) {
              final AuthUser user = authUserSOAPEnvelope.getUser();
              // Firebase sign-in uses the credentials from the API response, not the stored ones.
              FirebaseAuth.getInstance().signInWithEmailAndPassword(user.getLoginName(), user.getDbPassword())
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                  @Override
                  public void onSuccess(AuthResult authResult) {
                    // The singleton is fetched again because the earlier reference may have been
                    // null.
                    mAuthUser = AuthUser.getInstance();
                    mAuthUser.update(authResult.getUser().getUid(), user);
                    goToMain();
                  }
                }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                  goToAuth();
                }
              });
            } else {
              goToAuth();
            }
          }

          @Override
          public void requestEndedWithError(VolleyError error) {
            goToAuth();
          }
        });
      } else {
        goToAuth();
      }
    }
  }

  @Override
  protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.SplashActivity");
    super.onResume();
    // If the user is not loaded yet, the listener lets onAuthUserChanged open MainActivity once
    // loading finishes.
    if (mAuthUser != null && mAuthUser.isAuthenticated()) {
      if (mAuthUser.isLoaded()) {
        goToMain();
      } else {
        mAuthUser.addUserChangeEventListener(this);
      }
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Removing the listener while paused keeps a change event from navigating while this screen is
    // not in the foreground; onResume adds it again.
    if (mAuthUser != null) {
      mAuthUser.removeUserChangeEventListener(this);
    }
  }

  @Override
  public void onAuthUserChanged(AuthUser user) {
    goToMain();
  }

  /**
   * finish() drops the splash from the back stack on both routes, so Back does not return here.
   */
  private void goToAuth() {
    startActivity(LoginActivity.startIntent(this));
    finish();
  }

  private void goToMain() {
    startActivity(new Intent(this, MainActivity.class));
    finish();
  }

  @Override
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.SplashActivity");
    super.onStart();
  }
}
