/*
 * Plans a flight starting from the main screen under Robolectric. pilot signs a user in with
 * drones and last used prefs, and the planning screen is built from the Intent the main screen
 * starts. Its stepper rows are clicked with press, the date and time dialogs are confirmed with
 * ok, and the result is handed back to the main screen. A second test covers a pilot with no
 * drones. Signing out after each test keeps one test's user out of the next.
 */
package com.prinoro.kaidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.network.AuthUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * Planning a flight.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightNewActivityTest {

    /**
     * A pilot with these drones and last used prefs, written where the app writes them.
     */
    private static void pilot(String email, FlightPrefs prefs, String... droneIds) throws Exception {
        AuthUser user = TestSupport.signIn(email, "plan1234", true);
        for (String id : droneIds) {
            TestSupport.addDrone(user, id);
        }
        TestSupport.usePrefs(user, prefs);
    }

    /**
     * Clicks the button inside the given stepper row the given number of times; the same button
     * ids repeat in every row, so the row is looked up first.
     */
    private static void press(Activity activity, int row, int button, int times) {
        for (int i = 0; i < times; i++) {
            activity.findViewById(row).findViewById(button).performClick();
        }
    }

    /**
     * After the confirm, the main looper is idled so the dialog's listener runs; after the date
     * dialog, this opens the time dialog that the test picks up next.
     */
    private static void ok(DialogInterface dialog) {
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void signOut() throws Exception {
        TestSupport.signOut();
    }

    /**
     * The steps stop at their limits: radius 100 to 500, height 10 to 150, time from 1 minute.
     */
    @Test
    public void plansAFlightThatTheMapShows() throws Exception {
        FlightPrefs last = new FlightPrefs();
        last.droneId = "Hawk";
        last.radius = 250;
        last.height = 145;
        last.flightTime = 2;
        // The last prefs select Hawk with radius 250, height 145 and time 2, so the screen starts
        // from these and the stepper checks below count from them.
        pilot("plan-flight@example.com", last, "Falcon", "Hawk");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.change_flight_plan_button).performClick();
        Intent planning = shadowOf(main).getNextStartedActivity();
        FlightNewActivity plan = Robolectric.buildActivity(FlightNewActivity.class, planning).setup().get();
        final Spinner drones = plan.findViewById(R.id.drone_list);
        TestSupport.idleUntil(5000, () -> drones.getCount() == 2);
        // The spinner selects the last used Hawk rather than Falcon, the first one listed.
        assertEquals("Hawk", ((Drone) drones.getSelectedItem()).id);
        assertEquals(View.GONE, plan.findViewById(R.id.add_drone).getVisibility());

        // Radius moves in steps of 100: 250 plus two gives 450, two more stop at 500 instead of
        // 650, and five minus from 500 give 400, 300, 200, 100 and then stay at 100.
        press(plan, R.id.radius, R.id.param_plus, 2);
        assertEquals("450 meters", TestSupport.text(plan.findViewById(R.id.radius), R.id.param_value));
        press(plan, R.id.radius, R.id.param_plus, 2);
        assertEquals("500 meters", TestSupport.text(plan.findViewById(R.id.radius), R.id.param_value));
        press(plan, R.id.radius, R.id.param_minus, 5);
        assertEquals("100 meters", TestSupport.text(plan.findViewById(R.id.radius), R.id.param_value));
        // Height 145 plus two stops at 150, and fifteen minus end at the lower limit of 10 seen in
        // the result.
        press(plan, R.id.height, R.id.param_plus, 2);
        assertEquals("150 meters", TestSupport.text(plan.findViewById(R.id.height), R.id.param_value));
        press(plan, R.id.height, R.id.param_minus, 15);
        // Time 2 minus two stops at 1 minute, and plus one brings it back to 2.
        press(plan, R.id.time, R.id.param_minus, 2);
        assertEquals("1 minute", TestSupport.text(plan.findViewById(R.id.time), R.id.param_value));
        press(plan, R.id.time, R.id.param_plus, 1);
        // Tomorrow at 10:30, so the start lies in the future and the main screen shows a Starts at
        // line.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        plan.findViewById(R.id.date_time_picker).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        ok(date);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        ok(time);

        plan.findViewById(R.id.ok_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());
        Intent result = shadowOf(plan).getResultIntent();
        FlightPrefs prefs = result.getParcelableExtra(FlightNewActivity.EXTRA_FLIGHT_PREFS);
        assertEquals("Hawk", prefs.droneId);
        assertEquals(100, prefs.radius);
        assertEquals(10, prefs.height);
        assertEquals(2, prefs.flightTime);
        Calendar from = Calendar.getInstance();
        from.setTime(prefs.from);
        assertEquals(start.get(Calendar.DAY_OF_YEAR), from.get(Calendar.DAY_OF_YEAR));
        assertEquals(10 * 60 + 30, from.get(Calendar.HOUR_OF_DAY) * 60 + from.get(Calendar.MINUTE));

        // The result is handed back to the main screen as the answer to the planning Intent, and
        // the main screen then shows short units such as 100 m and 2 min.
        shadowOf(main).receiveResult(planning, Activity.RESULT_OK, result);
        assertEquals("100 m", TestSupport.text(main, R.id.flight_radius));
        assertEquals("10 m", TestSupport.text(main, R.id.flight_height));
        assertEquals("2 min", TestSupport.text(main, R.id.flight_time));
        TextView future = main.findViewById(R.id.flight_from_date);
        assertEquals(View.VISIBLE, future.getVisibility());
        assertTrue(future.getText().toString().startsWith("Starts at "));
        // The drone name arrives asynchronously, so it is awaited rather than asserted at once.
        TestSupport.idleUntil(5000, () -> "Hawk".equals(TestSupport.text(main, R.id.flight_drone_name)));
    }

    @Test
    public void withoutADroneOffersToAddOne() throws Exception {
        pilot("plan-nodrone@example.com", new FlightPrefs());
        ActivityController<FlightNewActivity> controller = Robolectric.buildActivity(FlightNewActivity.class).setup();
        final FlightNewActivity plan = controller.get();
        // With no drones the add button appears, the spinner is hidden and OK stays disabled.
        TestSupport.idleUntil(5000, () -> plan.findViewById(R.id.add_drone).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plan.findViewById(R.id.drone_list).getVisibility());
        assertFalse(plan.findViewById(R.id.ok_button).isEnabled());
        plan.findViewById(R.id.add_drone).performClick();
        assertEquals(DroneAddActivity.class.getName(), shadowOf(plan).getNextStartedActivity().getComponent().getClassName());

        // Once the screen is gone, it lists no more drones.
        controller.pause().stop().destroy();
        // A drone added after destroy must not reach the spinner, whose adapter stays at zero.
        TestSupport.addDrone(AuthUser.getInstance(), "Late");
        TestSupport.settle();
        assertEquals(0, ((Spinner) plan.findViewById(R.id.drone_list)).getAdapter().getCount());
    }
}
