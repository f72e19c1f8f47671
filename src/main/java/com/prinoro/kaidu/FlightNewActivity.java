/*
 * Lets the signed-in user set up a new flight: pick a drone, adjust radius, height and duration
 * with plus and minus buttons, choose a start date and time, and return the result on OK. onCreate
 * seeds the values map from the user's last used flight prefs. The init method wires each
 * adjustable row to read and write that map. A live Firebase query fills the drone spinner and,
 * through setActive, enables OK only while drones exist. The OK handler copies the map, the
 * spinner selection and any picked date into the prefs object and returns it as the activity
 * result.
 */
package com.prinoro.kaidu;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.FlightPrefs;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Handles clicks for the date row and the OK, cancel and add-drone buttons itself. Each plus/minus
 * button gets its own anonymous listener built in init.
 */
public class FlightNewActivity extends ABaseAuthActivity implements View.OnClickListener {

    public static final String EXTRA_FLIGHT_PREFS = "flight_prefs";
    /**
     * Upper bound in the unit shown on screen. The height plus button clamps to it: 140 plus 10 is
     * not below 150, so the value becomes 150.
     */
    public static final int MAX_HEIGHT = 150;
    /**
     * Upper bound for the radius plus button. 400 plus 100 is not below 500, so the value becomes
     * 500, and so does any value already at 500.
     */
    public static final int MAX_RADIUS = 500;
    public static final int HEIGHT_STEP = 10;
    private static final String TIME_KEY = "time";
    private static final String RADIUS_KEY = "radius";
    private static final String HEIGHT_KEY = "height";
    /**
     * Step for radius changes. The minus button also uses it as the floor, so radius never drops
     * below 100 there.
     */
    public static final int RADIUS_STEP = 100;
    /**
     * Step for the minus button on the time row. The plus button adds a fixed 1 rather than this
     * constant.
     */
    public static final int MINUTES_STEP = 1;


    /**
     * The same object as the user's last used prefs, not a copy. It is filled in only when OK is
     * pressed.
     */
    private FlightPrefs mCurrentFlightPrefs;

