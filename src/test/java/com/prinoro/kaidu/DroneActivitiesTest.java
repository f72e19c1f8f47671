/*
 * Drives the drone screens under Robolectric against the Firebase database and the sign-in server
 * that TestSupport provides. It covers the list of a user's drones, the add form with its local
 * checks and server refusals, and the detail screen with its flights link and removal. Each test
 * signs a user in and puts drones in place, either straight into the database through store or
 * through the add form. It then inspects the screens, the database, or the server's copy of the
 * user. store writes only the drone node, while the form and the remove button also change the
 * user's droneIds.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.network.AuthUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DroneActivitiesTest {

    /**
     * Runs after every test, even one whose assertion failed, so the next test never starts with a
     * user already signed in.
     */
    @After
    public void signOut() throws Exception {
        TestSupport.signOut();
    }

    @Test
    public void theListShowsTheUsersDronesOldestFirst() throws Exception {
        // Two drones for this user, created at 2000 s and 1000 s, and one under another uid; the
        // list must show only the first two and must put Phantom 4 (1000 s) ahead of Anafi (2000
        // s).
        AuthUser user = TestSupport.signIn("drones-list@example.com", "secret1", true);
        store(user.getUid(), drone("Parrot", "Anafi", "AN-1", "SK-002", 2000));
        store(user.getUid(), drone("DJI", "Phantom 4", "P4", "SK-001", 1000));
        store("someone-else", drone("DJI", "Mini", "M1", "SK-999", 500));

        ActivityController<DronesActivity> controller = Robolectric.buildActivity(DronesActivity.class).setup();
        final DronesActivity drones = controller.get();
        final RecyclerView list = (RecyclerView) drones.findViewById(R.id.drone_list);
        // Each check measures and lays out the list at 480 by 800, because a RecyclerView only
        // turns adapter items into child views during layout; the wait ends once both rows exist.
        TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
                return list.getChildCount() == 2;
            }
        });
        // A row's texts are its product and its registration number, each followed by a newline.
        assertEquals("Phantom 4\nSK-001\n", TestSupport.texts(list.getChildAt(0)));
        assertEquals("Anafi\nSK-002\n", TestSupport.texts(list.getChildAt(1)));

        // The second row is Anafi, and its click passes the product as the drone key.
        list.getChildAt(1).performClick();
        Intent detail = shadowOf(drones).getNextStartedActivity();
        assertEquals(DroneDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Anafi", detail.getStringExtra(DroneDetailActivity.EXTRA_DRONE_KEY));
        drones.findViewById(R.id.fab_add).performClick();
        assertEquals(DroneAddActivity.class.getName(), shadowOf(drones).getNextStartedActivity().getComponent().getClassName());

        // Once the screen is gone, its list follows the drones no more.
        controller.pause().stop().destroy();
        // Written after destroy; if the list still listened, its adapter would grow to three
        // items.
        store(user.getUid(), drone("Wingtra", "Heron 300", "H3", "SK-005", 3000));
        TestSupport.settle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void addingDronesNeedsAProductAndTheServersConsent() throws Exception {
        String email = "drones-add@example.com";
        AuthUser user = TestSupport.signIn(email, "secret1", true);

        // An empty product is caught on the form itself: the field shows Required, nothing reaches
        // the user's drone ids and the form stays open.
        DroneAddActivity form = fill("DJI", "", "P4", "SK-001");
        assertEquals("Required", ((EditText) form.findViewById(R.id.product)).getError().toString());
        assertTrue(user.droneIds.isEmpty());
        assertFalse(form.isFinishing());
        // The product is the drone's database key, which can't hold a slash.
        form = fill("DJI", "Phantom 4/Pro", "P4", "SK-001");
        assertEquals(form.getString(R.string.new_drone__product_invalid), ((EditText) form.findViewById(R.id.product)).getError().toString());
        // Settling lets any write the click might have started land before checking that the list
        // is still empty.
        TestSupport.settle();
        assertTrue(user.droneIds.isEmpty());
        assertFalse(form.isFinishing());

        // Each valid add is awaited until its form finishes, so the second form is only built
        // after the first add is done.
        TestSupport.awaitFinishing(fill("DJI", "Phantom 4", "P4", "SK-001"));
        TestSupport.awaitFinishing(fill("Parrot", "Anafi", "AN-1", "SK-002"));
        // The server and the user's database node both keep the ids in the order they were added.
        assertEquals(Arrays.asList("Phantom 4", "Anafi"), TestSupport.server().getUser(email).droneIds);
        List<String> ids = new ArrayList<>();
        for (DataSnapshot id : TestSupport.read(AuthUser.DB_PATH + user.getUid() + "/droneIds").getChildren()) {
            ids.add(id.getValue(String.class));
        }
        assertEquals(Arrays.asList("Phantom 4", "Anafi"), ids);
        // The drone node is keyed by product, so Anafi's other fields are read back from
        // uid/Anafi.
        Drone anafi = TestSupport.read(Drone.DB_PATH + user.getUid() + "/Anafi").getValue(Drone.class);
        assertEquals("Parrot AN-1 SK-002", anafi.manufacturer + " " + anafi.modelNumber + " " + anafi.registrationNumber);
    }

    @Test
    public void aDroneTheServerRefusesShowsItsMessageAndIsNotStored() throws Exception {
        String email = "drones-refused@example.com";
        AuthUser user = TestSupport.signIn(email, "secret1", true);
        // 33 characters, three over the 30-character limit that the refusal message names.
        String product = "Phantom 4 Pro Obsidian Edition V2";

        DroneAddActivity form = fill("DJI", product, "P4P", "SK-003");
        // The refusal shows as an alert quoting the rejected id; the form stays open, and neither
        // the drone node nor the server's list gets the drone.
        assertTrue(TestSupport.alertMessage(null).contains("at most 30 characters long: " + product));
        assertFalse(form.isFinishing());
        assertFalse(TestSupport.read(Drone.DB_PATH + user.getUid() + "/" + product).exists());
        assertTrue(TestSupport.server().getUser(email).droneIds.isEmpty());

        // The refused id goes out no more with the next drone.
        TestSupport.awaitFinishing(fill("DJI", "Mini 3", "M3", "SK-004"));
        assertEquals(Arrays.asList("Mini 3"), TestSupport.server().getUser(email).droneIds);

        // A refused drone named as one the user already has leaves that one in place.
        store(user.getUid(), drone("DJI", product, "P4P", "SK-003", 1000));
        // Waits until the signed-in user has picked up the drone written straight to the database,
        // so the form meets an existing drone of that name.
        TestSupport.idleUntil(5000, () -> user.getDrone(product) != null);
        // The first refusal's dialog is kept so that the next check can tell the new refusal's
        // alert apart from it.
        Dialog refusal = ShadowDialog.getLatestDialog();
        fill("DJI", product, "P4P-2", "SK-007");
        assertTrue(TestSupport.alertMessage(refusal).contains("at most 30 characters long: " + product));
        // The stored drone still has model P4P, not the refused form's P4P-2.
        assertEquals("P4P", TestSupport.read(Drone.DB_PATH + user.getUid() + "/" + product).getValue(Drone.class).modelNumber);
    }

    @Test
    public void aRemovalTheServerRefusesKeepsTheDroneInTheList() throws Exception {
        String email = "drones-remove-refused@example.com";
        String refused = "Phantom 4 Pro Obsidian Edition V2";
        // The server's user is edited under the server object's lock before sign-in, so the user
        // starts with a 33-character id next to Anafi.
        synchronized (TestSupport.server()) {
            TestSupport.user(email, "secret1").droneIds = new ArrayList<>(Arrays.asList(refused, "Anafi"));
        }
        AuthUser user = TestSupport.signIn(email, "secret1", true);
        store(user.getUid(), drone("Parrot", "Anafi", "AN-1", "SK-002", 2000));

        // The refusal names the long id still in the user's list, not Anafi, and user.droneIds
        // keeps both entries in their order.
        detail("Anafi").findViewById(R.id.drone_remove).performClick();
        assertTrue(TestSupport.alertMessage(null).contains("at most 30 characters long: " + refused));
        assertEquals(Arrays.asList(refused, "Anafi"), user.droneIds);
    }

    @Test
    public void aRemovedDroneStaysRemovedWhenTheUsersNodeChanges() throws Exception {
        String email = "drones-removed@example.com";
        synchronized (TestSupport.server()) {
            // The server already lists Phantom 4 and Heron 300, but only Heron 300 gets a drone
            // node.
            TestSupport.user(email, "secret1").droneIds = new ArrayList<>(Arrays.asList("Phantom 4", "Heron 300"));
        }
        AuthUser user = TestSupport.signIn(email, "secret1", true);
        store(user.getUid(), drone("Wingtra", "Heron 300", "H3", "SK-005", 1000));

        DroneDetailActivity detail = detail("Heron 300");
        // The removal is awaited until the detail finishes, before the prefs write changes the
        // user's node.
        detail.findViewById(R.id.drone_remove).performClick();
        TestSupport.awaitFinishing(detail);
        // A flight start writes the last used prefs to the user's node.
        FlightPrefs prefs = new FlightPrefs();
        prefs.droneId = "Phantom 4";
        TestSupport.usePrefs(user, prefs);
        // After the node has changed, the next add must leave the server with Phantom 4 and
        // Osprey, without the removed Heron 300.
        TestSupport.awaitFinishing(fill("DJI", "Osprey", "OS", "SK-006"));
        assertEquals(Arrays.asList("Phantom 4", "Osprey"), TestSupport.server().getUser(email).droneIds);
    }

    @Test
    public void theDetailShowsTheDroneItsFlightsAndRemovesIt() throws Exception {
        String email = "drones-detail@example.com";
        synchronized (TestSupport.server()) {
            TestSupport.user(email, "secret1").droneIds = new ArrayList<>(Arrays.asList("Phantom 4", "Anafi"));
        }
        AuthUser user = TestSupport.signIn(email, "secret1", true);
        store(user.getUid(), drone("DJI", "Phantom 4", "P4", "SK-001", 1000));
        store(user.getUid(), drone("Parrot", "Anafi", "AN-1", "SK-002", 2000));

        DroneDetailActivity detail = detail("Anafi");
        // Manufacturer, model and registration are each checked on their own, with the whole shown
        // text as the failure message.
        String shown = TestSupport.texts(detail.findViewById(R.id.drone_description_container));
        for (String value : new String[]{"Parrot", "AN-1", "SK-002"}) {
            assertTrue(shown, shown.contains(value));
        }

        detail.findViewById(R.id.flight_list_link).performClick();
        Intent flights = shadowOf(detail).getNextStartedActivity();
        assertEquals(FlightsActivity.class.getName(), flights.getComponent().getClassName());
        assertEquals("Anafi", flights.getStringExtra(FlightsActivity.EXTRA_DRONE_KEY));

        // Removal deletes only Anafi's node and its id; Phantom 4 stays in the server list and in
        // the database.
        detail.findViewById(R.id.drone_remove).performClick();
        TestSupport.awaitFinishing(detail);
        assertEquals(Arrays.asList("Phantom 4"), TestSupport.server().getUser(email).droneIds);
        assertFalse(TestSupport.read(Drone.DB_PATH + user.getUid() + "/Anafi").exists());
        assertTrue(TestSupport.read(Drone.DB_PATH + user.getUid() + "/Phantom 4").exists());

        // Before the drone has come, its actions do nothing.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), DroneDetailActivity.class)
                .putExtra(DroneDetailActivity.EXTRA_DRONE_KEY, "Not yet");
        // No drone is stored under this key, so the screen never gets one and both clicks are
        // ignored; the user's list still holds just Phantom 4.
        DroneDetailActivity waiting = Robolectric.buildActivity(DroneDetailActivity.class, unknown).setup().get();
        waiting.findViewById(R.id.flight_list_link).performClick();
        waiting.findViewById(R.id.drone_remove).performClick();
        assertEquals(null, shadowOf(waiting).getNextStartedActivity());
        assertEquals(Arrays.asList("Phantom 4"), user.droneIds);

        // Once the screen is gone, it follows the drone no more.
        ActivityController<DroneDetailActivity> gone = Robolectric.buildActivity(DroneDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DroneDetailActivity.class)
                        .putExtra(DroneDetailActivity.EXTRA_DRONE_KEY, "Phantom 4")).setup();
        // Settling before destroy lets Phantom 4 arrive, so the flights link still works
        // afterwards.
        TestSupport.settle();
        gone.pause().stop().destroy();
        // The id is changed after destroy; had the screen still listened, the link's extra would
        // carry Phantom 4 Pro.
        FirebaseDatabase.getInstance().getReference().child(Drone.DB_PATH + user.getUid() + "/Phantom 4/id").setValue("Phantom 4 Pro");
        TestSupport.settle();
        gone.get().findViewById(R.id.flight_list_link).performClick();
        assertEquals("Phantom 4", shadowOf(gone.get()).getNextStartedActivity().getStringExtra(FlightsActivity.EXTRA_DRONE_KEY));
    }

    /**
     * created is in seconds and becomes milliseconds for the Date: 2000 gives Date(2000000). The
     * id is the product, so product, database key and id stay equal.
     */
    private static Drone drone(String manufacturer, String product, String model, String registration, long created) {
        Drone drone = new Drone();
        drone.id = product;
        drone.manufacturer = manufacturer;
        drone.product = product;
        drone.modelNumber = model;
        drone.registrationNumber = registration;
        drone.created = new Date(created * 1000);
        return drone;
    }

    private static void store(String uid, Drone drone) {
        // Writes the drone node directly, keyed by uid and then by id, so the user's droneIds are
        // left as they were.
        FirebaseDatabase.getInstance().getReference().child(Drone.DB_NODE_NAME).child(uid).child(drone.id).setValue(drone);
    }

    /**
     * The detail of the user's drone with this key, once it shows the drone.
     */
    private static DroneDetailActivity detail(final String key) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DroneDetailActivity.class)
                .putExtra(DroneDetailActivity.EXTRA_DRONE_KEY, key);
        // Returns only after the description includes the key, which is the drone's product here,
        // so callers can click its buttons knowing the drone has loaded.
        final DroneDetailActivity detail = Robolectric.buildActivity(DroneDetailActivity.class, intent).setup().get();
        TestSupport.idleUntil(5000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestSupport.texts(detail.findViewById(R.id.drone_description_container)).contains(key);
            }
        });
        return detail;
    }

    private static DroneAddActivity fill(String manufacturer, String product, String model, String registration) {
        // A fresh form on each call; the click's effects are not awaited, so callers check the
        // field errors at once or wait for the form to finish.
        DroneAddActivity form = Robolectric.buildActivity(DroneAddActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.manufacturer)).setText(manufacturer);
        ((EditText) form.findViewById(R.id.product)).setText(product);
        ((EditText) form.findViewById(R.id.model_number)).setText(model);
        ((EditText) form.findViewById(R.id.registration_number)).setText(registration);
        form.findViewById(R.id.add_drone).performClick();
        return form;
    }
}
