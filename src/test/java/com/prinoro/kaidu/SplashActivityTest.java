/*
 * Checks which screen SplashActivity opens: login when nothing is stored, login again when the
 * stored password is wrong, and the map with an authenticated user when it is right. Each test
 * begins signed out, and the password is written straight into the encrypted preferences that the
 * splash reads.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void withNothingStoredOpensTheLoginScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The result is read right after setup with no wait, so with nothing stored the choice is
        // made during setup.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withStoredCredentialsLogsInAgainOnlyWhenTheyAreRight() throws Exception {
        // A first login made the database account; logging out kept only the login name.
        TestSupport.signIn("splash-stored@example.com", "splash1pw", false);
        TestSupport.signOut();
        SecurePreferences stored = TestSupport.credentials();

        // Both launches share the stored login name; only the password is swapped between them.
        stored.put(AuthUser.PREF_PASSWORD, "wrong1pw");
        assertEquals(LoginActivity.class.getName(), launch());

        stored.put(AuthUser.PREF_PASSWORD, "splash1pw");
        assertEquals(MainActivity.class.getName(), launch());
        assertEquals("splash-stored@example.com", AuthUser.getInstance().email);
        assertTrue(AuthUser.getInstance().isAuthenticated());
    }

    private static String launch() throws Exception {
        // Each call builds a fresh splash, and nextStarted waits up to 15 s because a login with
        // stored credentials answers later.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return TestSupport.nextStarted(splash).getComponent().getClassName();
    }
}
