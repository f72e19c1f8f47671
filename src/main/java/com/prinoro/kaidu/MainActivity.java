/*
 * Shows a satellite map on which the signed-in user plans and runs drone flights, and draws the
 * airspace zones read from a Firebase query as coloured polygons. The map fragment calls
 * onMapReady, which attaches the zone query and asks for location permission, and each matching
 * zone is drawn by addZoneOnTheMap. When one of those zones is the user's own drone zone it
 * becomes mCurrentFlight, and toggleUiMode switches the screen from planning mode to flight mode
 * with its countdown timers. In planning mode a circle overlay is sized to the planned radius on
 * every camera move. Tapping the flight button sends a new flight centred on the camera target to
 * the API and, on success, mirrors it into several Firebase paths in one update.
 */
package com.prinoro.kaidu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.google.maps.android.data.Feature;
import com.google.maps.android.data.Layer;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.FlightPrefs;
import com.prinoro.kaidu.models.GeometryType;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneFeature;
import com.prinoro.kaidu.models.ZoneFeatureCenter;
import com.prinoro.kaidu.models.ZoneFeatureHeight;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.CreateFlightResponseEnvelope;
import com.prinoro.kaidu.network.TileProviderFactory;
import com.prinoro.kaidu.network.UpdateFlightResponseEnvelope;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;
import com.prinoro.kaidu.services.SyncService;
import com.prinoro.kaidu.utils.AlertDialogHelper;
import com.prinoro.kaidu.utils.Geo;
import com.prinoro.kaidu.utils.PermissionUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Single screen that acts as its own listener for the map, the drawer menu, the zone query,
 * location updates and its buttons; shared fields such as mMap, mFlightPrefs and mCurrentFlight
 * tie those callbacks together, and mAuthUser comes from ABaseAuthActivity.
 */
