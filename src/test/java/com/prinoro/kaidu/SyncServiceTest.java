package com.prinoro.kaidu;

import static com.prinoro.kaidu.MainActivityTest.PASSWORD;
import static com.prinoro.kaidu.MainActivityTest.WEST;
import static com.prinoro.kaidu.MainActivityTest.assertColours;
import static com.prinoro.kaidu.MainActivityTest.map;
import static com.prinoro.kaidu.MainActivityTest.polygonAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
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
    @After
    public void signOut() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void mapStartSyncsFuaZonesOntoTheMap() throws Exception {
        TestSupport.signIn("sync-map@example.com", PASSWORD, true);
        final String fua = addZone("FUA", null, 41.00);
        String noDrone = addZone("NO_DRONE_ZONE", null, 41.02);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GoogleMap map = map(activity);
        Intent sync = shadowOf(activity).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        assertEquals(APIClient.TYPE_ALL_FUA, sync.getIntExtra("flags", 0));
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);

        TestSupport.idleUntil(10000, () -> exists(Zone.DB_PATH + fua) && polygonAt(map, 41.00) != null);
        assertColours(activity, R.color.zone_fua_fill, R.color.zone_fua_stroke, polygonAt(map, 41.00));
        TestSupport.settle();
        assertFalse(exists(Zone.DB_PATH + noDrone));
        assertNull(polygonAt(map, 41.02));
    }

    @Test
    public void flagMasksLoadOnlyTheirTypeAndOwnZones() throws Exception {
        final AuthUser user = TestSupport.signIn("sync-flags@example.com", PASSWORD, true);
        String[] types = {"FUA", "NO_DRONE_ZONE", "DRONE_ZONE"};
        int[] flags = {6, 10, 18};
        for (int f = 0; f < flags.length; f++) {
            final String[] ids = new String[types.length];
            for (int t = 0; t < types.length; t++) {
                ids[t] = addZone(types[t], "someone-else", 41.1 + 0.02 * t);
            }
            final int loaded = f;
            sync(flags[f]);
            TestSupport.idleUntil(10000, () -> exists(Zone.DB_PATH + ids[loaded]));
            TestSupport.settle();
            for (int t = 0; t < types.length; t++) {
                assertEquals(flags[f] + " " + types[t], t == f, exists(Zone.DB_PATH + ids[t]));
            }
        }

        // The user's own zones, in any of the four statuses, go to flight/<uid> and zone/<id>.
        Date from = new Date(System.currentTimeMillis() - 600000);
        Date till = new Date(System.currentTimeMillis() + 3600000);
        final String mine = TestSupport.server().addCircleZone("DRONE_ZONE", "PREPARED", user.id, from, till, 41.2, WEST, 200, "Mine").id;
        String others = TestSupport.server().addCircleZone("DRONE_ZONE", "PREPARED", "someone-else", from, till, 41.3, WEST, 200, null).id;
        sync(APIClient.TYPE_MY_ZONES);
        TestSupport.idleUntil(10000, () -> exists(Flight.DB_PATH + user.getUid() + "/" + mine) && exists(Zone.DB_PATH + mine));
        TestSupport.settle();
        assertFalse(exists(Zone.DB_PATH + others));
        int updates = 0;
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
        long now = System.currentTimeMillis();
        return TestSupport.server().addZone(type, "ACTIVATED", userId, new Date(now - 600000), new Date(now + 3600000),
                WebServiceStandIn.boxWkt(south, WEST, south + 0.01, WEST + 0.01), null).id;
    }

    private static void sync(int flags) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SyncService.class).putExtra("flags", flags);
        Robolectric.buildService(SyncService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Whether the database holds a value at the path.
     */
    private static boolean exists(String path) throws Exception {
        final Boolean[] found = new Boolean[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                found[0] = dataSnapshot.exists();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        TestSupport.idleUntil(5000, () -> found[0] != null);
        return found[0];
    }
}
