/*
 * Signs in a pilot who has nothing left to agree to, opens the map, and follows the drawer's
 * profile item into ProfileActivity, which is built from the exact intent the map started. On that
 * screen the test checks three things: the first row shows the e-mail, the second row opens
 * ChangePasswordActivity, and the privacy link sends a view intent for the configured URL. Logging
 * out from the menu must end the session, drop the stored password, open login and finish the
 * profile. The paused map must then do the same once it comes back.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.prinoro.kaidu.network.AuthUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The profile screen, opened from the map's drawer, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void profileFromTheDrawerShowsTheUserAndLogsOut() throws Exception {
        String email = "profile-logout@example.com";
        TestSupport.signIn(email, "profile1pw", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        Intent opened = TestSupport.nextStarted(main.get());
        assertEquals(ProfileActivity.class.getName(), opened.getComponent().getClassName());
        // Pausing and stopping the map here lets it be restarted at the end, as if the user
        // returned to it after logging out.
        main.pause().stop();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();
        // Runs pending main-looper work so the list is laid out; findViewHolderForAdapterPosition
        // returns null for rows that are not laid out yet.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rows = profile.findViewById(R.id.user_menu);
        assertEquals(email, TestSupport.text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.row_label));
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(ChangePasswordActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.privacy_policy).performClick();
        Intent policy = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(BuildConfig.PRIVACY_POLICY_URL, policy.getDataString());

        shadowOf(profile).clickMenuItem(R.id.action_logout);
        assertFalse(AuthUser.getInstance().isAuthenticated());
        // Only the password is checked as gone; the login name may stay stored.
        assertNull(TestSupport.credentials().getString(AuthUser.PREF_PASSWORD));
        assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertTrue(profile.isFinishing());

        // The map below goes to the login screen when it comes back.
        main.restart().resume();
        assertEquals(LoginActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }
}
