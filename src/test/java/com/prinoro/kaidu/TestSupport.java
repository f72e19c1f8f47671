package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.SecurePreferences;
import com.prinoro.kaidu.server.StoredUser;
import com.prinoro.kaidu.server.WebServiceStandIn;
import com.prinoro.kaidu.services.SyncService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: the web service stand-in, waiting on the main looper, signing in through
 * the login screen, and reading what the screens, the map and the database hold.
 */
public final class TestSupport {
    /**
     * West edge of the tests' zones on the map, far from the default location and the seed zones.
     */
    public static final double WEST = 19.5;
    private static WebServiceStandIn sServer;

    private TestSupport() {
    }

    /**
     * The web service stand-in at the port the app's BuildConfig points at, started once.
     */
    public static synchronized WebServiceStandIn server() throws IOException {
        if (sServer == null) {
            sServer = WebServiceStandIn.start(WebServiceStandIn.configuredPort());
        }
        return sServer;
    }

    /**
     * Idles the main looper until the condition holds (Volley answers and the database stand-in's
     * callbacks arrive there), for at most the given time; fails past it.
     */
    public static void idleUntil(long timeoutMillis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles the main looper for a short while, for callbacks that may or may not come.
     */
    public static void settle() throws Exception {
        final long end = System.currentTimeMillis() + 300;
        idleUntil(1000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end;
            }
        });
    }

    /**
     * Waits until the activity has started another one, and returns that intent.
     */
    public static Intent nextStarted(final Activity activity) throws Exception {
        idleUntil(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The web service's user with this e-mail, added as Jana Pilotova with this password if
     * missing.
     */
    public static StoredUser user(String email, String password) throws IOException {
        if (server().getUser(email) == null) {
            server().addUser(email, password, "Jana", "Pilotova");
        }
        return server().getUser(email);
    }

    /**
     * A new pilot on the web service, signed in through the login screen and loaded from the
     * database; with agreed set, the guide pages and the current licence are already agreed.
     */
    public static AuthUser signIn(String email, String password, boolean agreed) throws Exception {
        signOut();
        user(email, password);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.email)).setText(email);
        ((EditText) login.get().findViewById(R.id.password)).setText(password);
        login.get().findViewById(R.id.login).performClick();
        nextStarted(login.get());
        final AuthUser user = AuthUser.getInstance();
        idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return user.isLoaded() && user.isLoadedLicense();
            }
        });
        if (agreed) {
            Map<String, Object> agreement = new HashMap<>();
            agreement.put("warningSeen", CheckAccessActivity.MAX_PAGES);
            agreement.put("licenceAgreedVersion", user.currentLicense.version);
            FirebaseDatabase.getInstance().getReference().child(AuthUser.DB_PATH + user.getUid()).updateChildren(agreement);
            idleUntil(5000, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return user.hasNothingToAgreeWith();
                }
            });
        }
        return user;
    }

    /**
     * Logs the shared user out, so that each test starts signed out.
     */
    public static void signOut() throws Exception {
        AuthUser.getInstance().logOut(RuntimeEnvironment.getApplication());
        settle();
    }

    /**
     * The database's value at the path, read once.
     */
    public static DataSnapshot read(String path) throws Exception {
        final DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }

    /**
     * The texts of the view and the views inside it, a line each.
     */
    public static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /**
     * The text of the TextView with this id on the activity's screen.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The text of the TextView with this id inside the view.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Waits for an alert dialog other than the given one (null: any) and returns its message.
     */
    public static String alertMessage(final Dialog previous) throws Exception {
        idleUntil(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog latest = ShadowDialog.getLatestDialog();
                return latest instanceof AlertDialog && latest != previous;
            }
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Waits until the activity has finished itself.
     */
    public static void awaitFinishing(final Activity activity) throws Exception {
        idleUntil(15000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    /**
     * The encrypted preferences where AuthUser keeps the login name and the password.
     */
    public static SecurePreferences credentials() {
        return new SecurePreferences(RuntimeEnvironment.getApplication(), AuthUser.PREFERENCES_NAME,
                AuthUser.getSecuredSharedPrefsKey(), true);
    }

    /**
     * A drone where DroneAddActivity writes it, its product named as its id.
     */
    public static void addDrone(AuthUser user, String id) {
        Drone drone = new Drone();
        drone.id = id;
        drone.product = id;
        FirebaseDatabase.getInstance().getReference().child(Drone.DB_PATH + user.getUid()).child(id).setValue(drone);
    }

    /**
     * Writes the prefs as the user's last used ones, where the app keeps them, and waits until
     * the user has loaded them (the database does not keep a planned start).
     */
    public static void usePrefs(final AuthUser user, final FlightPrefs prefs) throws Exception {
        FirebaseDatabase.getInstance().getReference().child(AuthUser.DB_PATH + user.getUid() + "/lastUsedFlightPrefs").setValue(prefs);
        idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                FlightPrefs loaded = user.lastUsedFlightPrefs;
                return loaded.radius == prefs.radius && loaded.height == prefs.height
                        && loaded.flightTime == prefs.flightTime && Objects.equals(loaded.droneId, prefs.droneId);
            }
        });
    }

    /**
     * Opens the plan screen from the map and hands these prefs back to the map, as the plan
     * screen's OK button does.
     */
    public static void plan(MainActivity main, FlightPrefs prefs) {
        main.findViewById(R.id.change_flight_plan_button).performClick();
        Intent plan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FlightNewActivity.class.getName(), plan.getComponent().getClassName());
        shadowOf(main).receiveResult(plan, Activity.RESULT_OK, new Intent().putExtra("flight_prefs", prefs));
    }

    /**
     * Runs SyncService with these APIClient.TYPE_* flags, as the app starts it.
     */
    public static void sync(int flags) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class).putExtra("flags", flags);
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
    }

    /**
     * The map of the activity's map fragment, once the activity has had it.
     */
    public static GoogleMap map(FragmentActivity activity) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        SupportMapFragment fragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map[0] != null;
            }
        });
        return map[0];
    }

    /**
     * The polygon on the map with a corner at (south, WEST), or null.
     */
    public static Polygon polygonAt(GoogleMap map, double south) {
        for (Polygon polygon : map.getPolygons()) {
            for (LatLng point : polygon.getPoints()) {
                if (Math.abs(point.latitude - south) < 1e-7 && Math.abs(point.longitude - WEST) < 1e-7) {
                    return polygon;
                }
            }
        }
        return null;
    }

    /**
     * Asserts that the polygon is drawn with these fill and stroke colour resources.
     */
    public static void assertColours(Activity activity, int fill, int stroke, Polygon polygon) {
        assertNotNull(polygon);
        assertEquals(ContextCompat.getColor(activity, fill), polygon.getFillColor());
        assertEquals(ContextCompat.getColor(activity, stroke), polygon.getStrokeColor());
    }
}