public class MainActivity extends ABaseAuthActivity
        implements OnMapReadyCallback, GoogleMap.OnCameraMoveListener,
        NavigationView.OnNavigationItemSelectedListener, ChildEventListener,
        Layer.OnFeatureClickListener, LocationListener, GoogleApiClient.ConnectionCallbacks,
        GoogleMap.OnMapLoadedCallback, View.OnClickListener {

    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Built only by enableMyLocation once fine location is granted and the map is ready; onStart
     * and onStop connect and disconnect it while it exists.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Latest fix, kept by onLocationChanged and read by the go_to_my_location button, which does
     * nothing until a fix has arrived.
     */
    private Location mLastLocation;
    /**
     * True until the first location fix; that fix centres the camera once and later fixes leave
     * the camera alone.
     */
    private boolean trackLocationOnMap = true;

    /**
     * Root of the Firebase database; zone, flight and user paths are built from it.
     */
    private DatabaseReference mDatabase;

    /**
     * Set when the location request is refused and read in onResumeFragments, which shows the
     * error dialog once and resets the flag.
     */
    private boolean mPermissionDenied = false;
    /**
     * Null until onMapReady runs; the zoom buttons and the my-location button skip their action
     * while it is null.
     */
    private GoogleMap mMap;

    /**
     * Request code for location permission request.
     *
     * @see #onRequestPermissionsResult(int, String[], int[])
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Circle overlay that marks the planned flight area; updateLocationSelector resizes it, and it
     * is visible only in planning mode, which also gates that resizing.
     */
    private View mCircleView;
    private TextView mFutureStartTimeTextView;

    /**
     * Polygon drawn for each zone id; a present key makes addZoneOnTheMap skip the zone, and
     * onChildRemoved uses it to take the polygon off the map.
     */
    private ArrayMap<String, Polygon> mZones = new ArrayMap<>();
    /**
     * Markers exist only for the user's own drone zones and are removed together with the zone
     * polygon.
     */
    private ArrayMap<String, Marker> mZoneMarkers = new ArrayMap<>();
    /**
     * Warning areas drawn from a rejected create request; they stay on the map until the next
     * createNewZone removes them.
     */
    private ArrayList<Polygon> mTempPolygons = new ArrayList<>();

    /**
     * Plan used for the next flight: radius, height, flight time, drone and optional start time;
     * it comes from the user's last used prefs or from the plan screen's result.
     */
    private FlightPrefs mFlightPrefs;

    /**
     * Null in planning mode; non-null means the user has a drawn drone zone that is running or
     * about to start, and toggleUiMode reads it to choose the mode.
     */
    private Flight mCurrentFlight;
    private ArrayMap<String, Drone> mDrones = new ArrayMap<>();

    /**
     * Query for zones whose status is ACTIVATED; this activity is its child listener from
     * onMapReady until onDestroy.
     */
    private Query mCurrentZonesQuery;
    /**
     * At most one countdown runs; toggleUiMode cancels the old timer before starting a new one.
     */
    private CountDownTimer mCurrentFlightCountdown;


    private TextView mEmailTextView;
    private TextView mNamesTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Startup trace timestamp, taken before super.onCreate so the base class work is included.
        AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.MainActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View header = navigationView.getHeaderView(0);
        mEmailTextView = (TextView) header.findViewById(R.id.email);
        mNamesTextView = (TextView) header.findViewById(R.id.names);

        // mAuthUser comes from the base activity; if its profile is not loaded yet,
        // onAuthUserChanged writes these views again later.
        mEmailTextView.setText(mAuthUser.email);
        mNamesTextView.setText(mAuthUser.firstName + " " + mAuthUser.lastName);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

        // Only on first creation is the map fragment marked as retained; after a configuration
        // change the same fragment instance comes back, and getMapAsync still runs so onMapReady
        // reaches this new activity.
        if (savedInstanceState == null) {
            mapFragment.setRetainInstance(true);
        }
        mapFragment.getMapAsync(this);

        mCircleView = findViewById(R.id.imageViewCircle);
        mFutureStartTimeTextView = (TextView) findViewById(R.id.flight_from_date);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.flight_button).setOnClickListener(this);
        findViewById(R.id.zoom_in).setOnClickListener(this);
        findViewById(R.id.zoom_out).setOnClickListener(this);
        findViewById(R.id.go_to_my_location).setOnClickListener(this);
        findViewById(R.id.go_to_gps).setOnClickListener(this);

        findViewById(R.id.change_flight_plan_button).setOnClickListener(this);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // With a loaded profile the last used plan is shown at once; otherwise a progress dialog
        // stays up until onAuthUserChanged supplies the prefs and hides it.
        if (mAuthUser.isLoaded()) {
            mFlightPrefs = mAuthUser.lastUsedFlightPrefs;

            updateFlightPlanLabels();
        } else {
            showProgressDialog();
        }

        // Starts a background sync of the FUA zones each time the screen is created.
        triggerDataUpdate();
    }

    @Override
    public void onClick(View view) {
        // The flight button has three outcomes: with no current flight it either opens the plan
        // screen, when there is no plan or no drone, or creates a flight at the map centre; with a
        // flight that has started it finishes it; with a flight still in the future a tap does
        // nothing.
        switch (view.getId()) {
            case R.id.flight_button:
                if (mCurrentFlight == null) {
                    if (mFlightPrefs == null || mFlightPrefs.droneId == null) {
                        startActivityForResult(FlightNewActivity.startIntent(this), 0);
                    } else {
                        createNewZone();
                    }
                } else {
                    if (!mCurrentFlight.isFuture()) {
                        // Status and end time are set on the shared flight object before the
                        // request so the API receives the finished state with the current time as
                        // the end.
                        mCurrentFlight.status = Zone.ZoneStatus.FINISHED;
                        mCurrentFlight.till = new Date();

                        APIClient.getInstance(this).updateFlight(mCurrentFlight, new APIResponseListener<UpdateFlightResponseEnvelope>() {
                            @Override
                            public void requestStarted() {
                                FirebaseCrash.log(APIClient.class.toString().concat(":updateFlight"));

                                showProgressDialog();
                            }

                            @Override
                            public void requestCompleted(UpdateFlightResponseEnvelope updateFlightResponseEnvelope) {
                                if (updateFlightResponseEnvelope.isSuccessful()) {
                                    Toast.makeText(MainActivity.this, R.string.flight_detail__finish_success, Toast.LENGTH_SHORT).show();

                                    Map<String, Object> childUpdates = new HashMap<>();
                                    // Both the public zone node and the user's own flight list get
                                    // the finished flight in one multi-path update, so the two
                                    // copies change together; the zone query then drops the zone
                                    // because its status is no longer ACTIVATED.
                                    childUpdates.put(Zone.DB_PATH + mCurrentFlight.id, mCurrentFlight);
                                    childUpdates.put(Flight.DB_PATH + mAuthUser.getUid() + "/" + mCurrentFlight.id, mCurrentFlight);
                                    mDatabase.updateChildren(childUpdates);

                                } else {
                                    AlertDialogHelper.error(MainActivity.this, R.string.app_name, R.string.flight_detail__finish_failed);
                                }

                                hideProgressDialog();
                            }

                            @Override
                            public void requestEndedWithError(VolleyError error) {
                                FirebaseCrash.report(error);
                                // A rejected authentication logs the user out before the error
                                // dialog is shown.
                                if (error instanceof AuthFailureError) {
                                    AuthUser authUser = AuthUser.getInstance();
                                    if (authUser != null) {
                                        authUser.logOut(MainActivity.this);
                                    }
                                }
                                hideProgressDialog();
                                if (error.getMessage() != null) {
                                    Log.e(TAG, error.getMessage());
                                }

                                AlertDialogHelper.error(MainActivity.this, R.string.app_name, R.string.flight_detail__finish_failed);
                            }
                        });
                    }
                }
                break;
            case R.id.zoom_in:
                if (mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.zoomIn());
                }
                break;
            case R.id.zoom_out:
                if (mMap != null) {
                    mMap.animateCamera(CameraUpdateFactory.zoomOut());
                }
                break;
            case R.id.change_flight_plan_button:
                // Uses the same request code 0 as the first-flight path, so onActivityResult
                // treats both results alike.
                startActivityForResult(FlightNewActivity.startIntent(this), 0);
                break;
            case R.id.go_to_my_location:
                // Returns before any location fix or before the map exists, so the button has no
                // effect then.
                if (mMap == null || mLastLocation == null) {
                    return;
                }
                goToLocation(mLastLocation.getLatitude(), mLastLocation.getLongitude());
                break;
            case R.id.go_to_gps:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                // The latitude and longitude fields are kept in activity fields so
                // GoToGPSLocationDialogListener can read and mark them.
                final View dialogView = inflater.inflate(R.layout.dialog_go_to_location, null);
                mLatEditText = (EditText) dialogView.findViewById(R.id.latitude);
                mLonEditText = (EditText) dialogView.findViewById(R.id.longitude);

                // The positive button gets a null listener here and its real handler after show,
                // because a listener set straight on the button replaces the dialog's own one,
                // which would dismiss the dialog even when the input is invalid.
                AlertDialog dialog = builder.setView(dialogView)
                        .setTitle(R.string.go_to_location_dialog__title)
                        .setPositiveButton(R.string._confirm, null)
                        .setNegativeButton(R.string._cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .setCancelable(true)
                        .create();
                // getButton returns the buttons only once the dialog is shown, so colouring and
                // the click handler must follow show.
                dialog.show();

                Button nbutton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                nbutton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dialog_negative, null));

                Button pbutton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                pbutton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dialog_positive, null));
                pbutton.setOnClickListener(new GoToGPSLocationDialogListener(dialog));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both plan-screen launches use request code 0, so any OK result is read as new flight
        // prefs from the EXTRA_FLIGHT_PREFS extra.
        if (resultCode == RESULT_OK) {
            mFlightPrefs = data.getExtras().getParcelable(FlightNewActivity.EXTRA_FLIGHT_PREFS);
            // A new radius changes the circle size, so it is recomputed before the labels are
            // refreshed.
            updateLocationSelector();
            updateFlightPlanLabels();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fills the plan panel from mFlightPrefs while no flight is active; it reads mFlightPrefs
     * without a null check, so callers must have a plan loaded.
     */
    private void updateFlightPlanLabels() {
        if (mCurrentFlight == null) {
            ((TextView) findViewById(R.id.flight_time)).setText(getResources().getString(R.string.measurements_min, mFlightPrefs.flightTime));
            ((TextView) findViewById(R.id.flight_height)).setText(getResources().getString(R.string.measurements_meters, mFlightPrefs.height));
            ((TextView) findViewById(R.id.flight_radius)).setText(getResources().getString(R.string.measurements_meters, mFlightPrefs.radius));
            // A plan with a start time shows that time in short date and time format; a plan that
            // starts now hides the line.
            if (mFlightPrefs.isFuture()) {
                mFutureStartTimeTextView.setVisibility(View.VISIBLE);
                mFutureStartTimeTextView.setText(getResources().getString(R.string.flight_plan_future_time, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(mFlightPrefs.from)));
            } else {
                mFutureStartTimeTextView.setVisibility(View.GONE);
            }

            // Drone details are read once from the user's drone node and fill the panel when they
            // arrive; a missing drone leaves the old values in place.
            if (mFlightPrefs.droneId != null) {
                FirebaseDatabase.getInstance().getReference().child(Drone.DB_NODE_NAME)
                        .child(mAuthUser.getUid()).child(mFlightPrefs.droneId)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                Drone currentDrone = dataSnapshot.getValue(Drone.class);
                                if (currentDrone != null) {
                                    ((TextView) findViewById(R.id.flight_drone_serial)).setText(currentDrone.modelNumber);
                                    ((TextView) findViewById(R.id.flight_drone_name)).setText(currentDrone.product);
                                    ((ImageView) findViewById(R.id.flight_drone_icon)).setImageResource(currentDrone.getIconId(MainActivity.this));
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
            }
        }
    }

    /**
     * Switches the screen between flight mode, when mCurrentFlight is set, and planning mode, when
     * it is null; it runs again from the pre-flight countdown's onFinish and from onChildRemoved.
     */
    private void toggleUiMode() {
        TextView flightButton = (Button) findViewById(R.id.flight_button);
        // Flight mode hides the circle and crosshair, since the area is fixed, and shows the
        // flight id, the upper height limit and the radius.
        if (mCurrentFlight != null) {
            findViewById(R.id.flight_plan_container).setVisibility(View.VISIBLE);
            findViewById(R.id.flight_plan_change_container).setVisibility(View.GONE);
            findViewById(R.id.imageViewCircle).setVisibility(View.GONE);
            findViewById(R.id.imageViewCrossHair).setVisibility(View.GONE);
            mFutureStartTimeTextView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.flight_plan)).setText(mCurrentFlight.id);
            ((TextView) findViewById(R.id.flight_height)).setText(getResources().getString(R.string.measurements_meters, mCurrentFlight.feature.height.to));
            ((TextView) findViewById(R.id.flight_radius)).setText(getResources().getString(R.string.measurements_meters, mCurrentFlight.feature.radius));

            final TextView flightTimeText = (TextView) findViewById(R.id.flight_time);

            // Stops the previous timer so two countdowns never update the same views.
            if (mCurrentFlightCountdown != null) {
                mCurrentFlightCountdown.cancel();
            }

            // A flight that has not started greys out the button and counts down to its start;
            // when that timer ends, toggleUiMode runs again, finds the flight started and starts
            // the flying countdown.
            if (mCurrentFlight.isFuture()) {
                flightButton.setBackgroundResource(R.drawable.gray_background);
                mCurrentFlightCountdown = new CountDownTimer(mCurrentFlight.from.getTime() - System.currentTimeMillis(), 1000) {
                    public void onTick(long millisUntilFinished) {
                        // Shows minutes and seconds within the hour; for 3,725,000 ms left (1 h 2
                        // min 5 s) this gives 2 minutes and 5 seconds, and the hour is dropped.
                        flightButton.setText(getResources().getString(R.string.main__pre_flight_countdouwn_label,
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1)));
                    }

                    public void onFinish() {
                        toggleUiMode();
                    }
                }.start();

            } else {
                flightButton.setText(R.string.main__finish_flying);
                flightButton.setBackgroundResource(R.drawable.orange_background);

                // Counts down to the planned end; the same 3,725,000 ms shows as 01:02:05.
                mCurrentFlightCountdown = new CountDownTimer(mCurrentFlight.till.getTime() - System.currentTimeMillis(), 1000) {
                    public void onTick(long millisUntilFinished) {
                        flightTimeText.setText(String.format("%02d:%02d:%02d",
                                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) % TimeUnit.HOURS.toMinutes(1),
                                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) % TimeUnit.MINUTES.toSeconds(1)));
                    }

                    // At the end time only the zone node's status is set to FINISHED, which makes
                    // the zone query remove the zone and, through onChildRemoved, return the
                    // screen to planning mode.
                    public void onFinish() {
                        if (mCurrentFlight != null) {
                            mDatabase.child(Zone.DB_NODE_NAME).child(mCurrentFlight.id).child("status").setValue(Zone.ZoneStatus.FINISHED);
                        }
                    }
                }.start();
            }

            // Drone details come from the drones cached on the auth user; an unknown id leaves the
            // drone views as they were.
            Drone drone = mAuthUser.getDrone(mCurrentFlight.getDroneId());
            if (drone != null) {
                ((TextView) findViewById(R.id.flight_drone_serial)).setText(drone.modelNumber);
                ((TextView) findViewById(R.id.flight_drone_name)).setText(drone.product);
                ((ImageView) findViewById(R.id.flight_drone_icon)).setImageResource(drone.getIconId(this));
            }

            // Flight mode centres the map on the flight's centre point.
            goToLocation(mCurrentFlight.feature.center.lat, mCurrentFlight.feature.center.lon);
        } else {
            // Planning mode stops any running countdown and restores the plan labels, including
            // the flight time that the countdown overwrote.
            if (mCurrentFlightCountdown != null) {
                mCurrentFlightCountdown.cancel();
            }
            updateFlightPlanLabels();

            flightButton.setText(R.string.main__start_flying);
            flightButton.setBackgroundResource(R.drawable.orange_background);

            findViewById(R.id.flight_plan_container).setVisibility(View.GONE);
            findViewById(R.id.flight_plan_change_container).setVisibility(View.VISIBLE);
            findViewById(R.id.imageViewCircle).setVisibility(View.VISIBLE);
            findViewById(R.id.imageViewCrossHair).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a flight from the map centre and the current plan, sends it to the API, and on
     * success stores it in Firebase; on rejection it draws the warning areas and lists the server
     * messages. It reads mMap and mFlightPrefs, which the flight button only reaches once a plan
     * with a drone exists.
     */
    private void createNewZone() {
        showProgressDialog();
        final Flight newFlight = new Flight();

        // The crosshair marks the camera target, so that point is the flight centre, and the
        // height range always starts at 0 metres.
        LatLng center = mMap.getCameraPosition().target;
        GeometryType geometry = new GeometryType(center, mFlightPrefs.radius);
        newFlight.feature = new ZoneFeature(geometry,
                new ZoneFeatureCenter(center.latitude, center.longitude),
                mFlightPrefs.radius,
                new ZoneFeatureHeight(0, mFlightPrefs.height));

        // Start and end times come from the plan's getters rather than its raw fields.
        newFlight.from = mFlightPrefs.getFrom();
        newFlight.till = mFlightPrefs.getTill();
        newFlight.status = Zone.ZoneStatus.ACTIVATED;
        newFlight.userId = mAuthUser.id;
        newFlight.setDroneId(mFlightPrefs.droneId);

        // Warning areas from an earlier rejected attempt are removed before each new attempt.
        for (Polygon tempPolygon : mTempPolygons) {
            tempPolygon.remove();
        }

        mTempPolygons.clear();

        APIClient.getInstance(this).createFlight(newFlight, new APIResponseListener<CreateFlightResponseEnvelope>() {
            @Override
            public void requestStarted() {
                FirebaseCrash.log(APIClient.class.toString().concat(":createFlight"));

                showProgressDialog();
            }

            @Override
            public void requestCompleted(CreateFlightResponseEnvelope createZoneResponse) {
                // Success needs both the success flag and a zone id, since the id is the key of
                // every Firebase path written below.
                if (createZoneResponse.isSuccessful() && createZoneResponse.getZoneId() != null) {
                    if (createZoneResponse.hasInfo()) {
                        // Only the first info message is shown
                        for (ZoneMessage zoneMessage : createZoneResponse.getMessages()) {
                            if (zoneMessage.isInfo()) {
                                // An info message is shown with a warning title even though the
                                // flight was created; without info only a short toast appears,
                                // worded for a planned or an immediate flight.
                                AlertDialogHelper.error(MainActivity.this, R.string.main__flight_creation_success_with_warning_title, zoneMessage.text);
                                break;
                            }
                        }

                    } else {
                        Toast.makeText(MainActivity.this, newFlight.isFuture() ? R.string.main__flight_planed_success : R.string.main__flight_creation_success, Toast.LENGTH_SHORT).show();
                    }

                    newFlight.id = createZoneResponse.getZoneId();
                    newFlight.messages = createZoneResponse.getMessages();

                    // One multi-path update writes the public zone, the user's flight entry and
                    // the user's lastUsedFlightPrefs together.
                    Map<String, Object> childUpdates = new HashMap<>();
                    childUpdates.put(Zone.DB_PATH + newFlight.id, newFlight);
                    childUpdates.put(Flight.DB_PATH + mAuthUser.getUid() + "/" + newFlight.id, newFlight);
                    childUpdates.put(AuthUser.DB_PATH + mAuthUser.getUid() + "/lastUsedFlightPrefs", mFlightPrefs);
                    mDatabase.updateChildren(childUpdates);

                    // The plan's start time is cleared after the write is issued, so the next
                    // flight from this plan does not reuse it.
                    mFlightPrefs.from = null;
                } else {
                    // With no server messages a generic failure is shown; otherwise each message
                    // is gathered and, when it has points, drawn.
                    if (createZoneResponse.getMessages().isEmpty()) {
                        AlertDialogHelper.error(MainActivity.this, R.string.app_name, newFlight.isFuture() ? R.string.main__flight_planed_failed : R.string.main__flight_creation_failed);
                    } else {
                        StringBuilder errors = new StringBuilder();
                        for (ZoneMessage zoneMessage : createZoneResponse.getMessages()) {
                            final LatLng[] points = zoneMessage.getPoints();

                            // Only info or warning messages with at least one point become
                            // polygons; they are tracked in mTempPolygons so the next attempt
                            // removes them.
                            if ((zoneMessage.isInfo() || zoneMessage.isWarning()) && points.length > 0) {
                                PolygonOptions polygonStyle = new PolygonOptions();
                                polygonStyle.geodesic(true);
                                polygonStyle.strokeWidth(2);
                                polygonStyle.fillColor(ContextCompat.getColor(MainActivity.this, R.color.zone_warning_fill))
                                        .strokeColor(ContextCompat.getColor(MainActivity.this, R.color.zone_warning_stroke));
                                polygonStyle.add(points);

                                mTempPolygons.add(mMap.addPolygon(polygonStyle));
                            }

                            // A separator goes only between entries, so messages A, B and C become
                            // "A", newline, "B", newline, "C".
                            if (errors.length() > 0) {
                                errors.append(System.getProperty("line.separator"));
                            }

                            errors.append(zoneMessage.text);
                        }

                        if (errors.length() > 0) {
                            AlertDialogHelper.error(MainActivity.this, R.string.main__flight_creation_failed_with_warning_title, errors.toString());
                        }
                    }
                    // A failure without a zone id starts a fresh zone sync, so the map reflects
                    // the zones the server checked against.
                    if (createZoneResponse.getZoneId() == null) {
                        triggerDataUpdate();
                    }
                }


                hideProgressDialog();
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                FirebaseCrash.report(error);
                if (error instanceof AuthFailureError) {
                    AuthUser authUser = AuthUser.getInstance();
                    if (authUser != null) {
                        authUser.logOut(MainActivity.this);
                    }
                }
                hideProgressDialog();
                if (error.getMessage() != null) {
                    Log.e(TAG, error.getMessage());
                }

                AlertDialogHelper.error(MainActivity.this, R.string.app_name, newFlight.isFuture() ? R.string.main__flight_planed_failed : R.string.main__flight_creation_failed);
            }
        });
    }

    private void triggerDataUpdate() {
        // Default sync of the FUA zones, passed to SyncService in the "flags" extra.
        triggerDataUpdate(APIClient.TYPE_ALL_FUA);
    }

    /**
     * The flags are passed to SyncService under the "flags" key.
     */
    private void triggerDataUpdate(int updateFlags) {
        Intent intent = new Intent(this, SyncService.class);
        intent.putExtra("flags", updateFlags);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back closes an open drawer first and leaves the screen only when the drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_profile) {
            Intent intent = new Intent(this, ProfileActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_flights) {
            Intent intent = new Intent(this, FlightsActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_drones) {
            Intent intent = new Intent(this, DronesActivity.class);
            startActivity(intent);
        } else if (id == R.id.nav_send) {
            // Builds a mailto link to the feedback address, with the subject (which contains the
            // app name) URI-encoded.
            String uriText =
                    "mailto:" + getString(R.string.feedback_email) +
                            "?subject=" + Uri.encode(getString(R.string.feedback_message_subject, getString(R.string.app_name)));

            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(uriText));

            startActivity(emailIntent);
        } else if (id == R.id.nav_rate) {
            Intent rateIntent = rateIntentForUrl("https://play.google.com/store/apps/details");
            startActivity(rateIntent);
        }

        // The drawer closes after any item, including items that match no branch.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Appends the package name as an id query parameter to the given store URL and adds flags that
     * keep the store page out of this screen's back stack.
     */
    private Intent rateIntentForUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        // Android 5.0 (API 21) and later open it as a new document; older versions use the older
        // flag that clears it when the task is reset.
        if (Build.VERSION.SDK_INT >= 21) {
            flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        } else {
            //noinspection deprecation
            flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        }
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Replaced each time the go-to-location dialog opens and read by its confirm handler.
     */
    private EditText mLatEditText;
    private EditText mLonEditText;

    @Override
    public void onCameraMove() {
        updateLocationSelector();
    }

    /**
     * Sizes the circle overlay so its diameter on screen equals twice the planned radius at the
     * current zoom; it acts only while the circle is visible, a plan exists and the map is ready.
     */
    private void updateLocationSelector() {
        if (mCircleView.getVisibility() == View.VISIBLE && mFlightPrefs != null && mMap != null) {
            Projection projection = mMap.getProjection();

            updateTitleLocation(mMap.getCameraPosition().target);

            // The bottom edge of the visible region is measured in metres and in pixels; the
            // bottom-right corner's screen point gives the map width in p.x and the height in p.y.
            VisibleRegion visibleRegion = projection.getVisibleRegion();
            LatLng nearLeft = visibleRegion.nearLeft;
            LatLng nearRight = visibleRegion.nearRight;

            Point p = projection.toScreenLocation(nearRight);

            double dist_w = Geo.distanceFrom(nearLeft.latitude, nearLeft.longitude, nearRight.latitude, nearRight.longitude);
            // For a map 1080 px wide whose bottom edge spans 2160 m, this gives 0.5 px per metre,
            // so a 100 m radius gives a 100 px circle.
            double pixelsPerMeter = p.x / dist_w;

            int image_view_width = (int) (mFlightPrefs.radius * pixelsPerMeter * 2);

            mCircleView.requestLayout();
            mCircleView.getLayoutParams().width = image_view_width;
            mCircleView.getLayoutParams().height = image_view_width;

            // A circle that fits the map gets no padding; a larger one gets negative padding of
            // half the overflow on each side, keeping it centred on the crosshair.
            if (p.x >= image_view_width && p.y >= image_view_width) {
                mCircleView.setPadding(0, 0, 0, 0);
            } else {
                // For a 1500 px circle on a 1080 px wide map, x = -(1500 - 1080) / 2 = -210, using
                // integer division.
                int x = image_view_width - p.x > 0 ? -(image_view_width - p.x) / 2 : 0;
                int y = image_view_width - p.y > 0 ? -(image_view_width - p.y) / 2 : 0;

                mCircleView.setPadding(x, y, x, y);
            }

        }
    }

    /**
     * Configures the map once it exists, attaches the zone query, then starts the location flow;
     * everything that needs mMap starts from here.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraMoveListener(this);

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // The built-in zoom controls and compass are turned off because the layout has its own
        // zoom and location buttons.
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        // Zoom is held between 10 and 17.
        mMap.setMinZoomPreference(10.0f);
        mMap.setMaxZoomPreference(17.0f);

        // The default camera position is stored as dimension resources and read back as floats
        // through TypedValue, then shown at zoom 14 until a location fix arrives.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.default_location_lat, typedValue, true);
        float defaultLocationLat = typedValue.getFloat();

        getResources().getValue(R.dimen.default_location_lng, typedValue, true);
        float defaultLocationLng = typedValue.getFloat();

        LatLng defaultLocation = new LatLng(defaultLocationLat, defaultLocationLng);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 14.0f));

        googleMap.setOnMapLoadedCallback(this);

        // Adds a WMS tile layer over the base map.
        TileProvider tileProvider = TileProviderFactory.getOsgeoWmsTileProvider(TileProviderFactory.DEFAULT_LAYERS);
        mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));

        // Each zone already ACTIVATED, and each that becomes ACTIVATED later, calls onChildAdded;
        // a zone that leaves that status calls onChildRemoved.
        mCurrentZonesQuery = mDatabase.child(Zone.DB_NODE_NAME).orderByChild("status").equalTo(Zone.ZoneStatus.ACTIVATED.toString());
        mCurrentZonesQuery.addChildEventListener(this);

        enableMyLocation();
    }

    /**
     * Handles a flight update broadcast: while the current flight has not ended it returns at
     * once, without calling the base class; otherwise it marks that flight FINISHED and redraws
     * the user's flights.
     */
    @Override
    protected void onFlightUpdateReceive(String type) {
        if (mCurrentFlight != null) {
            if (!mCurrentFlight.isPast()) {
                return;
            }
            mDatabase.child(Zone.DB_NODE_NAME).child(mCurrentFlight.id).child("status").setValue(Zone.ZoneStatus.FINISHED);
        }
        // Reads the user's flight list once; the loop stops at the first flight whose id is
        // already drawn, so flights after it are not read.
        mDatabase.child(Flight.DB_NODE_NAME).child(mAuthUser.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot flightsSnapshot: dataSnapshot.getChildren()) {
                    if (mZones.containsKey(flightsSnapshot.getKey())) {
                        break;
                    }

                    Flight flight = flightsSnapshot.getValue(Flight.class);

                    if (flight != null) {
                        addZoneOnTheMap(flight);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        super.onFlightUpdateReceive(type);
    }

    /**
     * Resizes the circle once the map has finished loading and its projection reflects the final
     * layout.
     */
    @Override
    public void onMapLoaded() {
        updateLocationSelector();
    }

    /**
     * Creates the location client and connects it; onConnected runs when the connection is made.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Either location permission allows reading the last known location, which is passed to
        // onLocationChanged so the first centring happens without waiting for an update.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (mLastLocation != null) {
                onLocationChanged(mLastLocation);
            }

            // Updates are asked for every second with balanced power use, and only when fine
            // location is granted.
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(1000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Reconnects the client that onStop disconnected, and in flight mode centres the map on the
     * flight and shows its centre in the title again.
     */
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.MainActivity");
        super.onStart();
        // The location client that onStop disconnected connects again.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
        if (mCurrentFlight != null) {
            goToLocation(mCurrentFlight.feature.center.lat, mCurrentFlight.feature.center.lon);
            updateTitleLocation(new LatLng(mCurrentFlight.feature.center.lat, mCurrentFlight.feature.center.lon));
        }
    }

    @Override
    public void onStop() {
        // The location client is disconnected on stop and connects again on start.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the zone listener that onMapReady attached.
        if (mCurrentZonesQuery != null) {
            mCurrentZonesQuery.removeEventListener(this);
        }
    }

    /**
     * Coming back to this screen after it was stopped starts another zone sync.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        triggerDataUpdate();
    }

    /**
     * Runs from onMapReady and again after the permission is granted; it asks for fine location
     * when it is missing, and otherwise builds the location client and shows the user's position
     * without the built-in location button.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            buildGoogleApiClient();
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results for other request codes are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableMyLocation();
        } else {
            // The error dialog is not shown here; the flag defers it to onResumeFragments, when
            // the fragment manager is resumed.
            mPermissionDenied = true;
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        if (mPermissionDenied) {
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Draws a zone unless its id is already drawn, when it is ACTIVATED or PUBLISHED, has not
     * ended, and has started or is the user's own drone zone; any zone starting more than 60
     * seconds from now is skipped. An own zone starting in 30 s is drawn, an own zone starting in
     * 5 minutes is not, and another user's zone starting in 30 s is not.
     */
    private void addZoneOnTheMap(Zone zone) {
        if (!mZones.containsKey(zone.id)) {
            if ((zone.status == Zone.ZoneStatus.ACTIVATED || zone.status == Zone.ZoneStatus.PUBLISHED)
                    && zone.till.compareTo(new Date()) >= 0
                    && (zone.from.compareTo(new Date()) <= 0
                        || (zone.type == Zone.ZoneType.DRONE_ZONE && zone.userId.equals(mAuthUser.id))
                    )
                    && zone.from.compareTo(new Date(System.currentTimeMillis() + 60 * 1000)) <= 0) {

                PolygonOptions polygonStyle = new PolygonOptions();
                polygonStyle.geodesic(true);
                polygonStyle.strokeWidth(2);

                int zoneFill, zoneStroke;

                switch (zone.type) {
                    case FUA:
                        zoneFill = ContextCompat.getColor(this, R.color.zone_fua_fill);
                        zoneStroke = ContextCompat.getColor(this, R.color.zone_fua_stroke);
                        break;
                    case DRONE_ZONE:
                        // Another user's drone zone is drawn in the warning colours when it has
                        // info messages and in the other-drone colours otherwise.
                        zoneFill = ContextCompat.getColor(this, zone.hasInfo() ? R.color.zone_warning_fill : R.color.zone_other_drone_fill);
                        zoneStroke = ContextCompat.getColor(this, zone.hasInfo() ? R.color.zone_warning_stroke : R.color.zone_other_drone_stroke);

                        // The user's own drone zone gets the approved colours, or the warning
                        // colours when it carries info, plus a marker titled with the zone name.
                        if (zone.userId.equals(mAuthUser.id)) {
                            zoneFill = ContextCompat.getColor(this, !zone.hasInfo() ? R.color.zone_approved_fill : R.color.zone_warning_fill);
                            zoneStroke = ContextCompat.getColor(this, !zone.hasInfo() ? R.color.zone_approved_stroke : R.color.zone_warning_stroke);

                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(zone.feature.center.toLatLng())
                                    .title(zone.name)
                            );

                            mZoneMarkers.put(zone.id, marker);

                            // Flights read in onFlightUpdateReceive are already Flight objects;
                            // zones from the query are plain Zone objects, so the matching flight
                            // record is read once and used only if no current flight was set
                            // meanwhile.
                            if (zone instanceof Flight) {
                                mCurrentFlight = (Flight) zone;

                                toggleUiMode();
                            } else {
                                // Load the current flight to display the countdown
                                mDatabase.child(Flight.DB_NODE_NAME).child(mAuthUser.getUid()).child(zone.id).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (mCurrentFlight == null) {
                                            mCurrentFlight = dataSnapshot.getValue(Flight.class);

                                            toggleUiMode();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });
                            }
                        }
                        break;
                    // Every other zone type uses the no-drone colours.
                    default:
                        zoneFill = ContextCompat.getColor(this, R.color.zone_no_drone_fill);
                        zoneStroke = ContextCompat.getColor(this, R.color.zone_no_drone_stroke);
                        break;
                }

                polygonStyle.fillColor(zoneFill).strokeColor(zoneStroke);

                final LatLng[] points = zone.feature.getPoints();

                polygonStyle.add(points);

                Polygon polygon = mMap.addPolygon(polygonStyle);

                // Storing the polygon under its id keeps later duplicates of this zone from being
                // drawn twice.
                mZones.put(zone.id, polygon);
            } else {
                // A skipped zone is not stored, so a later call with the same id checks it again.
                Log.i(TAG, "Inactive Zone: " + zone.id);

            }
        }
    }

    /**
     * Converts the zone snapshot off the main thread and draws the result in onPostExecute, which
     * runs on the main thread where the map may be changed; a snapshot that gives no zone is
     * skipped.
     */
    private class AddZoneOnTheMapTask extends AsyncTask<DataSnapshot, Void, Zone> {

        @Override
        protected Zone doInBackground(DataSnapshot... dataSnapshots) {
            DataSnapshot zoneSnapshot = dataSnapshots[0];
            return zoneSnapshot.getValue(Zone.class);
        }

        @Override
        protected void onPostExecute(Zone zone) {
            if (zone != null) {
                addZoneOnTheMap(zone);
            }
        }
    }

    @Override
    public void onChildAdded(DataSnapshot zoneSnapshot, String prevChildKey) {
        // Each activated zone is converted and drawn through a fresh task.
        new AddZoneOnTheMapTask().execute(zoneSnapshot);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
        // Changes are only logged, so a zone whose data changes while it stays ACTIVATED keeps its
        // old polygon.
        Log.d(TAG, "onChildChanged:" + dataSnapshot.getKey());
    }

    /**
     * Removes the zone's polygon and marker, and when the removed zone is the current flight,
     * clears it and returns the screen to planning mode.
     */
    @Override
    public void onChildRemoved(DataSnapshot zoneSnapshot) {
        Log.d(TAG, "onChildRemoved:" + zoneSnapshot.getKey());

        if (mZones.containsKey(zoneSnapshot.getKey())) {
            mZones.get(zoneSnapshot.getKey()).remove();

            mZones.remove(zoneSnapshot.getKey());
        }

        if (mZoneMarkers.containsKey(zoneSnapshot.getKey())) {
            mZoneMarkers.get(zoneSnapshot.getKey()).remove();

            mZoneMarkers.remove(zoneSnapshot.getKey());
        }

        Zone zone = zoneSnapshot.getValue(Zone.class);
        if (zone != null && mCurrentFlight != null && zone.id != null && zone.id.equals(mCurrentFlight.id)) {
            mCurrentFlight = null;
            toggleUiMode();
        }
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
        Log.d(TAG, "onChildMoved:" + dataSnapshot.getKey());
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        Log.w(TAG, "loadZone:onCancelled", databaseError.toException());
    }

    @Override
    public void onFeatureClick(Feature feature) {
        Log.i("GeoJsonClick", "Feature clicked: " + feature.getProperty("title"));
    }

    /**
     * Runs when the user profile arrives or changes: it refreshes the drawer header and the plan,
     * resizes the circle and closes the progress dialog opened in onCreate.
     */
    @Override
    public void onAuthUserChanged(AuthUser authUser) {
        super.onAuthUserChanged(authUser);

        mEmailTextView.setText(authUser.email);
        mNamesTextView.setText(authUser.firstName + " " + authUser.lastName);

        mFlightPrefs = authUser.lastUsedFlightPrefs;

        updateLocationSelector();

        updateFlightPlanLabels();

        hideProgressDialog();
    }

    /**
     * Keeps every fix for the my-location button, but only the first fix moves the camera.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;

        // If area location tracking (on startup) is still active
        if (trackLocationOnMap) {
            goToLocation(location.getLatitude(), location.getLongitude());

            trackLocationOnMap = false;
        }
    }

    /**
     * Animates the camera to the point and keeps the current zoom; callers must have a map ready.
     */
    private void goToLocation(double lat, double lon) {
        LatLng latLng = new LatLng(lat, lon);
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
    }

    /**
     * Shows the given point in degrees in the screen title.
     */
    private void updateTitleLocation(LatLng location) {
        setTitle(getResources().getString(R.string.main__title_coordinates, Geo.getFormattedLocationInDegree(location.latitude, location.longitude)));
    }

    /**
     * Intent that opens this screen from any context.
     */
    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        return intent;
    }

    /**
     * Confirm handler of the go-to-location dialog: it parses both fields, marks each invalid
     * field with an error and only moves the map and closes the dialog when both are valid.
     */
    private class GoToGPSLocationDialogListener implements View.OnClickListener {

        private final Dialog dialog;

        public GoToGPSLocationDialogListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            double lat, lon;

            // An empty field, or one that holds no number (a sign or a point alone), is set to -180
            // so the range checks below reject it and show the field error (longitude -180 is the
            // same meridian as 180, which passes).
            if (mLatEditText.getText().toString().isEmpty()) {
                lat = -180d;
            } else {
                try {
                    lat = Double.parseDouble(mLatEditText.getText().toString());
                } catch (NumberFormatException e) {
                    lat = -180d;
                }
            }
            if (mLonEditText.getText().toString().isEmpty()) {
                lon = -180d;
            } else {
                try {
                    lon = Double.parseDouble(mLonEditText.getText().toString());
                } catch (NumberFormatException e) {
                    lon = -180d;
                }
            }
            boolean isValid = true;

            // Latitude must be between -90 and 90 inclusive.
            if (lat > 90d || lat < -90d) {
                mLatEditText.setError(getString(R.string.go_to_location_dialog__latitude_error));
                isValid = false;
            } else {
                mLatEditText.setError(null);
            }

            // Longitude must be above -180 and at most 180; input of 45.5 and 200 marks only the
            // longitude field and keeps the dialog open.
            if (lon > 180d || lon <= -180d) {
                mLonEditText.setError(getString(R.string.go_to_location_dialog__longitude_error));
                isValid = false;
            } else {
                mLonEditText.setError(null);
            }

            // The dialog closes only on valid input, so the user can correct the fields in place.
            if (isValid) {
                goToLocation(lat, lon);

                dialog.dismiss();
            }
        }
    }

    @Override
    protected void onResume() {
        // Startup trace timestamp for the resume step, taken before super.onResume.
        AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.MainActivity");
        super.onResume();
    }
}
