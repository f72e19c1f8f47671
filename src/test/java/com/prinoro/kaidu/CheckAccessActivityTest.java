/*
 * Robolectric tests of the access check: guide pages 1 to 3, the licence disclaimer on page 4,
 * then a summary screen. The user's progress lives in their Firebase record as warningSeen and
 * licenceAgreedVersion. The tests read these values after each click and also write them directly
 * through agree, to see which page the activity opens. licence overwrites the shared license node
 * to simulate a newer licence, so the test that calls it restores the original in finally. A
 * sign-out after each test keeps the next signIn from starting with a user already signed in.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.prinoro.kaidu.fragments.SummaryFragment;
import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.network.AuthUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CheckAccessActivityTest {

    @After
    public void signOut() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void aNewUserIsSentThroughEveryPageOnce() throws Exception {
        final AuthUser user = TestSupport.signIn("access-new@example.com", "secret1", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh user has agreed to nothing, so opening MainActivity must start the check.
        assertTrue(started(main).contains(CheckAccessActivity.class.getName()));

        CheckAccessActivity check = start();
        // Each page's text is looked up by the name guide__page_N, and each agree click raises
        // warningSeen to that page number, e.g. to 2 after page 2.
        for (int page = 1; page <= 3; page++) {
            int text = check.getResources().getIdentifier("guide__page_" + page, "string", check.getPackageName());
            assertTrue(TestSupport.texts(page(check).getView()).contains(check.getString(text)));
            page(check).getView().findViewById(R.id.agree_button).performClick();
            assertEquals(page, read(user, "warningSeen").getValue(Integer.class).intValue());
        }

        // Page 4 shows the licence in a WebView; with default qualifiers, the English disclaimer
        // is loaded.
        WebView licence = (WebView) page(check).getView().findViewById(R.id.webview);
        assertEquals("file:///android_asset/disclaimer_en.html", shadowOf(licence).getLastLoadedUrl());
        page(check).getView().findViewById(R.id.agree_button).performClick();
        // Agreeing on page 4 sets warningSeen to 4 and stores the version of the licence currently
        // in force.
        assertEquals(4, read(user, "warningSeen").getValue(Integer.class).intValue());
        assertEquals(user.currentLicense.version, read(user, "licenceAgreedVersion").getValue(Integer.class).intValue());

        Fragment summary = page(check);
        assertTrue(summary instanceof SummaryFragment);
        String titles = TestSupport.texts(summary.getView());
        for (int title : new int[]{R.string.guide__successfully_registered_email, R.string.guide__successfully_set_up_password,
                R.string.guide__successfully_understood_how_to_fly, R.string.guide__successfully_accepted_how_and_where_to_operate_drone,
                R.string.guide__agreed_to_fly_legally}) {
            assertTrue(titles.contains(check.getString(title)));
        }
        // Only leaving through add_drone completes the check: it starts DroneAddActivity, raises
        // warningSeen to 5, finishes the activity, and leaves nothing to agree with.
        summary.getView().findViewById(R.id.add_drone).performClick();
        assertEquals(DroneAddActivity.class.getName(), TestSupport.nextStarted(check).getComponent().getClassName());
        assertEquals(5, read(user, "warningSeen").getValue(Integer.class).intValue());
        assertTrue(check.isFinishing());
        assertTrue(user.hasNothingToAgreeWith());

        // Once everything is agreed, a new MainActivity no longer starts the check.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(started(main).contains(CheckAccessActivity.class.getName()));
    }

    @Test
    public void thePageFollowsWarningSeenAndTheAgreedLicenceVersion() throws Exception {
        final AuthUser user = TestSupport.signIn("access-pages@example.com", "secret1", false);
        // Kept so that finally can put back the license node that licence() overwrites.
        CurrentLicense original = user.currentLicense;
        try {
            // The licence in force is already agreed: page 4 is skipped.
            agree(user, 3, original.version);
            // warningSeen 3 with the current version agreed opens the summary directly.
            assertTrue(page(start()) instanceof SummaryFragment);

            // A newer licence after every page: page 4 again, with the bundled disclaimer; agreeing
            // stores the new version and keeps warningSeen.
            CurrentLicense newer = licence(user, original.version + 1, "en");
            // Every page has been seen, but the agreed version is one behind the new licence, so
            // page 4 has to come back.
            agree(user, 5, original.version);
            CheckAccessActivity check = start();
            assertEquals("file:///android_asset/disclaimer_en.html", loadedUrl(check));
            page(check).getView().findViewById(R.id.agree_button).performClick();
            assertEquals(newer.version, read(user, "licenceAgreedVersion").getValue(Integer.class).intValue());
            assertEquals(5, read(user, "warningSeen").getValue(Integer.class).intValue());
            // With warningSeen already 5, agreeing finishes the activity instead of showing the
            // summary.
            assertTrue(check.isFinishing());

            // The device language picks the disclaimer when the licence names it, else English.
            RuntimeEnvironment.setQualifiers("de");
            // Each call raises the version, so the new licence is not yet agreed and page 4 shows
            // again.
            licence(user, newer.version + 1, "en");
            assertEquals("file:///android_asset/disclaimer_en.html", loadedUrl(start()));
            licence(user, newer.version + 2, "en", "de");
            assertEquals("file:///android_asset/disclaimer_de.html", loadedUrl(start()));
        } finally {
            // Restored even when an assertion fails, and settle lets the write complete before the
            // next test runs.
            FirebaseDatabase.getInstance().getReference().child("license").setValue(original);
            TestSupport.settle();
        }
    }

    @Test
    public void aPausedCheckStillFinishesWhenTheUserHasAgreedElsewhere() throws Exception {
        AuthUser user = TestSupport.signIn("access-paused@example.com", "secret1", false);
        ActivityController<CheckAccessActivity> check = Robolectric.buildActivity(CheckAccessActivity.class).setup();
        // Pausing and resuming checks that the activity still follows changes to the record after
        // coming back to the foreground.
        check.pause().resume();
        // The agreement is written from outside the activity, and the activity must notice it and
        // finish by itself.
        agree(user, CheckAccessActivity.MAX_PAGES, user.currentLicense.version);
        TestSupport.awaitFinishing(check.get());
    }

    private static CheckAccessActivity start() {
        return Robolectric.buildActivity(CheckAccessActivity.class).setup().get();
    }

    /**
     * settle runs first so that starts still pending get recorded; implicit intents are named by
     * their action.
     */
    private static List<String> started(Activity activity) throws Exception {
        TestSupport.settle();
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            names.add(intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return names;
    }

    private static Fragment page(CheckAccessActivity check) {
        // Idling the main looper commits pending fragment transactions before the container is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return check.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String loadedUrl(CheckAccessActivity check) {
        return shadowOf((WebView) page(check).getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Both fields are written in one update, then the test waits until the AuthUser instance has
     * received them, so an activity started next sees the new values.
     */
    private static void agree(final AuthUser user, final int seen, final int version) throws Exception {
        Map<String, Object> agreement = new HashMap<>();
        agreement.put("warningSeen", seen);
        agreement.put("licenceAgreedVersion", version);
        FirebaseDatabase.getInstance().getReference().child(AuthUser.DB_PATH + user.getUid()).updateChildren(agreement);
        TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.warningSeen == seen && user.licenceAgreedVersion == version;
            }
        });
    }

    /**
     * Maps each language to its bundled disclaimer asset, e.g. "de" to disclaimer_de.html, then
     * waits until the user's currentLicense carries the new version.
     */
    private static CurrentLicense licence(final AuthUser user, final int version, String... languages) throws Exception {
        CurrentLicense licence = new CurrentLicense();
        licence.version = version;
        for (String language : languages) {
            licence.url.put(language, "file:///android_asset/disclaimer_" + language + ".html");
        }
        FirebaseDatabase.getInstance().getReference().child("license").setValue(licence);
        TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.currentLicense.version == version;
            }
        });
        return licence;
    }

    /**
     * Reads a single field of the user's record.
     */
    private static DataSnapshot read(AuthUser user, String field) throws Exception {
        return TestSupport.read(AuthUser.DB_PATH + user.getUid() + "/" + field);
    }
}
