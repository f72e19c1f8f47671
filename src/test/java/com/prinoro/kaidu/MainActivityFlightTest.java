/*
 * Tests starting a flight from MainActivity's map and finishing it, against the web-service data
 * in TestSupport.server() and the Firebase database. openMap signs a pilot in, stores a drone
 * named "Osprey" and prefs that name it, opens the activity and centres the camera; each test then
 * plans prefs through TestSupport.plan, presses the flight button and polls with idleUntil, since
 * the service answers asynchronously. myZones narrows the service's zones to this pilot, and
 * polygons narrows the map's polygons by fill colour and by distance from the centre. Each test
 * uses its own e-mail and centre, and signOut runs after each one.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.firebase.database.FirebaseDatabase;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.server.StoredZone;
import com.prinoro.kaidu.server.WebServiceStandIn;
import com.prinoro.kaidu.utils.Geo;
import com.prinoro.kaidu.utils.WktConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Starting a flight from the map and finishing it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFlightTest {
    /**
     * One minute in milliseconds, used for start times, zone windows and the tolerance on finish
     * times.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * mUser, mMain, mMap and mCentre are set by openMap and read by the helpers, so openMap must
     * run before myZones or polygons.
     */
    private AuthUser mUser;
    private MainActivity mMain;
    private GoogleMap mMap;
    private LatLng mCentre;

    /**
     * Signs the pilot in with the default prefs and a drone as the last used ones, and opens the
     * map at the centre given.
     */
    private void openMap(String email, double lat, double lon) throws Exception {
        // The pilot is signed in before the activity is built, since the activity reads the
        // signed-in AuthUser.
        mUser = TestSupport.signIn(email, "fly12345", true);
        TestSupport.addDrone(mUser, "Osprey");
        // The drone is written asynchronously; waiting until AuthUser sees it keeps the prefs from
        // naming a drone the activity cannot resolve.
        TestSupport.idleUntil(5000, () -> mUser.getDrone("Osprey") != null);
        // Prefs are stored before the activity is built, so it opens with them as the last used
        // ones.
        TestSupport.usePrefs(mUser, prefs());
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMap = TestSupport.map(mMain);
        mCentre = new LatLng(lat, lon);
        // The camera is moved after setup(), and tests compare the flight's centre, marker and
        // ring against mCentre.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(mCentre));
    }

    /**
     * Only droneId is set; every other field keeps the FlightPrefs default.
     */
    private static FlightPrefs prefs() {
        FlightPrefs prefs = new FlightPrefs();
        prefs.droneId = "Osprey";
        return prefs;
    }

    private List<StoredZone> myZones() throws Exception {
        List<StoredZone> zones = new ArrayList<>();
        for (StoredZone zone : TestSupport.server().getZones()) {
            // Zones with another or a null userId are skipped, so public zones seeded by a test
            // are not counted as the pilot's.
            if (mUser.id.equals(zone.userId)) {
                zones.add(zone);
            }
        }
        return zones;
    }

    /**
     * The polygons of this fill near the centre (the map also draws other tests' active zones).
     */
    private List<Polygon> polygons(int fill) {
        List<Polygon> found = new ArrayList<>();
        for (Polygon polygon : mMap.getPolygons()) {
            // Only the first point is tested, which is enough to tell the nearby zones from those
            // drawn elsewhere.
            LatLng point = polygon.getPoints().get(0);
            // The 5000 limit is in the units of Geo.distanceFrom, the same ones the ring check
            // below holds at 200 within 0.5.
            if (polygon.getFillColor() == ContextCompat.getColor(mMain, fill)
                    && Geo.distanceFrom(mCentre.latitude, mCentre.longitude, point.latitude, point.longitude) < 5000) {
                found.add(polygon);
            }
        }
        return found;
    }

    private static String alertTitle() {
        // R.id.alertTitle is the title view of the support AlertDialog shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    @After
    public void signOut() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void startsAClearFlightAndFinishesIt() throws Exception {
        // The button reads "Finish flying" only once the service has activated the zone, so the
        // wait covers the round trip.
        openMap("fly-clear@example.com", 49.30, 18.70);
        FlightPrefs prefs = prefs();
        prefs.radius = 200;
        TestSupport.plan(mMain, prefs);
        mMain.findViewById(R.id.flight_button).performClick();
        TestSupport.idleUntil(15000, () -> "Finish flying".equals(TestSupport.text(mMain, R.id.flight_button)));
        // The pilot's e-mail is unique to this test, so the first of myZones is the flight just
        // started.
        StoredZone zone = myZones().get(0);
        assertEquals("ACTIVATED", zone.status);
        assertEquals(200, zone.radius);
        // The circle sent: a closed ring of points at the radius from the centre.
        List<LatLng> ring = WktConverter.getPoints(zone.wkt);
        // The first and last points are equal, so the ring is closed.
        assertEquals(ring.get(0), ring.get(ring.size() - 1));
        for (LatLng point : ring) {
            // Each point lies 200 from the centre, within 0.5.
            assertEquals(200, Geo.distanceFrom(49.30, 18.70, point.latitude, point.longitude), 0.5);
        }
        // The flight record is stored under the user's uid, then the zone id.
        String flightPath = Flight.DB_PATH + mUser.getUid() + "/" + zone.id;
        assertEquals("Osprey", TestSupport.read(flightPath).getValue(Flight.class).getDroneId());
        // The prefs used for the flight, radius 200 included, are saved back as
        // lastUsedFlightPrefs.
        assertEquals(200, TestSupport.read(AuthUser.DB_PATH + mUser.getUid() + "/lastUsedFlightPrefs").getValue(FlightPrefs.class).radius);

        assertEquals(zone.id, TestSupport.text(mMain, R.id.flight_plan));
        assertEquals(Zone.ZoneStatus.ACTIVATED, TestSupport.read(Zone.DB_PATH + zone.id).getValue(Zone.class).status);
        // The time label reads hh:mm:ss; the pattern accepts minutes 29 or 30 to allow for seconds
        // already passed.
        TestSupport.idleUntil(5000, () -> TestSupport.text(mMain, R.id.flight_time).matches("00:(29|30):\\d\\d"));
        // The newest marker belongs to this flight and sits on the centre.
        Marker marker = mMap.getMarkers().get(mMap.getMarkers().size() - 1);
        assertEquals(mCentre, marker.getPosition());
        // The approved polygon has exactly the ring's points.
        assertEquals(ring, polygons(R.color.zone_approved_fill).get(0).getPoints());

        // Finishing it.
        ShadowToast.reset();
        // ShadowToast.reset() above leaves only toasts from finishing for showedToast to find.
        mMain.findViewById(R.id.flight_button).performClick();
        TestSupport.idleUntil(15000, () -> "Start flying".equals(TestSupport.text(mMain, R.id.flight_button)));
        StoredZone finished = TestSupport.server().getZone(zone.id);
        assertEquals("FINISHED", finished.status);
        // The finish time is now, within a minute, both on the service and, below, in the flight
        // record.
        assertTrue(Math.abs(finished.till.getTime() - System.currentTimeMillis()) < MINUTE);
        assertTrue(ShadowToast.showedToast(mMain.getString(R.string.flight_detail__finish_success)));
        Flight flight = TestSupport.read(flightPath).getValue(Flight.class);
        assertEquals(Zone.ZoneStatus.FINISHED, flight.status);
        assertTrue(Math.abs(flight.till.getTime() - System.currentTimeMillis()) < MINUTE);
        assertEquals(Zone.ZoneStatus.FINISHED, TestSupport.read(Zone.DB_PATH + zone.id).getValue(Zone.class).status);
        // The approved polygon and the flight's marker are both removed from the map.
        assertTrue(polygons(R.color.zone_approved_fill).isEmpty());
        assertFalse(mMap.getMarkers().contains(marker));
    }

    @Test
    public void aPlannedFlightCountsDownToItsStart() throws Exception {
        openMap("fly-planned@example.com", 49.35, 18.75);
        // Within the minute ahead in which the map shows the pilot's own planned zone.
        FlightPrefs prefs = prefs();
        // MINUTE * 5 / 6 is 50000 ms, so the start is 50 s ahead, inside that one-minute window.
        Date start = new Date(System.currentTimeMillis() + MINUTE * 5 / 6);
        prefs.from = start;
        TestSupport.plan(mMain, prefs);
        mMain.findViewById(R.id.flight_button).performClick();
        // A planned flight answers with a toast instead of changing the button to "Finish flying".
        TestSupport.idleUntil(15000, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mMain.getString(R.string.main__flight_planed_success), ShadowToast.getTextOfLatestToast());
        // Times are compared in whole seconds, so milliseconds lost in storage do not fail the
        // test.
        assertEquals(start.getTime() / 1000, myZones().get(0).from.getTime() / 1000);
        // The button counts down as "Starts in 0:" and two seconds digits, 00 to 59.
        TestSupport.idleUntil(15000, () -> TestSupport.text(mMain, R.id.flight_button).matches("Starts in 0:[0-5]\\d"));
    }

    @Test
    public void aFlightInANoDroneZoneOrReservedAirspaceIsRefused() throws Exception {
        // Both zones run from a minute ago to an hour ahead, so they are active now.
        Date from = new Date(System.currentTimeMillis() - MINUTE);
        Date till = new Date(System.currentTimeMillis() + 60 * MINUTE);
        // The no-drone box spans 49.49 to 49.51 and 18.89 to 18.91 around the centre, and the
        // reserved box starts at 49.495 and 18.895, so both overlap the new flight.
        String noDrone = WebServiceStandIn.boxWkt(49.49, 18.89, 49.51, 18.91);
        StoredZone range = TestSupport.server().addZone("NO_DRONE_ZONE", "ACTIVATED", null, from, till, noDrone, "Test range");
        StoredZone reserved = TestSupport.server().addZone("FUA", "ACTIVATED", null, from, till,
                WebServiceStandIn.boxWkt(49.495, 18.895, 49.52, 18.92), "Test reservation");
        openMap("fly-conflict@example.com", 49.50, 18.90);
        mMain.findViewById(R.id.flight_button).performClick();
        // The message is read before the zones change, and they are marked finished before any
        // assertion, so a failing assertion still leaves them finished for later tests.
        String message = TestSupport.alertMessage(null);
        // The change is made while holding the server object's monitor.
        synchronized (TestSupport.server()) {
            range.status = "FINISHED";
            reserved.status = "FINISHED";
        }
        assertEquals(mMain.getString(R.string.main__flight_creation_failed_with_warning_title), alertTitle());
        // The message has one line per conflicting zone, the no-drone range first.
        String[] lines = message.split(System.getProperty("line.separator"));
        assertEquals(2, lines.length);
        assertTrue(lines[0].contains("Test range") && lines[1].contains("Test reservation"));
        // Both conflicting zones are drawn as warnings, the no-drone box first.
        assertEquals(2, polygons(R.color.zone_warning_fill).size());
        assertEquals(WktConverter.getPoints(noDrone), polygons(R.color.zone_warning_fill).get(0).getPoints());
        // No zone is created for the pilot and the button still reads "Start flying".
        assertTrue(myZones().isEmpty());
        assertEquals("Start flying", TestSupport.text(mMain, R.id.flight_button));
    }

    @Test
    public void aFlightOverAnotherPilotsIsApprovedWithWarning() throws Exception {
        // Another pilot's 300 circle is centred 0.004 degrees east of the centre, about 290 m at
        // 49.70 degrees, so it overlaps the new flight.
        StoredZone other = TestSupport.server().addCircleZone("DRONE_ZONE", "ACTIVATED", TestSupport.user("fly-other@example.com", "other123").id,
                new Date(System.currentTimeMillis() - MINUTE), new Date(System.currentTimeMillis() + 60 * MINUTE), 49.70, 19.104, 300, null);
        openMap("fly-info@example.com", 49.70, 19.10);
        mMain.findViewById(R.id.flight_button).performClick();
        // The message is read before the other zone is marked finished below.
        String message = TestSupport.alertMessage(null);
        synchronized (TestSupport.server()) {
            other.status = "FINISHED";
        }
        assertEquals(mMain.getString(R.string.main__flight_creation_success_with_warning_title), alertTitle());
        assertTrue(message.startsWith("Another drone flies in this area"));
        // The other pilot's zone is drawn as the only warning polygon near the centre.
        TestSupport.idleUntil(5000, () -> polygons(R.color.zone_warning_fill).size() == 1);

        // Loaded back from the service, the flight carries its message.
        String path = Flight.DB_PATH + mUser.getUid();
        // Removing the pilot's flights from the database leaves the sync as the only way the
        // flight can come back.
        FirebaseDatabase.getInstance().getReference().child(path).removeValue();
        final String flightPath = path + "/" + myZones().get(0).id;
        // The sync of type TYPE_MY_ZONES rewrites the pilot's flights from the service.
        TestSupport.sync(APIClient.TYPE_MY_ZONES);
        TestSupport.idleUntil(15000, () -> TestSupport.read(flightPath).exists());
        Flight flight = TestSupport.read(flightPath).getValue(Flight.class);
        // The reloaded flight has one message, an INFO whose text is the alert shown and whose
        // points match the other zone's ring.
        assertEquals(1, flight.messages.size());
        ZoneMessage info = flight.messages.get(0);
        assertEquals(ZoneMessage.MessageType.INFO, info.type);
        assertEquals(message, info.text);
        assertEquals(WktConverter.getPoints(other.wkt).size(), info.getPoints().length);
    }
}
