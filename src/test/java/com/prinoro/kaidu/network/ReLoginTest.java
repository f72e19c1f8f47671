/*
 * Checks how APIClient recovers when the test server drops every session. Each test signs a user
 * in through TestSupport, calls expireSessions on the server and then makes a call, either
 * directly through APIClient or through DroneAddActivity's form. Robolectric is then idled through
 * TestSupport.idleUntil until a callback has stored an answer or the activity finishes. setUp
 * clears the client singleton first, so each test's client uses that test's application.
 */
package com.prinoro.kaidu.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.prinoro.kaidu.DroneAddActivity;
import com.prinoro.kaidu.R;
import com.prinoro.kaidu.TestSupport;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A call made after the session expired logs in again with the stored credentials, once.
 * Each test waits out the re-login's fixed wait (about 11 s).
 */
@RunWith(RobolectricTestRunner.class)
public class ReLoginTest {

    @Before
    public void setUp() throws Exception {
        // The client reads the stored credentials through the application it was first made with,
        // and each test has a new application.
        Field instance = APIClient.class.getDeclaredField("mInstance");
        // Makes the reflective write go through whatever access modifier the field has.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * After expiry, the call should still return the zone made before it and leave the user with a
     * new session id.
     */
    @Test
    public void aCallAfterTheSessionExpiredLogsInAgainAndSucceeds() throws Exception {
        // Each test uses its own email, so its account stays apart from the other tests' accounts
        // on the server TestSupport.server() returns.
        String email = "relogin-ok@example.com";
        AuthUser user = TestSupport.signIn(email, "relogin1pw", false);
        // The zone is active from now until 3600000 ms (one hour) later, so it is current while
        // the test runs.
        long now = System.currentTimeMillis();
        // Far from where other tests fly, so that it is no other pilot's conflict there.
        String zoneId = TestSupport.server().addCircleZone("DRONE_ZONE", "ACTIVATED", TestSupport.server().getUser(email).id,
                new Date(now), new Date(now + 3600000), 41.5, TestSupport.WEST, 100, null).id;
        // A call in the live session succeeds.
        assertTrue(((Map<?, ?>) myZones()).containsKey(zoneId));
        // Kept so that the test can show the session was replaced rather than reused.
        String session = user.sessionId;

        TestSupport.server().expireSessions();
        Object answer = myZones();
        // Passing the answer as the message makes a failure show the VolleyError that came back in
        // place of the zone map.
        assertTrue(String.valueOf(answer), answer instanceof Map && ((Map<?, ?>) answer).containsKey(zoneId));
        // The AuthUser returned by signIn is expected to carry the new session after the call.
        assertNotEquals(session, user.sessionId);
    }

    @Test
    public void aStoredPasswordThatNoLongerWorksEndsInTheErrorListener() throws Exception {
        String email = "relogin-changed@example.com";
        TestSupport.signIn(email, "relogin1pw", false);
        // The password is changed while holding the server object's lock, which the server is
        // expected to hold while it uses that state.
        synchronized (TestSupport.server()) {
            TestSupport.server().getUser(email).password = "changed1pw";
        }
        TestSupport.server().expireSessions();
        Object answer = myZones();
        // The re-login with the old password is rejected, and that rejection must reach
        // requestEndedWithError as an AuthFailureError rather than end in a zone map.
        assertTrue(String.valueOf(answer), answer instanceof AuthFailureError);
    }

    @Test
    public void aDroneAddedAfterTheSessionExpiredIsSentWithTheNewList() throws Exception {
        String email = "relogin-drone@example.com";
        AuthUser user = TestSupport.signIn(email, "relogin1pw", true);
        addDrone("Mini 2");
        TestSupport.server().expireSessions();
        addDrone("Mavic 3");
        // Both drones in the order they were added show that the second request, made after the
        // re-login, sent the whole list and not only the new drone.
        assertEquals(Arrays.asList("Mini 2", "Mavic 3"), TestSupport.server().getUser(email).droneIds);
        // The local user's list must match the server's list after the re-login.
        assertEquals(Arrays.asList("Mini 2", "Mavic 3"), user.droneIds);
    }

    private static void addDrone(String product) throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // they are filled in.
        final DroneAddActivity form = Robolectric.buildActivity(DroneAddActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.product)).setText(product);
        form.findViewById(R.id.add_drone).performClick();
        // The form finishing is the sign that the add request is over.
        TestSupport.idleUntil(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
    }

    /**
     * The user's zones, or the error the call ended with.
     */
    private static Object myZones() throws Exception {
        // A one-element array lets the anonymous listener write the result, since it may capture
        // only final locals.
        final Object[] answer = new Object[1];
        APIClient.getInstance(RuntimeEnvironment.getApplication()).getZones(APIClient.TYPE_MY_ZONES, new APIResponseListener<Map<String, Flight>>() {
            @Override
            public void requestStarted() {
            }

            @Override
            public void requestCompleted(Map<String, Flight> flights) {
                answer[0] = flights;
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                answer[0] = error;
            }
        });
        // Stops as soon as either requestCompleted or requestEndedWithError has stored something.
        TestSupport.idleUntil(30000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        // Either a Map of flights or a VolleyError; callers tell them apart with instanceof.
        return answer[0];
    }
}
