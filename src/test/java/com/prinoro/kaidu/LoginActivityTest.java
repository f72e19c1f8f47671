/*
 * Drives LoginActivity under Robolectric through each of its entry points: log in with empty,
 * wrong and first-time credentials, sign up through the confirmation dialog, the lost-password
 * dialog, and the registration page. Each test builds the activity with typed(), clicks one view,
 * then checks field errors, dialogs, toasts, started intents, the AuthUser singleton, and the
 * account state held by TestSupport.server() and Firebase. setUp only signs out, so each test uses
 * e-mail addresses of its own.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Log in, sign up, lost password and registration page, from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Signing out before every test keeps a user authenticated by an earlier test out of
     * AuthUser.getInstance(), which several assertions read.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void emptyFieldsAreRequired() {
        // Both fields are blank, so the click has to stop at local validation before any request.
        LoginActivity login = typed("", "");
        login.findViewById(R.id.login).performClick();
        // Each empty field gets its own "Required" error, not just the first one found.
        assertEquals("Required", ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals("Required", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // Nothing was sent.
        assertNull(login.mProgressDialog);
    }

    @Test
    public void wrongPasswordShowsAuthFailed() throws Exception {
        // The account exists with a different password, so the failure comes from authentication
        // and not from an unknown address.
        TestSupport.user("login-wrong@example.com", "right1pw");
        LoginActivity login = typed("login-wrong@example.com", "wrong1pw");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.auth_failed), TestSupport.alertMessage(null));
        // A failed login starts no activity and leaves AuthUser unauthenticated, so the user stays
        // on this screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AuthUser.getInstance().isAuthenticated());
    }

    @Test
    public void firstLoginCreatesTheDatabaseAccountAndStoresTheCredentialsEncrypted() throws Exception {
        String email = "login-first@example.com";
        // Only the service-side account is created here, with first and last names; the database
        // account is expected to be made by the login itself.
        TestSupport.server().addUser(email, "first1pw", "Jana", "Pilotova");
        LoginActivity login = typed(email, "first1pw");
        login.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
        AuthUser user = AuthUser.getInstance();
        assertEquals(email, user.email);

        // The database account now exists, under the uid the user got.
        final Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(email, user.getDbPassword());
        // The Firebase task completes asynchronously, so idleUntil polls the callable for up to
        // 5000 ms before getResult() is read.
        TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signIn.isComplete();
            }
        });
        // Signing in with the database password AuthUser derived must give the same uid AuthUser
        // holds; this proves the login created that account.
        assertEquals(user.getUid(), signIn.getResult().getUser().getUid());

        // credentials() reads back through SecurePreferences; the raw file behind it is checked
        // below.
        SecurePreferences stored = TestSupport.credentials();
        assertEquals(email, stored.getString(AuthUser.PREF_LOGIN_NAME));
        assertEquals("first1pw", stored.getString(AuthUser.PREF_PASSWORD));
        // The file holds neither names nor values in plain or Base64 text.
        Map<String, ?> raw = login.getSharedPreferences(AuthUser.PREFERENCES_NAME, Context.MODE_PRIVATE).getAll();
        // Exactly two entries, the login name and the password, and nothing else.
        assertEquals(2, raw.size());
        for (Map.Entry<String, ?> entry : raw.entrySet()) {
            // Key, value and both Base64-decoded forms are joined, so the check catches plain text
            // stored directly or only Base64-encoded; each value must be a String or the cast
            // fails the test.
            String text = entry.getKey() + entry.getValue() + new String(Base64.decode(entry.getKey(), 0))
                    + new String(Base64.decode((String) entry.getValue(), 0));
            // Passing text as the message shows the offending entry when the assertion fails.
            assertFalse(text, text.contains(email) || text.contains("first1pw") || text.contains(AuthUser.PREF_LOGIN_NAME));
        }
    }

    @Test
    public void signUpThroughTheConfirmDialog() throws Exception {
        // The taken address is tried first, to get the refusal, and the same screen is reused
        // afterwards.
        String taken = "signup-taken@example.com";
        TestSupport.user(taken, "taken1pw");
        LoginActivity login = typed(taken, "other1pw");
        String message = TestSupport.alertMessage(confirmSignUp(login));
        // The refusal must name the address and say it is already registered.
        assertTrue(message, message.contains(taken) && message.contains("already registered"));

        // Retyping both fields on the same activity shows that the refusal leaves the screen
        // usable for a second try.
        String email = "signup-new@example.com";
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("signup1pw");
        confirmSignUp(login);
        assertEquals(MainActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
        // The service keeps the password exactly as typed.
        assertEquals("signup1pw", TestSupport.server().getUser(email).password);
        assertEquals(email, AuthUser.getInstance().email);
    }

    @Test
    public void lostPasswordDialog() throws Exception {
        // No input is typed; the lost-password dialog has its own e-mail field.
        LoginActivity login = typed("", "");
        login.findViewById(R.id.forgot_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText email = dialog.findViewById(R.id.email);
        Button confirm = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // A malformed address is refused locally with a field error, and the null progress dialog
        // shows nothing was sent.
        email.setText("not-an-e-mail");
        confirm.performClick();
        assertEquals(login.getString(R.string.login__password_recovery_invalid_email), email.getError().toString());
        assertNull(login.mProgressDialog);

        // A well-formed but unknown address reaches the service; its error alert appears while the
        // recovery dialog stays open for a correction.
        email.setText("forgot-unknown@example.com");
        confirm.performClick();
        String message = TestSupport.alertMessage(dialog);
        assertTrue(message, message.contains("No user is registered"));
        assertTrue(dialog.isShowing());

        // The user is registered only now, so the third attempt in the same dialog succeeds.
        TestSupport.user("forgot-known@example.com", "known1pw");
        email.setText("forgot-known@example.com");
        confirm.performClick();
        // Recovery completes asynchronously, so this waits up to 10000 ms for any toast to appear.
        TestSupport.idleUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        assertEquals(login.getString(R.string.login__password_recovery_success), ShadowToast.getTextOfLatestToast());
        // Success closes the recovery dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void registerOpensTheRegistrationPage() {
        LoginActivity login = typed("", "");
        login.findViewById(R.id.register).performClick();
        // The click must start SignUpActivity; that intent is then used to build the page.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), next.getComponent().getClassName());
        SignUpActivity page = Robolectric.buildActivity(SignUpActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The page's WebView must load BuildConfig.REGISTRATION_URL.
        assertEquals(BuildConfig.REGISTRATION_URL, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * setup() creates, starts and resumes the activity, so the views exist before both fields are
     * filled.
     */
    private static LoginActivity typed(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    /**
     * Clicks sign up and confirms the typed e-mail in the dialog; returns that dialog.
     */
    private static Dialog confirmSignUp(LoginActivity login) {
        // The latest dialog after the click is the sign-up confirmation.
        login.findViewById(R.id.sign_up).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        String email = ((EditText) login.findViewById(R.id.email)).getText().toString();
        // The dialog text is the format string filled with the address currently typed, so it asks
        // about exactly what will be registered.
        assertEquals(login.getString(R.string.sign_up__sign_up_fragment__message, email),
                ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The positive button sends the sign-up; the caller checks the outcome and may read a
        // later alert.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return confirm;
    }
}
