/*
 * Drives SyncService and checks what it writes to the database and draws on the map. The first
 * test lets MainActivity request a sync, runs the service itself with those flags, and waits for
 * the FUA zone in both places. The second test runs one flag mask per zone type and asserts that
 * only the matching type is stored. It then checks that the user's own zones land under both the
 * flight and zone paths, another user's zone does not, and a single current-flight update is
 * broadcast.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.server.WebServiceStandIn;
import com.prinoro.kaidu.services.SyncService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    private static final String PASSWORD = "sync2fly";

    @After
    public void signOut() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void mapStartSyncsFuaZonesOntoTheMap() throws Exception {
        TestSupport.signIn("sync-map@example.com", PASSWORD, true);
        final String fua = addZone("FUA", null, 41.00);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = TestSupport.map(activity);
        // Robolectric only records the started service; TestSupport.sync below actually runs it
        // with the same flags.
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(APIClient.TYPE_ALL_FUA, sync.getIntExtra("flags", 0));
        TestSupport.sync(APIClient.TYPE_ALL_FUA);

        TestSupport.idleUntil(10000, () -> TestSupport.read(Zone.DB_PATH + fua).exists() && TestSupport.polygonAt(map, 41.00) != null);
        TestSupport.assertColours(activity, R.color.zone_fua_fill, R.color.zone_fua_stroke, TestSupport.polygonAt(map, 41.00));
    }

    @Test
    public void flagMasksLoadOnlyTheirTypeAndOwnZones() throws Exception {
        final AuthUser user = TestSupport.signIn("sync-flags@example.com", PASSWORD, true);
        String[] types = {"FUA", "NO_DRONE_ZONE", "DRONE_ZONE"};
        int[] flags = {6, 10, 18};
        for (int f = 0; f < flags.length; f++) {
            final String[] ids = new String[types.length];
            for (int t = 0; t < types.length; t++) {
                // New zones are added each round, at latitudes 41.1, 41.12 and 41.14, so zones
                // from earlier rounds cannot satisfy this round's checks.
                ids[t] = addZone(types[t], "someone-else", 41.1 + 0.02 * t);
            }
            final int loaded = f;
            TestSupport.sync(flags[f]);
            // Only the zone of the mask's own type is awaited; settle then gives any wrongly
            // loaded zone time to appear before the check.
            TestSupport.idleUntil(10000, () -> TestSupport.read(Zone.DB_PATH + ids[loaded]).exists());
            TestSupport.settle();
            for (int t = 0; t < types.length; t++) {
                // The message reads like "6 FUA"; a zone must exist exactly when its type index
                // equals the mask index.
                assertEquals(flags[f] + " " + types[t], t == f, TestSupport.read(Zone.DB_PATH + ids[t]).exists());
            }
        }

        // The user's own zones, in any of the four statuses, go to flight/<uid> and zone/<id>.
        Date from = new Date(System.currentTimeMillis() - 600000);
        Date till = new Date(System.currentTimeMillis() + 3600000);
        final String mine = TestSupport.server().addCircleZone("DRONE_ZONE", "PREPARED", user.id, from, till, 41.2, TestSupport.WEST, 200, "Mine").id;
        String others = TestSupport.server().addCircleZone("DRONE_ZONE", "PREPARED", "someone-else", from, till, 41.3, TestSupport.WEST, 200, null).id;
        TestSupport.sync(APIClient.TYPE_MY_ZONES);
        TestSupport.idleUntil(10000, () -> TestSupport.read(Flight.DB_PATH + user.getUid() + "/" + mine).exists()
                && TestSupport.read(Zone.DB_PATH + mine).exists());
        TestSupport.settle();
        assertFalse(TestSupport.read(Zone.DB_PATH + others).exists());
        int updates = 0;
        // The application's shadow keeps every broadcast of this test, including those from the
        // earlier mask syncs, so the count of one covers them too.
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (ABaseAuthActivity.BROADCAST_UPDATE_CURRENT_FLIGHT.equals(broadcast.getAction())) {
                assertFalse(broadcast.hasExtra("type"));
                updates++;
            }
        }
        assertEquals(1, updates);
    }

    /**
     * An ACTIVATED zone on the web service, a box with its south-west corner at (south, WEST).
     */
    private static String addZone(String type, String userId, double south) throws Exception {
        // Builds a box from (south, WEST) to (south + 0.01, WEST + 0.01), active from ten minutes
        // ago to an hour ahead. For example, south 41.00 gives the (41.00, 19.5) corner that
        // polygonAt looks for.
        long now = System.currentTimeMillis();
        return TestSupport.server().addZone(type, "ACTIVATED", userId, new Date(now - 600000), new Date(now + 3600000),
                WebServiceStandIn.boxWkt(south, TestSupport.WEST, south + 0.01, TestSupport.WEST + 0.01), null).id;
    }
}
