/*
 * Checks the flight list, the status text and colour of a flight row, and the flight detail under
 * Robolectric. Flights come from zones placed at the server through zone and copied into the
 * database by sync, which waits until the user's flights node holds the expected count; some
 * checks write flights straight into the database instead. The detail helpers share state: open
 * stores the controller, the activity and the map in fields that colour and the later assertions
 * read. Each open therefore replaces what the previous one set. The user is signed out after each
 * test.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polygon;
import com.google.firebase.database.FirebaseDatabase;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.GeometryType;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.models.ZoneMessageConflictType;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.server.StoredZone;
import com.prinoro.kaidu.server.WebServiceStandIn;
import com.prinoro.kaidu.utils.WktConverter;
import com.prinoro.kaidu.views.viewholders.FlightViewHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The flight list, the status text and colour of its rows, and the flight detail.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightsActivityTest {
    /**
     * Milliseconds in a minute, used to turn minute offsets into Date values.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * Set by open and replaced by each later call within the same test.
     */
    private ActivityController<FlightDetailActivity> mDetailController;
    private FlightDetailActivity mDetail;
    private GoogleMap mMap;

    /**
     * A 300 m zone of the pilot's at the service, from and till given in minutes from now.
     */
    private static StoredZone zone(AuthUser user, String status, long from, long till, String droneId) throws Exception {
        // For example, from -10 and till 20 give a flight that started ten minutes ago and ends in
        // twenty.
        long now = System.currentTimeMillis();
        // The server object is locked while the zone is added and then changed.
        synchronized (TestSupport.server()) {
            StoredZone zone = TestSupport.server().addCircleZone("DRONE_ZONE", status, user.id,
                    new Date(now + from * MINUTE), new Date(now + till * MINUTE), 48.2, 16.4, 300, null);
            zone.heightFrom = 0;
            zone.heightTo = 120;
            // The drone id travels as a zone parameter, so the synced flight shows that drone's
            // name.
            zone.params.add(new String[]{Flight.DRONE_ID_PARAM, droneId});
            return zone;
        }
    }

    /**
     * Loads the pilot's zones into the database as the app does, through SyncService.
     */
    private static void sync(AuthUser user, final int count) throws Exception {
        TestSupport.sync(APIClient.TYPE_MY_ZONES);
        final String path = Flight.DB_PATH + user.getUid();
        // An exact count, not a minimum: the wait only ends when the node holds every zone the
        // test placed.
        TestSupport.idleUntil(15000, () -> {
            Map<?, ?> flights = TestSupport.read(path).getValue(Map.class);
            return flights != null && flights.size() == count;
        });
    }

    @After
    public void signOut() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void listsAllFlightsNewestFirstOrOneDronesAndOpensOne() throws Exception {
        AuthUser user = TestSupport.signIn("flights-list@example.com", "list1234", true);
        TestSupport.addDrone(user, "Swift");
        TestSupport.addDrone(user, "Raven");
        // The past flight ended about fifty hours ago, the running one started ten minutes ago,
        // and the planned one starts in two hours.
        StoredZone past = zone(user, "FINISHED", -3000, -2970, "Swift");
        StoredZone running = zone(user, "ACTIVATED", -10, 20, "Swift");
        StoredZone planned = zone(user, "ACTIVATED", 120, 180, "Raven");
        sync(user, 3);

        FlightsActivity flights = Robolectric.buildActivity(FlightsActivity.class).setup().get();
        final RecyclerView list = flights.findViewById(R.id.flight_list);
        TestSupport.idleUntil(5000, () -> list.getChildCount() == 3);
        assertEquals(View.GONE, flights.findViewById(R.id.empty_view).getVisibility());
        // Rows are keyed by their top edge, so the checks follow the on-screen order rather than
        // the child index.
        TreeMap<Integer, View> byTop = new TreeMap<>();
        for (int i = 0; i < 3; i++) {
            byTop.put(list.getChildAt(i).getTop(), list.getChildAt(i));
        }
        List<View> rows = new ArrayList<>(byTop.values());
        // Newest start first: planned (+120 min), running (-10 min), past (-3000 min).
        assertEquals(planned.id, TestSupport.text(rows.get(0), R.id.flight_number));
        assertEquals(running.id, TestSupport.text(rows.get(1), R.id.flight_number));
        assertEquals(past.id, TestSupport.text(rows.get(2), R.id.flight_number));

        View row = rows.get(0);
        assertEquals("Planned", TestSupport.text(row, R.id.flight_status));
        assertEquals("Starts", TestSupport.text(row, R.id.flight_started_label));
        // The start is formatted with a short date and a medium time in the default locale.
        assertEquals(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(planned.from), TestSupport.text(row, R.id.flight_started_date));
        assertEquals("Raven", TestSupport.text(row, R.id.flight_drone_name));
        assertEquals("Approved", TestSupport.text(rows.get(1), R.id.flight_status));
        assertEquals("Ended", TestSupport.text(rows.get(2), R.id.flight_ended_label));

        rows.get(1).performClick();
        Intent detail = shadowOf(flights).getNextStartedActivity();
        assertEquals(FlightDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(running.id, detail.getStringExtra(FlightDetailActivity.EXTRA_FLIGHT_KEY));

        // Filtered to Raven, only the planned flight belongs in the list.
        Intent oneDrone = FlightsActivity.startIntent(flights).putExtra(FlightsActivity.EXTRA_DRONE_KEY, "Raven");
        final RecyclerView ravens = Robolectric.buildActivity(FlightsActivity.class, oneDrone).setup().get().findViewById(R.id.flight_list);
        TestSupport.idleUntil(5000, () -> ravens.getChildCount() > 0);
        // After the first row appears, settling lets any further row arrive before the count is
        // checked, so exactly one row is asserted.
        TestSupport.settle();
        assertEquals(1, ravens.getChildCount());
        assertEquals(planned.id, TestSupport.text(ravens.getChildAt(0), R.id.flight_number));
    }

    @Test
    public void withoutFlightsShowsTheEmptyView() throws Exception {
        TestSupport.signIn("flights-none@example.com", "none1234", true);
        FlightsActivity flights = Robolectric.buildActivity(FlightsActivity.class).setup().get();
        TestSupport.settle();
        assertEquals(0, ((RecyclerView) flights.findViewById(R.id.flight_list)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, flights.findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * The flight lasts 30 minutes from a start given in minutes from now; Unregistered matches no
     * added drone, which the row shows as Unknown drone.
     */
    private static Flight flight(Zone.ZoneStatus status, long from, ZoneMessage.MessageType... messages) {
        Flight flight = new Flight();
        flight.status = status;
        flight.from = new Date(System.currentTimeMillis() + from * MINUTE);
        flight.till = new Date(flight.from.getTime() + 30 * MINUTE);
        flight.setDroneId("Unregistered");
        for (ZoneMessage.MessageType type : messages) {
            ZoneMessage message = new ZoneMessage();
            message.type = type;
            flight.addMessage(message);
        }
        return flight;
    }

    /**
     * A warning wins over info, info over a cancellation, and the tense follows the start; an
     * erased flight is grey whatever its messages.
     */
    @Test
    public void statusTextAndColourFollowTheirPrecedence() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        View item = LayoutInflater.from(context).inflate(R.layout.recycler_view_flight_item, null);
        // One holder is bound to every case in turn, so each bind must overwrite the text and
        // colour that the previous one left.
        FlightViewHolder holder = new FlightViewHolder(item);
        TextView status = item.findViewById(R.id.flight_status);
        // INFO with WARNING reads Rejected in red. INFO alone is a warning whose tense follows the
        // start: 60 gives planned and -10 gives approved. Erased flights are grey and read
        // Canceled only without messages. A finished flight without messages is Approved in light
        // green.
        Object[][] cases = {
                {flight(Zone.ZoneStatus.ACTIVATED, 60, ZoneMessage.MessageType.INFO, ZoneMessage.MessageType.WARNING), "Rejected", R.color.red},
                {flight(Zone.ZoneStatus.ACTIVATED, 60, ZoneMessage.MessageType.INFO), "Planned with warning", R.color.orange},
                {flight(Zone.ZoneStatus.ACTIVATED, -10, ZoneMessage.MessageType.INFO), "Approved with warning", R.color.orange},
                {flight(Zone.ZoneStatus.ERASED, 60, ZoneMessage.MessageType.INFO), "Planned with warning", R.color.grey_dark2},
                {flight(Zone.ZoneStatus.ERASED, 60), "Canceled", R.color.grey_dark2},
                {flight(Zone.ZoneStatus.FINISHED, -100), "Approved", R.color.green_light},
        };
        for (Object[] c : cases) {
            holder.bindToFlight(context, (Flight) c[0]);
            assertEquals(c[1], status.getText().toString());
            // The expected status text doubles as the failure message, so a colour mismatch names
            // its case.
            assertEquals(c[1].toString(), ContextCompat.getColor(context, (Integer) c[2]), status.getCurrentTextColor());
        }
        assertEquals("Unknown drone", TestSupport.text(item, R.id.flight_drone_name));
    }


    /**
     * Waits for the flight number, which shows that the flight has loaded, and then for the map to
     * draw at least one polygon.
     */
    private void open(final String flightId) throws Exception {
        Intent intent = new Intent().putExtra(FlightDetailActivity.EXTRA_FLIGHT_KEY, flightId);
        mDetailController = Robolectric.buildActivity(FlightDetailActivity.class, intent).setup();
        mDetail = mDetailController.get();
        TestSupport.idleUntil(5000, () -> flightId.equals(TestSupport.text(mDetail, R.id.flight_number)));
        mMap = TestSupport.map(mDetail);
        TestSupport.idleUntil(5000, () -> !mMap.getPolygons().isEmpty());
    }

    private int colour(int id) {
        return ((TextView) mDetail.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Reads the status from the zone node and asserts that the user's flight copy agrees, so a
     * cancel or finish must update both.
     */
    private Zone.ZoneStatus stored(AuthUser user, String id) throws Exception {
        Zone.ZoneStatus status = TestSupport.read(Zone.DB_PATH + id).getValue(Zone.class).status;
        assertEquals(status, TestSupport.read(Flight.DB_PATH + user.getUid() + "/" + id).getValue(Flight.class).status);
        return status;
    }

    /**
     * The conflict geometry's WKT is what the detail map draws as an extra polygon.
     */
    private static ZoneMessage message(ZoneMessage.MessageType type, String text, String wkt) {
        ZoneMessage message = new ZoneMessage();
        message.type = type;
        message.text = text;
        message.created = new Date();
        message.conflict = new ZoneMessageConflictType();
        message.conflict.geometry = new GeometryType(wkt);
        return message;
    }

    /**
     * The detail: a planned flight is erased, its end kept; a running one is finished now.
     */
    @Test
    public void detailShowsAFlightAndCancelsOrFinishesIt() throws Exception {
        AuthUser user = TestSupport.signIn("detail-flights@example.com", "detail123", true);
        TestSupport.addDrone(user, "Raven");
        StoredZone planned = zone(user, "ACTIVATED", 120, 180, "Raven");
        StoredZone running = zone(user, "ACTIVATED", -10, 20, "Raven");
        // The end is saved before any change, so the cancel can be checked not to move it.
        Date till = planned.till;
        sync(user, 2);
        open(planned.id);

        assertEquals("Planned", TestSupport.text(mDetail, R.id.flight_status));
        // 48.2 degrees is 48 degrees and 0.2 × 60 = 12 minutes; 16.4 gives 16 degrees and 24
        // minutes.
        assertEquals("48°12'0.0\" N", TestSupport.text(mDetail, R.id.latitude_value));
        assertEquals("16°24'0.0\" E", TestSupport.text(mDetail, R.id.longitude_value));
        TestSupport.idleUntil(5000, () -> "Raven".equals(TestSupport.text(mDetail, R.id.flight_drone_name)));
        assertEquals("Cancel flight", TestSupport.text(mDetail, R.id.flight_cancel));
        Polygon area = mMap.getPolygons().get(0);
        assertEquals(ContextCompat.getColor(mDetail, R.color.zone_approved_fill), area.getFillColor());
        assertEquals(WktConverter.getPoints(planned.wkt), area.getPoints());

        mDetail.findViewById(R.id.flight_cancel).performClick();
        // The cancel is given up to 15000 for the status to read Canceled.
        TestSupport.idleUntil(15000, () -> "Canceled".equals(TestSupport.text(mDetail, R.id.flight_status)));
        StoredZone erased = TestSupport.server().getZone(planned.id);
        assertEquals("ERASED", erased.status);
        // Compared in whole seconds, so differences below a second are ignored.
        assertEquals(till.getTime() / 1000, erased.till.getTime() / 1000);
        assertEquals(mDetail.getString(R.string.flight_detail__cancel_success), ShadowToast.getTextOfLatestToast());
        // Once the flight is erased, the status turns grey and the cancel button goes away.
        assertEquals(ContextCompat.getColor(mDetail, R.color.grey_dark2), colour(R.id.flight_status));
        assertEquals(View.GONE, mDetail.findViewById(R.id.flight_cancel).getVisibility());
        assertEquals(Zone.ZoneStatus.ERASED, stored(user, planned.id));

        // The running flight, with messages as a conflict check leaves them.
        String path = Flight.DB_PATH + user.getUid() + "/" + running.id;
        Flight flight = TestSupport.read(path).getValue(Flight.class);
        // One box around the flight's centre serves as the conflict area for both messages.
        String warning = WebServiceStandIn.boxWkt(48.19, 16.39, 48.21, 16.41);
        flight.addMessage(message(ZoneMessage.MessageType.INFO, "Another drone nearby.", warning));
        flight.addMessage(message(ZoneMessage.MessageType.WARNING, "No-drone zone.", warning));
        // Written back before the detail opens, so the screen shows the flight with its messages
        // from the start.
        FirebaseDatabase.getInstance().getReference().child(path).setValue(flight);
        open(running.id);
        assertEquals("Started", TestSupport.text(mDetail, R.id.flight_started_label));
        assertEquals("Rejected", TestSupport.text(mDetail, R.id.flight_status));
        assertEquals(ContextCompat.getColor(mDetail, R.color.red), colour(R.id.flight_status));
        final RecyclerView log = mDetail.findViewById(R.id.flight_log_list);
        // The log has a row for each message, and the second row is the warning.
        TestSupport.idleUntil(5000, () -> log.getChildCount() == 2);
        assertEquals("No-drone zone.", TestSupport.text(log.getChildAt(1), R.id.flight_log_message));
        // The flight area in warning colours, then the warning message's area.
        int fill = ContextCompat.getColor(mDetail, R.color.zone_warning_fill);
        List<Polygon> polygons = mMap.getPolygons();
        assertEquals(2, polygons.size());
        // With a warning, both polygons use the warning fill: the flight area first and the
        // conflict area second.
        assertEquals(fill, polygons.get(0).getFillColor());
        assertEquals(fill, polygons.get(1).getFillColor());
        assertEquals(WktConverter.getPoints(warning), polygons.get(1).getPoints());

        // A running flight's button reads Finish flying, and pressing it ends the flight now
        // rather than erasing it.
        assertEquals("Finish flying", TestSupport.text(mDetail, R.id.flight_cancel));
        mDetail.findViewById(R.id.flight_cancel).performClick();
        TestSupport.idleUntil(15000, () -> mDetail.findViewById(R.id.flight_cancel).getVisibility() == View.GONE);
        StoredZone finished = TestSupport.server().getZone(running.id);
        assertEquals("FINISHED", finished.status);
        // The end must lie within a minute of now, both on the server and in the database copy.
        assertTrue(Math.abs(finished.till.getTime() - System.currentTimeMillis()) < 60000);
        assertEquals(mDetail.getString(R.string.flight_detail__finish_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Zone.ZoneStatus.FINISHED, stored(user, running.id));
        flight = TestSupport.read(path).getValue(Flight.class);
        assertTrue(Math.abs(flight.till.getTime() - System.currentTimeMillis()) < 60000);

        // A flight without a drone: the progress dialog goes once the flight is shown, and the
        // screen, once gone, follows the flight no more.
        String solo = Flight.DB_PATH + user.getUid() + "/solo";
        FirebaseDatabase.getInstance().getReference().child(solo)
                .setValue(MainActivityTest.zone("solo", Zone.ZoneType.DRONE_ZONE, user.id, -10, 20, 48.3, false));
        open("solo");
        assertFalse(mDetail.mProgressDialog.isShowing());
        mDetailController.pause().stop().destroy();
        // Had the screen still listened, this erase without messages would have turned the status
        // to Canceled.
        FirebaseDatabase.getInstance().getReference().child(solo + "/status").setValue(Zone.ZoneStatus.ERASED);
        TestSupport.settle();
        assertEquals("Approved", TestSupport.text(mDetail, R.id.flight_status));
    }
}