    /**
     * Chooses between the meter and feet plural sets in the plus/minus handlers. The first text
     * set in init always uses meters.
     */
    private boolean metricMeasurements = true;
    /**
     * Working values for the three rows, keyed by the *_KEY constants. The click handlers read and
     * write only this map, and OK copies it into the prefs.
     */
    private HashMap<String, Integer> values = new HashMap<>();
    /**
     * Collects the view ids of the radius and height row containers.
     */
    private ArrayList<Integer> valuesToConvert = new ArrayList<>();
    /**
     * Null until the date and time dialogs both finish. While null, the date row shows the current
     * moment and OK keeps the prefs' existing start.
     */
    private Date flightDate = null;
    private Spinner mDronesList = null;
    private DronesAdapter mDronesAdapter = null;
    /**
     * Shared by reference with the adapter through setItems, so adding to or removing from this
     * list changes what the spinner shows.
     */
    private ArrayList<Drone> mDrones = new ArrayList<>();
    /**
     * Starts false, so a first setActive(false) changes nothing and the layout's own visibility
     * applies until a drone arrives.
     */
    private boolean mIsActive = false;
    private Query mDronesQuery;
    private ChildEventListener mDronesListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reports this lifecycle point to the Firebase Performance app start trace before the
        // superclass runs.
        AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.FlightNewActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_flight);

        mDronesList = (Spinner) findViewById(R.id.drone_list);
            // Must run before the values map is filled and before the drone listener compares ids
            // against droneId.
            mCurrentFlightPrefs = mAuthUser.lastUsedFlightPrefs;
        values.put(RADIUS_KEY, mCurrentFlightPrefs.radius);
        values.put(HEIGHT_KEY, mCurrentFlightPrefs.height);
        values.put(TIME_KEY, mCurrentFlightPrefs.flightTime);

        mDronesAdapter = new DronesAdapter();
        mDronesList.setAdapter(mDronesAdapter);

        // RADIUS
        View v = findViewById(R.id.radius);
        init(v, InitRow.RADIUS);
        // HEIGHT
        v = findViewById(R.id.height);
        init(v, InitRow.HEIGHT);
        // TIME
        v = findViewById(R.id.time);
        init(v, InitRow.TIME);

        //DATE
        LinearLayout dateTime = (LinearLayout) findViewById(R.id.date_time_picker);
        // The whole date/time row opens the picker. Its first child shows the date and its second
        // the time, and refreshDate relies on the same order.
        dateTime.setOnClickListener(this);
        TextView date = (TextView) dateTime.getChildAt(0);
        date.setText(DateFormat.getDateInstance(DateFormat.SHORT)
                .format(flightDate == null ? new Date() : flightDate));
        TextView time = (TextView) dateTime.getChildAt(1);
        time.setText(DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(flightDate == null ? new Date() : flightDate));


        findViewById(R.id.ok_button).setOnClickListener(this);

        findViewById(R.id.cancel_button).setOnClickListener(this);

        findViewById(R.id.add_drone).setOnClickListener(this);

        // Listens to the user's drones under Drone.DB_PATH plus the uid, keeping only children
        // whose "deleted" field equals false.
        mDronesQuery = FirebaseDatabase.getInstance().getReference().child(Drone.DB_PATH + mAuthUser.getUid())
                .orderByChild("deleted").equalTo(false);
        // The listener is kept so onDestroy can detach it. Firebase calls onChildAdded once for
        // each drone already present and again for each one added later.
        mDronesListener = mDronesQuery.addChildEventListener(new ChildEventListener() {
                    @Override
                    public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                        Drone drone = dataSnapshot.getValue(Drone.class);
                        if (drone != null) {
                            mDrones.add(drone);
                            mDronesAdapter.setItems(mDrones);
                            mDronesAdapter.notifyDataSetChanged();
                            // Restores the drone used last time. setSelection uses the drone's
                            // position in mDrones, which matches the adapter's position because
                            // both share the list.
                            if (drone.id.equals(mCurrentFlightPrefs.droneId))
                                mDronesList.setSelection(mDrones.indexOf(drone));
                            // The first drone added switches the screen to active.
                            setActive(!mDronesAdapter.isEmpty());
                        }

                    }


                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                        Drone drone = dataSnapshot.getValue(Drone.class);
                        if (drone != null) {
                            // The snapshot is deserialized into a new object, so List.remove finds
                            // it only through Drone's equals.
                            mDrones.remove(drone);
                            mDronesAdapter.setItems(mDrones);
                            mDronesAdapter.notifyDataSetChanged();
                            // Removing the last drone hides the spinner, shows add-drone again and
                            // dims OK.
                            setActive(!mDronesAdapter.isEmpty());
                        }
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the drone listener that onCreate attached.
        mDronesQuery.removeEventListener(mDronesListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.flight_new, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.date_time_picker:
                // c holds the current moment. It seeds both dialogs and then receives the chosen
                // values.
                final Calendar c = Calendar.getInstance();
                final int year = c.get(Calendar.YEAR);
                final int month = c.get(Calendar.MONTH);
                final int day = c.get(Calendar.DAY_OF_MONTH);
                final int hour = c.get(Calendar.HOUR_OF_DAY);
                final int minute = c.get(Calendar.MINUTE);

                // Opens at today's date. Picking a date chains straight into a time dialog, and
                // flightDate changes only after both are confirmed.
                DatePickerDialog d = new DatePickerDialog(this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, final int year, final int month,
                                                  final int dayOfMonth) {

                                // The time dialog opens at the hour and minute read when the row
                                // was clicked and uses the device's 12/24-hour setting.
                                new TimePickerDialog(view.getContext(),
                                        new TimePickerDialog.OnTimeSetListener() {
                                            @Override
                                            public void onTimeSet(TimePicker view, int hourOfDay,
                                                                  int minute) {
                                                // The year, month and day here are the picked
                                                // values, which shadow the outer ones. The month is
                                                // zero-based as in Calendar, so March 5 at 14:30
                                                // arrives as (2, 5, 14, 30) plus the year.
                                                c.set(year, month, dayOfMonth, hourOfDay, minute);
                                                flightDate = c.getTime();
                                                refreshDate();

                                            }
                                        },
                                        hour,
                                        minute,
                                        android.text.format.DateFormat.is24HourFormat(view.getContext())).show();
                            }
                        },
                        year,
                        month,
                        day);
                d.show();
                break;
            case R.id.ok_button:
                // The button is enabled only while the adapter holds drones, so a selection exists
                // when this runs.
                Drone selectedDrone = (Drone) mDronesList.getSelectedItem();
                mCurrentFlightPrefs.droneId = selectedDrone.id;
                // The map values are unboxed here into the prefs' fields.
                mCurrentFlightPrefs.radius = values.get(RADIUS_KEY);
                mCurrentFlightPrefs.flightTime = values.get(TIME_KEY);
                mCurrentFlightPrefs.height = values.get(HEIGHT_KEY);
                // A picked date replaces the start; without one the start stays as it was.
                if (flightDate != null) {
                    mCurrentFlightPrefs.from = flightDate;
                }
                Intent res = new Intent();
                // The result carries the same object as mAuthUser.lastUsedFlightPrefs.
                res.putExtra(EXTRA_FLIGHT_PREFS, mCurrentFlightPrefs);
                setResult(RESULT_OK, res);
                finish();
                break;

            case R.id.cancel_button:
                finish();
                break;

            case R.id.add_drone:
                // A drone saved on that screen that matches the query reaches this screen through
                // the child listener.
                startActivity(DroneAddActivity.startIntent(this));
                break;
        }
    }

    /**
     * Selects which of the three adjustable rows init sets up.
     */
    private enum InitRow {RADIUS, HEIGHT, TIME}

    /**
     * Each row container is expected to hold views with the param_* ids. The label, icon, starting
     * text and plus/minus handlers depend on the row kind, and all handlers read and write the
     * values map.
     */
    private void init(final View container, InitRow initRow) {
        TextView paramLabel = (TextView) container.findViewById(R.id.param_label);
        ImageView paramIcon = (ImageView) container.findViewById(R.id.param_icon);
        final TextView paramValue = (TextView) container.findViewById(R.id.param_value);
        ImageView paramPlus = (ImageView) container.findViewById(R.id.param_plus);
        ImageView paramMinus = (ImageView) container.findViewById(R.id.param_minus);
        switch (initRow) {
            case RADIUS:
                paramLabel.setText(R.string.new_flight__radius_label);
                paramIcon.setImageResource(R.drawable.ic_radius);
                // The value is passed twice: once to pick the plural form and once as the format
                // argument.
                final int value = values.get(RADIUS_KEY);
                paramValue.setText(getResources().getQuantityString(
                        R.plurals.measurements_meters,
                        value,
                        value));
                // The value view's tag holds the map key for its row.
                paramValue.setTag(RADIUS_KEY);  // FIXME kind of primitive convertation?
                valuesToConvert.add(container.getId());

                paramPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The unit is chosen on each click, so the text follows metricMeasurements
                        // at that moment, while the stored number stays the same.
                        int stringResource = metricMeasurements ?
                                R.plurals.measurements_meters :
                                R.plurals.measurements_feet;

                        int value = values.get(RADIUS_KEY);
                        // Adds a step but clamps at MAX_RADIUS: 300 becomes 400, and 450 would
                        // become 500.
                        if ((value + RADIUS_STEP) < MAX_RADIUS) {
                            value += RADIUS_STEP;
                        } else {
                            value = MAX_RADIUS;
                        }

                        values.put(RADIUS_KEY, value);
                        TextView paramValue =
                                (TextView) container.findViewById(R.id.param_value);
                        paramValue
                                .setText(getResources().getQuantityString(stringResource, value, value));
                    }
                });
                paramMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get state
                        int stringResource = metricMeasurements ?
                                R.plurals.measurements_meters :
                                R.plurals.measurements_feet;
                        int value = values.get(RADIUS_KEY);
                        // Floors at one step: 300 becomes 200, but 200 becomes 100, because 100 is
                        // not greater than 100.
                        if ((value - RADIUS_STEP) > RADIUS_STEP) {
                            value -= RADIUS_STEP;
                        } else {
                            value = RADIUS_STEP;
                        }

                        values.put(RADIUS_KEY, value);
                        TextView paramValue =
                                (TextView) container.findViewById(R.id.param_value);
                        paramValue
                                .setText(getResources().getQuantityString(stringResource, value, value));
                    }
                });
                break;

            case HEIGHT:
                paramLabel.setText(R.string.new_flight__height_label);
                paramIcon.setImageResource(R.drawable.ic_height);

                int height = values.get(HEIGHT_KEY);
                paramValue.setText(getResources().getQuantityString(R.plurals.measurements_meters,
                        height,
                        height));
                valuesToConvert.add(container.getId());
                paramValue.setTag(HEIGHT_KEY);

                paramPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int stringResource = metricMeasurements ?
                                R.plurals.measurements_meters :
                                R.plurals.measurements_feet;
                        int value = values.get(HEIGHT_KEY);

                        // Same clamp as radius with a step of 10: 130 becomes 140, and 145 would
                        // become 150.
                        if ((value + HEIGHT_STEP) < MAX_HEIGHT) {
                            value += HEIGHT_STEP;
                        } else {
                            value = MAX_HEIGHT;
                        }

                        values.put(HEIGHT_KEY, value);
                        TextView paramValue =
                                (TextView) container.findViewById(R.id.param_value);
                        paramValue
                                .setText(getResources().getQuantityString(stringResource, value, value));

                    }
                });

                paramMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get state
                        int stringResource = metricMeasurements ?
                                R.plurals.measurements_meters :
                                R.plurals.measurements_feet;
                        int value = values.get(HEIGHT_KEY);
                        // Floors at 10: 30 becomes 20, and 20 becomes 10.
                        if ((value - HEIGHT_STEP) > HEIGHT_STEP) {
                            value -= HEIGHT_STEP;
                        } else {
                            value = HEIGHT_STEP;
                        }

                        values.put(HEIGHT_KEY, value);
                        TextView paramValue =
                                (TextView) container.findViewById(R.id.param_value);
                        paramValue
                                .setText(getResources().getQuantityString(stringResource, value, value));

                    }
                });


                break;

            case TIME:
                // Unlike radius and height, the time row gets no tag and is not added to
                // valuesToConvert, and it always shows minutes.
                final int time = values.get(TIME_KEY);


                paramLabel.setText(R.string.new_flight__time_label);
                paramIcon.setImageResource(R.drawable.ic_time);
                paramValue
                        .setText(getResources().getQuantityString(R.plurals.measurements_minute,
                                time,
                                time));

                paramPlus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int value = values.get(TIME_KEY);
                        // Grows by one minute per click with no upper bound.
                        value++;
                        values.put(TIME_KEY, value);
                        TextView paramValue =
                                (TextView) container.findViewById(R.id.param_value);
                        paramValue
                                .setText(getResources().getQuantityString(R.plurals.measurements_minute, value, value));
                    }
                });

                paramMinus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Get state
                        int value = values.get(TIME_KEY);
                        // Floors at 1 minute: 3 becomes 2, and 2 becomes 1.
                        if ((value - MINUTES_STEP) > 1) {
                            value -= MINUTES_STEP;
                        } else {
                            value = 1;
                        }
                        values.put(TIME_KEY, value);
                        TextView paramValue =
                                (TextView) container.findViewById(R.id.param_value);
                        paramValue
                                .setText(getResources().getQuantityString(R.plurals.measurements_minute, value, value));
                    }
                });
                break;
        }
    }

    /**
     * Switches between the drone spinner and the add-drone button and enables or dims OK. The
     * mIsActive check skips repeat calls with the same state.
     */
    private void setActive(boolean active) {
        if (mIsActive != active) {
            if (active) {
                mDronesList.setVisibility(View.VISIBLE);
                findViewById(R.id.add_drone).setVisibility(View.GONE);
                findViewById(R.id.ok_button).setAlpha(1f);
            } else {
                mDronesList.setVisibility(View.GONE);
                findViewById(R.id.add_drone).setVisibility(View.VISIBLE);
                findViewById(R.id.ok_button).setAlpha(.5f);
            }
            // Disabling and making OK not clickable keeps the OK handler from running without a
            // selected drone.
            findViewById(R.id.ok_button).setEnabled(active);
            findViewById(R.id.ok_button).setClickable(active);
            mIsActive = active;
        }
    }

    /**
     * Redraws the two date row texts from flightDate in the locale's short date and time formats.
     */
    private void refreshDate() {
        // The date goes into the shared prefs object only on OK, so Cancel leaves it as it was.
        // FIXME this method looks as copy of init datetime picker section!
        LinearLayout dateTime = (LinearLayout) findViewById(R.id.date_time_picker);
        TextView date = (TextView) dateTime.getChildAt(0);
        date.setText(DateFormat.getDateInstance(DateFormat.SHORT)
                .format(flightDate == null ? new Date() : flightDate));
        TextView time = (TextView) dateTime.getChildAt(1);
        time.setText(DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(flightDate == null ? new Date() : flightDate));
    }

    /**
     * Adapter over the shared drone list. It uses the same item layout for the closed spinner and
     * the open dropdown.
     */
    private class DronesAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<Drone> items = new ArrayList<>();

        /**
         * Stores the reference itself, so later changes to the passed list show after
         * notifyDataSetChanged.
         */
        public void setItems(List<Drone> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every position reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call and ignores convertView. The name view shows the
            // product and the serial view shows the manufacturer.
            View item = View.inflate(parent.getContext(), R.layout.spinner_dron_item, null);
            ImageView icon = (ImageView) item.findViewById(R.id.drone_image);
            TextView name = (TextView) item.findViewById(R.id.drone_name);
            TextView serial = (TextView) item.findViewById(R.id.drone_serial);
            final Drone dr = items.get(position);
            icon.setImageResource(dr.getIconId(FlightNewActivity.this));
            name.setText(dr.product);
            serial.setText(dr.manufacturer);
            return item;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View item = View.inflate(parent.getContext(), R.layout.spinner_dron_item, null);
            ImageView icon = (ImageView) item.findViewById(R.id.drone_image);
            TextView name = (TextView) item.findViewById(R.id.drone_name);
            TextView serial = (TextView) item.findViewById(R.id.drone_serial);
            final Drone dr = items.get(position);
            icon.setImageResource(dr.getIconId(FlightNewActivity.this));
            name.setText(dr.product);
            serial.setText(dr.manufacturer);
            return item;
        }
    }

    /**
     * Carries no extras, and onCreate reads none.
     */
    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, FlightNewActivity.class);
        return intent;
    }

    @Override
    protected void onResume() {
        // Start-trace timing hook, called before the superclass like in onCreate.
        AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.FlightNewActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Start-trace timing hook for onStart, placed before the superclass call like the other
        // lifecycle hooks.
        AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.FlightNewActivity");
        super.onStart();
    }

}
