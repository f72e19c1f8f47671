/*
 * Exercises MainActivity's map screen against data written to the Firebase database: the start
 * camera, title and WMS overlay, the shown flight prefs, which zones are drawn and in what
 * colours, the plan circle's size, the GPS dialog and camera buttons, flight-update broadcasts and
 * the drawer. Zones are built by zone() as Flight objects, each a 0.01-degree box with its own
 * southern latitude at TestSupport.WEST, so TestSupport.polygonAt can find a zone by that
 * latitude. seed() writes them under Zone.DB_PATH in one update. Each test signs in its own user,
 * and signOut runs after each.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.models.GeometryType;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneFeature;
import com.prinoro.kaidu.models.ZoneFeatureCenter;
import com.prinoro.kaidu.models.ZoneFeatureHeight;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.server.WebServiceStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every test signs in with this password and an e-mail of its own.
     */
    private static final String PASSWORD = "map2fly";
    /**
     * Half the width of the projected plane in the units of the WMS bbox; tile edges and metres
     * per pixel are computed from it.
     */
    private static final double HALF_WORLD = 20037508.342789244;

    @After
    public void signOut() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void mapStartsWithUserDefaultPlaceOverlayAndPlan() throws Exception {
        final AuthUser user = TestSupport.signIn("map-start@example.com", PASSWORD, true);
        FlightPrefs prefs = new FlightPrefs();
        prefs.height = 80;
        prefs.radius = 200;
        prefs.flightTime = 45;
        // The drone is stored under the same id as prefs.droneId, so the map can show its serial
        // and product name.
        prefs.droneId = "map-start-drone";
        Drone drone = new Drone();
        drone.id = prefs.droneId;
        drone.modelNumber = "SN-4711";
        drone.product = "Skyhawk";
        FirebaseDatabase.getInstance().getReference().child(Drone.DB_PATH + user.getUid() + "/" + drone.id).setValue(drone);
        // Prefs are stored before the activity is built, so it starts with them.
        TestSupport.usePrefs(user, prefs);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final GoogleMap map = TestSupport.map(activity);
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("map-start@example.com", TestSupport.text(header, R.id.email));
        // The drawer header shows the account's e-mail and its first and last names.
        assertEquals("Jana Pilotova", TestSupport.text(header, R.id.names));

        // The default place: 48.1486 N gives 48 degrees, 8.916 minutes, so 8' and 54.96" shown as
        // 55.0"; 17.1077 E gives 17 degrees, 6' and 27.72" shown as 27.7".
        assertEquals(48.1486, map.getCameraPosition().target.latitude, 1e-4);
        assertEquals(17.1077, map.getCameraPosition().target.longitude, 1e-4);
        assertEquals(14f, map.getCameraPosition().zoom, 0f);
        assertEquals("48°8'55.0\"N 17°6'27.7\"E", activity.getTitle().toString());

        // Exactly one tile overlay, the WMS layer built on BuildConfig.WMS_BASIC_PATH.
        assertEquals(1, map.getTileOverlays().size());
        UrlTileProvider wms = (UrlTileProvider) map.getTileOverlays().get(0).getTileProvider();
        assertTrue(wms.getTileUrl(0, 0, 1).toString().startsWith(BuildConfig.WMS_BASIC_PATH + "?"));
        assertTrue(wms.getTileUrl(0, 0, 1).getQuery().contains("crs=EPSG%3A900913"));
        // At zoom 1 there are 2 x 2 tiles, each HALF_WORLD wide, counted down from the top, so
        // tile (0, 0) spans x from -HALF_WORLD to 0 and y from 0 to HALF_WORLD.
        assertBox(new double[]{-HALF_WORLD, 0, 0, HALF_WORLD}, wms.getTileUrl(0, 0, 1));
        Locale locale = Locale.getDefault();
        // Under a German locale decimals use commas; since assertBox splits the bbox on commas,
        // tile (1, 1) passing shows the numbers are formatted independently of the locale, which
        // finally restores.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertBox(new double[]{0, -HALF_WORLD, HALF_WORLD, 0}, wms.getTileUrl(1, 1, 1));
        } finally {
            Locale.setDefault(locale);
        }

        // The labels show minutes and metres from the stored prefs, and the start date stays
        // hidden while prefs.from is unset.
        assertEquals("45 min", TestSupport.text(activity, R.id.flight_time));
        assertEquals("80 m", TestSupport.text(activity, R.id.flight_height));
        assertEquals("200 m", TestSupport.text(activity, R.id.flight_radius));
        assertEquals(View.GONE, activity.findViewById(R.id.flight_from_date).getVisibility());
        // The drone's details are loaded asynchronously, hence the wait for the serial.
        TestSupport.idleUntil(5000, () -> "SN-4711".equals(TestSupport.text(activity, R.id.flight_drone_serial)));
        assertEquals("Skyhawk", TestSupport.text(activity, R.id.flight_drone_name));

        // A plan with a future start comes back from the plan screen.
        FlightPrefs planned = new FlightPrefs();
        planned.radius = 300;
        // A start two hours ahead must show the date line.
        planned.from = new Date(System.currentTimeMillis() + 2 * 3600 * 1000);
        TestSupport.plan(activity, planned);
        assertEquals("300 m", TestSupport.text(activity, R.id.flight_radius));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flight_from_date).getVisibility());
        // The date line is the format string filled with the short date and time of planned.from.
        assertEquals(activity.getString(R.string.flight_plan_future_time,
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(planned.from)),
                TestSupport.text(activity, R.id.flight_from_date));

        // Once the screen is gone, it follows neither the user nor the zones.
        controller.pause().stop().destroy();
        // After destroy, a changed radius and a new zone at 40.40 must not reach the activity: the
        // radius still reads 300 m and nothing is drawn there.
        prefs.radius = 400;
        TestSupport.usePrefs(user, prefs);
        // A public reservation active from ten minutes ago to an hour ahead, so only the destroyed
        // screen keeps it off the map.
        seed(zone("map-gone", Zone.ZoneType.FUA, null, -600, 3600, 40.40, false));
        TestSupport.settle();
        assertEquals("300 m", TestSupport.text(activity, R.id.flight_radius));
        assertNull(TestSupport.polygonAt(map, 40.40));
    }

    @Test
    public void zonesAreAdmittedByTimeAndColouredByTypeAndOwner() throws Exception {
        AuthUser user = TestSupport.signIn("map-zones@example.com", PASSWORD, true);
        // This zone's window is current, but its FINISHED status must keep it off the map.
        Flight finished = zone("adm-finished", Zone.ZoneType.FUA, null, -600, 3600, 40.18, false);
        finished.status = Zone.ZoneStatus.FINISHED;
        // Own zones starting within 30 s are admitted, while another pilot's starting in 30 s, own
        // ones starting in 120 s and ended zones are not.
        seed(zone("adm-no-drone", Zone.ZoneType.NO_DRONE_ZONE, null, -600, 3600, 40.02, false),
                zone("adm-other", Zone.ZoneType.DRONE_ZONE, "other-pilot", -600, 3600, 40.04, false),
                zone("adm-other-info", Zone.ZoneType.DRONE_ZONE, "other-pilot", -600, 3600, 40.06, true),
                zone("adm-own-soon", Zone.ZoneType.DRONE_ZONE, user.id, 30, 3600, 40.08, false),
                zone("adm-own-info", Zone.ZoneType.DRONE_ZONE, user.id, -600, 3600, 40.10, true),
                zone("adm-other-soon", Zone.ZoneType.DRONE_ZONE, "other-pilot", 30, 3600, 40.12, false),
                zone("adm-own-later", Zone.ZoneType.DRONE_ZONE, user.id, 120, 3600, 40.14, false),
                zone("adm-ended", Zone.ZoneType.FUA, null, -3600, -60, 40.16, false), finished);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = TestSupport.map(activity);
        // Waiting for the five admitted zones, then settling, gives the rejected ones the same
        // chance to appear before they are checked.
        TestSupport.idleUntil(5000, () -> TestSupport.polygonAt(map, 40.02) != null && TestSupport.polygonAt(map, 40.04) != null
                && TestSupport.polygonAt(map, 40.06) != null && TestSupport.polygonAt(map, 40.08) != null && TestSupport.polygonAt(map, 40.10) != null);
        TestSupport.settle();
        // No-drone zones and other pilots' zones get their own colours; any zone with an INFO
        // message, own or not, is a warning; an own zone without one is approved.
        TestSupport.assertColours(activity, R.color.zone_no_drone_fill, R.color.zone_no_drone_stroke, TestSupport.polygonAt(map, 40.02));
        TestSupport.assertColours(activity, R.color.zone_other_drone_fill, R.color.zone_other_drone_stroke, TestSupport.polygonAt(map, 40.04));
        TestSupport.assertColours(activity, R.color.zone_warning_fill, R.color.zone_warning_stroke, TestSupport.polygonAt(map, 40.06));
        TestSupport.assertColours(activity, R.color.zone_approved_fill, R.color.zone_approved_stroke, TestSupport.polygonAt(map, 40.08));
        TestSupport.assertColours(activity, R.color.zone_warning_fill, R.color.zone_warning_stroke, TestSupport.polygonAt(map, 40.10));
        for (double rejected : new double[]{40.12, 40.14, 40.16, 40.18}) {
            assertNull("zone at " + rejected, TestSupport.polygonAt(map, rejected));
        }
        // Only the user's own zones get a marker, at their centre.
        assertEquals(2, map.getMarkers().size());
        for (Marker marker : map.getMarkers()) {
            assertTrue(near(marker.getPosition(), 40.085, TestSupport.WEST + 0.005)
                    || near(marker.getPosition(), 40.105, TestSupport.WEST + 0.005));
        }
    }

    @Test
    public void planCircleIsSizedFromRadiusAndMapScale() throws Exception {
        TestSupport.signIn("map-circle@example.com", PASSWORD, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMap map = TestSupport.map(activity);
        View circle = activity.findViewById(R.id.imageViewCircle);
        View mapView = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // Ground resolution of Web Mercator at the camera: metres per pixel at this zoom.
        double metresPerPixel = Math.cos(Math.toRadians(map.getCameraPosition().target.latitude))
                * 2 * HALF_WORLD / (256 * Math.pow(2, map.getCameraPosition().zoom));

        // For example, at 6.4 metres per pixel, radius 150 gives a diameter of 300 / 6.4, about 47
        // px; rounding is allowed 2 px.
        FlightPrefs prefs = new FlightPrefs();
        prefs.radius = 150;
        TestSupport.plan(activity, prefs);
        int width = circle.getLayoutParams().width;
        assertEquals(2 * 150 / metresPerPixel, width, 2);
        assertEquals(width, circle.getLayoutParams().height);
        // A circle inside the map needs no padding.
        assertEquals(0, circle.getPaddingLeft());

        // A circle larger than the map overflows it evenly on each side.
        prefs.radius = 2500;
        TestSupport.plan(activity, prefs);
        width = circle.getLayoutParams().width;
        // Radius 2500 gives a much wider circle, so the tolerance grows to 20 px.
        assertEquals(2 * 2500 / metresPerPixel, width, 20);
        // The padding is minus half the overflow on each axis: a width of 784 on a 480-wide map
        // gives -152.
        assertEquals(-(width - mapView.getWidth()) / 2, circle.getPaddingLeft(), 1);
        assertEquals(-(width - mapView.getHeight()) / 2, circle.getPaddingTop(), 1);
    }

    @Test
    public void gpsDialogMyLocationAndZoomMoveTheCamera() throws Exception {
        TestSupport.signIn("map-position@example.com", PASSWORD, true);
        // Granting fine location lets the activity read the last known fix set below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.7);
        here.setLongitude(19.1);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
        // The fix is set before the activity is built, so the start-up camera can follow it.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        final GoogleMap map = TestSupport.map(activity);
        // On start the camera follows the device's location once.
        TestSupport.idleUntil(5000, () -> near(map.getCameraPosition().target, 48.7, 19.1));

        // The GPS dialog reads the typed latitude and longitude.
        activity.findViewById(R.id.go_to_gps).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText lat = (EditText) dialog.findViewById(R.id.latitude);
        EditText lon = (EditText) dialog.findViewById(R.id.longitude);
        // The wrong pairs are both empty, latitude 95 beyond its range, longitude 181 beyond its
        // range, and "-" and "." which do not parse; refused lists exactly the values that should
        // get an error.
        String[][] wrong = {{"", ""}, {"95", "139.65"}, {"-33.5", "181"}, {"-", "."}};
        List<String> refused = Arrays.asList("", "95", "181", "-", ".");
        for (String[] entry : wrong) {
            lat.setText(entry[0]);
            lon.setText(entry[1]);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(dialog.isShowing());
            // Each field's error follows only its own value, so a valid partner like "139.65"
            // stays clear.
            assertEquals(refused.contains(entry[0]), lat.getError() != null);
            assertEquals(refused.contains(entry[1]), lon.getError() != null);
            // A refused entry leaves the dialog open and the camera where it was.
            assertTrue(near(map.getCameraPosition().target, 48.7, 19.1));
        }
        lat.setText("-33.5");
        lon.setText("-120.25");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(near(map.getCameraPosition().target, -33.5, -120.25));
        // The title shows -33.5 as 33°30' S and -120.25 as 120°15' W.
        assertEquals("33°30'0.0\"S 120°15'0.0\"W", activity.getTitle().toString());

        // My location goes back to the fix; zoom 14 plus one gives 15, and two steps out give 13.
        activity.findViewById(R.id.go_to_my_location).performClick();
        assertTrue(near(map.getCameraPosition().target, 48.7, 19.1));
        activity.findViewById(R.id.zoom_in).performClick();
        assertEquals(15f, map.getCameraPosition().zoom, 0f);
        activity.findViewById(R.id.zoom_out).performClick();
        activity.findViewById(R.id.zoom_out).performClick();
        assertEquals(13f, map.getCameraPosition().zoom, 0f);

        // Back from another app, the location is followed again.
        controller.pause().stop();
        // The new fix is set while the activity is stopped, so only a restart can pick it up.
        Location there = new Location(here);
        there.setLatitude(49.2);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, there);
        controller.restart().start().resume();
        TestSupport.settle();
        activity.findViewById(R.id.go_to_my_location).performClick();
        assertTrue(near(map.getCameraPosition().target, 49.2, 19.1));
    }

    @Test
    public void flightUpdateBroadcastShowsDialogsAndReloadsFlights() throws Exception {
        AuthUser user = TestSupport.signIn("map-broadcast@example.com", PASSWORD, true);
        // The broadcasts are sent and received on ProfileActivity, not on the map screen.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        String[] types = {"preflight", "conflict"};
        int[] bodies = {R.string.notification_preflight_body, R.string.notification_conflict_body};
        for (int i = 0; i < types.length; i++) {
            // The type extra picks the dialog body; idling the main looper delivers the broadcast
            // and shows the dialog.
            profile.sendBroadcast(new Intent(ABaseAuthActivity.BROADCAST_UPDATE_CURRENT_FLIGHT).putExtra("type", types[i]));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(profile.getString(bodies[i]), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The positive button opens MainActivity for each type.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        }

        // On the map a broadcast without a type reloads the user's flights.
        Flight flight = zone("broadcast-flight", Zone.ZoneType.DRONE_ZONE, user.id, -600, 3600, 40.30, false);
        // The own flight is written before the map opens, yet after settling it is not drawn at
        // 40.30.
        FirebaseDatabase.getInstance().getReference().child(Flight.DB_PATH + user.getUid() + "/" + flight.id).setValue(flight);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = TestSupport.map(activity);
        TestSupport.settle();
        assertNull(TestSupport.polygonAt(map, 40.30));
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        // A broadcast without a type reloads the flights, and the flight is then drawn as approved
        // and shown as the plan.
        activity.sendBroadcast(new Intent(ABaseAuthActivity.BROADCAST_UPDATE_CURRENT_FLIGHT));
        TestSupport.idleUntil(5000, () -> TestSupport.polygonAt(map, 40.30) != null);
        TestSupport.assertColours(activity, R.color.zone_approved_fill, R.color.zone_approved_stroke, TestSupport.polygonAt(map, 40.30));
        assertEquals("broadcast-flight", TestSupport.text(activity, R.id.flight_plan));
        // The latest dialog is unchanged, so a broadcast without a type opens no dialog.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerOpensScreensFeedbackMailAndStorePage() throws Exception {
        TestSupport.signIn("map-drawer@example.com", PASSWORD, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents started while opening the map are drained, so each check below reads only what
        // its menu item started.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop what the start opened
        }
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        int[] items = {R.id.nav_profile, R.id.nav_flights, R.id.nav_drones};
        Class<?>[] screens = {ProfileActivity.class, FlightsActivity.class, DronesActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each item reports itself handled and starts its own screen.
            assertTrue(menu.performIdentifierAction(items[i], 0));
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // The feedback item starts an ACTION_SENDTO mailto intent whose subject is part of the
        // URI.
        menu.performIdentifierAction(R.id.nav_send, 0);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@vendor.example?subject=Kaidu%20feedback", mail.getData().toString());

        // The rating item opens the app's store page with ACTION_VIEW.
        menu.performIdentifierAction(R.id.nav_rate, 0);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.prinoro.kaidu", rate.getData().toString());
        // Masking with these three flags lets the intent carry other flags as well.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        assertEquals(flags, rate.getFlags() & flags);
    }

    /**
     * A zone as the sync writes it: a box from south to south + 0.01 degrees, WEST to WEST + 0.01,
     * in the mercator WKT the web service sends, active from and till seconds from now.
     */
    static Flight zone(String id, Zone.ZoneType type, String userId, long fromSeconds, long tillSeconds, double south, boolean info) {
        // The returned Flight is written under Zone.DB_PATH by seed() or under Flight.DB_PATH by a
        // test.
        Flight zone = new Flight();
        zone.id = id;
        zone.type = type;
        zone.userId = userId;
        // Reading the clock once gives from and till the same base.
        long now = System.currentTimeMillis();
        zone.from = new Date(now + fromSeconds * 1000);
        zone.till = new Date(now + tillSeconds * 1000);
        // The centre is the box's middle, and the height runs from 0 to 120.
        zone.feature = new ZoneFeature(new GeometryType(WebServiceStandIn.boxWkt(south, TestSupport.WEST, south + 0.01, TestSupport.WEST + 0.01)),
                new ZoneFeatureCenter(south + 0.005, TestSupport.WEST + 0.005), 0, new ZoneFeatureHeight(0, 120));
        // An INFO message makes the map draw the zone as a warning, as
        // zonesAreAdmittedByTimeAndColouredByTypeAndOwner checks.
        if (info) {
            ZoneMessage message = new ZoneMessage();
            message.type = ZoneMessage.MessageType.INFO;
            message.text = "Another drone flies here.";
            message.created = new Date();
            zone.addMessage(message);
        }
        return zone;
    }

    /**
     * All zones go into one map for a single updateChildren call, one entry per id, so a repeated
     * id keeps only the last zone.
     */
    private static void seed(Flight... zones) {
        Map<String, Object> updates = new HashMap<>();
        for (Flight zone : zones) {
            updates.put(Zone.DB_PATH + zone.id, zone);
        }
        FirebaseDatabase.getInstance().getReference().updateChildren(updates);
    }

    /**
     * The bbox query parameter must hold four numbers, each within 0.01 of its expected value.
     */
    private static void assertBox(double[] expected, URL tile) {
        String[] box = Uri.parse(tile.toString()).getQueryParameter("bbox").split(",");
        assertEquals(4, box.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i], Double.parseDouble(box[i]), 0.01);
        }
    }

    /**
     * Both coordinates must lie within a millionth of a degree.
     */
    private static boolean near(LatLng target, double lat, double lon) {
        return Math.abs(target.latitude - lat) < 1e-6 && Math.abs(target.longitude - lon) < 1e-6;
    }
}
