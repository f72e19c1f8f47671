/*
 * Robolectric tests that drive ChangePasswordActivity by filling its three fields and clicking
 * change_password, against the server and stored credentials reached through TestSupport. One test
 * checks that a successful change updates both the server's password and the locally stored one.
 * One checks the form's own refusals, which send nothing. One checks how refusals from the web
 * service mark the old or the new field and leave both copies of the password unchanged. Each test
 * signs in a different email, so no test changes another's user.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.prinoro.kaidu.network.AuthUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Changing the password, its form's rules and the web service's error codes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

    @Test
    public void rightOldPasswordChangesItAndStoresTheNewOne() throws Exception {
        String email = "password-change@example.com";
        TestSupport.signIn(email, "change1pw", true);
        ChangePasswordActivity form = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        submit(form, "change1pw", "changed2pw", "changed2pw");
        // The change is asynchronous, and the activity finishing marks success, so both copies are
        // checked only after that.
        TestSupport.awaitFinishing(form);
        assertEquals("changed2pw", TestSupport.server().getUser(email).password);
        // The saved credentials must follow the change as well, not just the server's copy.
        assertEquals("changed2pw", TestSupport.credentials().getString(AuthUser.PREF_PASSWORD));
    }

    @Test
    public void formRules() throws Exception {
        TestSupport.signIn("password-rules@example.com", "rules1pw", true);
        ChangePasswordActivity form = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        String required = form.getString(R.string._required);

        // An empty submit marks all three fields with the same required text, not only the first
        // empty one.
        submit(form, "", "", "");
        assertEquals(required, form.mOldPasswordText.getError().toString());
        assertEquals(required, form.mNewPassowrdText.getError().toString());
        assertEquals(required, form.mNewPasswordRepeatText.getError().toString());

        // Each local refusal clears both new fields and puts its message on the repeat field, so
        // every submit refills all three fields.
        submit(form, "rules1pw", "new1pw", "new2pw");
        assertRefused(form, R.string.change_password__error_new_password_match);
        // Unlike the passwords the tests accept, this one contains a space.
        submit(form, "rules1pw", "new pw1", "new pw1");
        assertRefused(form, R.string.change_password__error_new_password_is_invalid);
        submit(form, "rules1pw", "rules1pw", "rules1pw");
        assertRefused(form, R.string.change_password__error_new_password_is_the_same);

        // Nothing was sent.
        assertNull(form.mProgressDialog);
        assertEquals("rules1pw", TestSupport.server().getUser("password-rules@example.com").password);
    }

    @Test
    public void refusalsOfTheWebServiceMarkTheirField() throws Exception {
        String email = "password-refused@example.com";
        TestSupport.signIn(email, "refuse1pw", true);
        final ChangePasswordActivity form = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();

        // Code 0: the old password is wrong.
        submit(form, "wrong1pw", "other1pw", "other1pw");
        // The server's answer arrives later, so the test waits for the error to appear instead of
        // checking right away.
        awaitError(form.mOldPasswordText);
        // A wrong old password clears only that field.
        assertEquals("", form.mOldPasswordText.getText().toString());
        assertEquals(form.getString(R.string.change_password__error_old_password_incorrect), form.mOldPasswordText.getError().toString());

        // Code 14: the service wants a digit, which the form does not ask for.
        submit(form, "refuse1pw", "nodigits", "nodigits");
        // Unlike the local refusals, this error goes on the new-password field, although both new
        // fields are cleared.
        awaitError(form.mNewPassowrdText);
        assertEquals("", form.mNewPassowrdText.getText().toString());
        assertEquals("", form.mNewPasswordRepeatText.getText().toString());
        assertEquals(form.getString(R.string.change_password__error_new_password_is_invalid), form.mNewPassowrdText.getError().toString());

        // Neither refusal may have changed the password on the server or in the stored
        // credentials.
        assertEquals("refuse1pw", TestSupport.server().getUser(email).password);
        assertEquals("refuse1pw", TestSupport.credentials().getString(AuthUser.PREF_PASSWORD));
    }

    /**
     * Only fills the fields and clicks, with no waiting, so callers must wait for any answer from
     * the server themselves.
     */
    private static void submit(ChangePasswordActivity form, String old, String new1, String new2) {
        form.mOldPasswordText.setText(old);
        form.mNewPassowrdText.setText(new1);
        form.mNewPasswordRepeatText.setText(new2);
        form.findViewById(R.id.change_password).performClick();
    }

    /**
     * Both new fields cleared and the repeat field marked with the message.
     */
    private static void assertRefused(ChangePasswordActivity form, int message) {
        assertEquals("", form.mNewPassowrdText.getText().toString());
        assertEquals("", form.mNewPasswordRepeatText.getText().toString());
        // String.valueOf turns a missing error into "null", so the assertion fails as a mismatch
        // instead of throwing a NullPointerException.
        assertEquals(form.getString(message), String.valueOf(form.mNewPasswordRepeatText.getError()));
    }

    private static void awaitError(final EditText field) throws Exception {
        // Polls the field through TestSupport.idleUntil with a limit of 10000.
        TestSupport.idleUntil(10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return field.getError() != null;
            }
        });
    }
}
