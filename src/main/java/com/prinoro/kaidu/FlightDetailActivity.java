/*
 * Shows one flight of the signed-in user, read live from the Firebase Realtime Database under the
 * flight node for that user's uid and the flight id passed in the intent extra. Each flight
 * snapshot rebinds the status text and colour, the start and end labels and dates, the
 * coordinates, the cancel link and the message log. Only the first snapshot also requests the map
 * and, when the flight names a drone, attaches a second listener for that drone. Tapping cancel
 * erases a future flight or finishes a running one through the API client, then writes the changed
 * flight to two database paths.
 */
package com.prinoro.kaidu;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.databinding.ActivityFlightDetailBinding;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.models.ZoneMessage;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.TileProviderFactory;
import com.prinoro.kaidu.network.UpdateFlightResponseEnvelope;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;
import com.prinoro.kaidu.utils.Geo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own map-ready, click and map-click listener. The flight and drone references and
 * listeners are kept as fields so that onDestroy can detach them.
 */
public class FlightDetailActivity extends ABaseAuthActivity implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMapClickListener {

    private static String TAG = MainActivity.class.getSimpleName();
    /**
     * Intent extra that carries the flight id; its value is the key string as it stands.
     */
    public static String EXTRA_FLIGHT_KEY = "zoneId";

    private ActivityFlightDetailBinding mBinding;
    private Drone mDrone;
    /**
     * Stays null until the first flight snapshot arrives; onDataChange compares it with null to
     * tell the first load from later updates.
     */
    private Flight mFlight;
    /**
     * Set only in onMapReady, which is requested once a flight is loaded, so addZoneOnTheMap never
     * runs before a flight exists.
     */
    private GoogleMap mMap;
    private MessagesAdapter mMessagesAdapter;
    private DatabaseReference mFlightRef;
    private ValueEventListener mFlightListener;
    private DatabaseReference mDroneRef;
    private ValueEventListener mDroneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime(this.getClass().getName());

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String flightId = intent.getStringExtra(EXTRA_FLIGHT_KEY);
        // Without a flight id the screen closes at once and no listeners are attached, which
        // leaves mFlightRef and mDroneRef null for onDestroy.
        if (null == flightId) {
            finish();
        }else{

            mBinding = DataBindingUtil.setContentView(this, R.layout.activity_flight_detail);

            final TextView flightStatus = (TextView) findViewById(R.id.flight_status);
            final TextView flightFrom = (TextView) findViewById(R.id.flight_started_date);
            final TextView flightTill = (TextView) findViewById(R.id.flight_ended_date);
            final TextView cancelLink = (TextView) findViewById(R.id.flight_cancel);

            final TextView longitudeValue = (TextView) findViewById(R.id.longitude_value);
            final TextView latitudeValue = (TextView) findViewById(R.id.latitude_value);

            final TextView flightStart = (TextView) findViewById(R.id.flight_started_label);
            final TextView flightEnd = (TextView) findViewById(R.id.flight_ended_label);

            final View delimiter3 = findViewById(R.id.delimiter_third);
            final View delimiter4 = findViewById(R.id.delimiter_forth);
            final View logLabel = findViewById(R.id.log_label);

            final RecyclerView messagesListView = (RecyclerView) findViewById(R.id.flight_log_list);

            cancelLink.setOnClickListener(this);

            final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map);

            mMessagesAdapter = new MessagesAdapter();

            // notifyDataSetChanged in the flight listener triggers onChanged, so the log list,
            // both delimiters and the log label appear or hide together with each flight update.
            // For example, zero messages gives GONE on all four views.
            mMessagesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    super.onChanged();
                    if(mMessagesAdapter.getItemCount() > 0){
                        messagesListView.setVisibility(View.VISIBLE);

                        delimiter3.setVisibility(View.VISIBLE);
                        delimiter4.setVisibility(View.VISIBLE);
                        logLabel.setVisibility(View.VISIBLE);
                    }else{
                        messagesListView.setVisibility(View.GONE);
                        delimiter3.setVisibility(View.GONE);
                        delimiter4.setVisibility(View.GONE);
                        logLabel.setVisibility(View.GONE);
                    }
                }
            });

            messagesListView.setLayoutManager(new LinearLayoutManager(this));
            messagesListView.setAdapter(mMessagesAdapter);

            // Hidden by whichever callback ends the first load: the flight listener when the
            // flight has no drone, otherwise the drone listener, or either onCancelled.
            showProgressDialog();
            mFlightRef = FirebaseDatabase.getInstance().getReference()
                    .child(Flight.DB_NODE_NAME)
                    .child(mAuthUser.getUid())
                    .child(flightId);
            // Uses addValueEventListener rather than a one-shot read, so it fires once with the
            // current value and again on every later change until onDestroy removes it.
            mFlightListener = mFlightRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            boolean firstLoad = (mFlight == null);
                            mFlight = dataSnapshot.getValue(Flight.class);
                            if (mFlight == null) {
                                // Flight is unavailable.
                                Log.e(TAG, dataSnapshot.toString());
                                // A missing or unreadable flight closes the screen; the dialog is
                                // not hidden on this path.
                                finish();
                            } else {
                                mBinding.setFlight(mFlight);
                                flightStatus.setText(mFlight.getStatusStringRes());

                                // Warnings take precedence over info: red for a warning, orange
                                // for info only. An erased flight is then forced to dark grey,
                                // whatever its messages. With neither case the colour is left as
                                // it was.
                                if (mFlight.hasWarning()) {
                                    flightStatus.setTextColor(ContextCompat.getColor(FlightDetailActivity.this, R.color.red));
                                } else if (mFlight.hasInfo()) {
                                    flightStatus.setTextColor(ContextCompat.getColor(FlightDetailActivity.this, R.color.orange));
                                }
                                if(mFlight.status == Zone.ZoneStatus.ERASED) {
                                    flightStatus.setTextColor(ContextCompat.getColor(FlightDetailActivity.this, R.color.grey_dark2));
                                }
                                // Label tense follows the flight's timing, for example a flight
                                // that has started but not ended shows "started" and "ends".
                                if (!mFlight.isPast()) {
                                    flightEnd.setText(R.string._ends);
                                } else {
                                    flightEnd.setText(R.string._ended);
                                }
                                if (mFlight.isFuture()) {
                                    flightStart.setText(R.string._starts);
                                } else {
                                    flightStart.setText(R.string._started);
                                }

                                // Dates use a short date part and a medium time part, so seconds
                                // are included in the time.
                                flightFrom.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(mFlight.from));
                                flightTill.setText(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(mFlight.till));

                                // The centre coordinates are converted to degrees, minutes and
                                // seconds, and fixed E and N suffixes are appended.
                                longitudeValue.setText(Geo.decimalToDMS(mFlight.feature.center.lon) + " E");
                                latitudeValue.setText(Geo.decimalToDMS(mFlight.feature.center.lat) + " N");
                                // Cancelling is offered only for an active flight that is not
                                // past, which are the cases handled by onClick.
                                if (mFlight.isActive() && !mFlight.isPast()) {
                                    cancelLink.setVisibility(View.VISIBLE);
                                } else {
                                    cancelLink.setVisibility(View.GONE);
                                }

                                // The adapter takes the flight's message list directly, so no copy
                                // is made on each update.
                                mMessagesAdapter.data = mFlight.messages;
                                mMessagesAdapter.notifyDataSetChanged();

                                // Initialize map fragment (data is available)
                                if (firstLoad) {
                                    // Requesting the map only on the first load keeps onMapReady
                                    // from adding a second set of polygons, markers and overlays
                                    // on later snapshots.
                                    mapFragment.getMapAsync(FlightDetailActivity.this);

                                    // Drone data is loaded only when the flight references a
                                    // drone; without one the dialog goes now.
                                    if (mFlight.getDroneId() != null) {
                                        // Get Drone data from Firebase
                                        mDroneRef = FirebaseDatabase.getInstance().getReference()
                                                .child(Drone.DB_NODE_NAME)
                                                .child(mAuthUser.getUid())
                                                .child(mFlight.getDroneId());
                                        mDroneListener = mDroneRef.addValueEventListener(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                        mDrone = dataSnapshot.getValue(Drone.class);
                                                        mBinding.setDrone(mDrone);
                                                        // Hides the dialog shown before the flight request.
                                                        // This listener stays attached until the screen
                                                        // goes, so later drone changes also update the
                                                        // binding.
                                                        hideProgressDialog();
                                                    }

                                                    @Override
                                                    public void onCancelled(DatabaseError databaseError) {
                                                        hideProgressDialog();
                                                    }
                                                });
                                    } else {
                                        hideProgressDialog();
                                    }
                                }

                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            hideProgressDialog();
                        }
                    });
        }
    }

    /**
     * Calls super first, then removes listeners only when their references were set, which covers
     * a screen that finished before loading a flight or a flight without a drone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the flight and drone listeners, which stay attached while the screen lives.
        if (mFlightRef != null) {
            mFlightRef.removeEventListener(mFlightListener);
        }
        if (mDroneRef != null) {
            mDroneRef.removeEventListener(mDroneListener);
        }
    }

    /**
     * Requested only after the first flight snapshot, so mFlight is set here. Uses the hybrid map,
     * hides the map toolbar, layers WMS tiles from the default layers over the base map, and then
     * draws the flight.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        mMap.setOnMapClickListener(this);
        mMap.getUiSettings().setMapToolbarEnabled(false);

        TileProvider wmsTileProvider = TileProviderFactory.getOsgeoWmsTileProvider(TileProviderFactory.DEFAULT_LAYERS);
        mMap.addTileOverlay(new TileOverlayOptions().tileProvider(wmsTileProvider));

        addZoneOnTheMap(mFlight);
    }

    /**
     * Draws the zone polygon with a centre marker titled with the zone name. When the zone has
     * warnings, each warning message also gets its own polygon. The camera fits every drawn point
     * with 40 pixels of padding. For example, a four-point flight area plus two warning areas of
     * three points each gives bounds built from ten points. LatLngBounds.Builder.build needs at
     * least one included point.
     */
    private void addZoneOnTheMap(Zone zone) {
        PolygonOptions polygonStyle = new PolygonOptions();

        polygonStyle.geodesic(true);
        polygonStyle.strokeWidth(2);
        // The fill and stroke colours come from hasInfo, so a zone with info messages is drawn in
        // the warning colours instead of the approved ones.
        polygonStyle.fillColor(ContextCompat.getColor(this, zone.hasInfo() ? R.color.zone_warning_fill : R.color.zone_approved_fill))
                .strokeColor(ContextCompat.getColor(this, zone.hasInfo() ? R.color.zone_warning_stroke : R.color.zone_approved_stroke));
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();

        LatLng[] flightArea = zone.feature.getPoints();
        polygonStyle.add(flightArea);

        // Every point of the flight area goes into the bounds, so the camera update shows the
        // whole shape and not just the centre.
        for (LatLng point : flightArea) {
            bounds.include(point);
        }
        mMap.addPolygon(polygonStyle);
        mMap.addMarker(new MarkerOptions().position(zone.feature.center.toLatLng()).title(zone.name));

        // Add map area if flight is affected by other area restrictions
        if (zone.hasWarning()) {
            for (ZoneMessage message : zone.messages) {
                if (message.isWarning()) {
                    // Each restriction area gets new options in warning colours, so that its
                    // outline holds its own points only.
                    polygonStyle = new PolygonOptions().geodesic(true).strokeWidth(2);
                    polygonStyle.fillColor(ContextCompat.getColor(this, R.color.zone_warning_fill)).strokeColor(ContextCompat.getColor(this, R.color.zone_warning_stroke));
                    LatLng[] points = message.getPoints();
                    for (LatLng point : points) {
                        bounds.include(point);
                    }
                    polygonStyle.add(points);
                    mMap.addPolygon(polygonStyle);
                }
            }
        }

        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds.build(), 40);
        mMap.moveCamera(cu);
    }

    /**
     * Only the cancel link is handled; any other view id falls through with no effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flight_cancel:
                // A flight that has not started becomes ERASED. Otherwise it becomes FINISHED and
                // its end is cut to the current time. The local model is changed before the
                // request, so it holds the new status even if the request fails.
                mFlight.status = mFlight.isFuture() ? Zone.ZoneStatus.ERASED : Zone.ZoneStatus.FINISHED;
                if (!mFlight.isFuture()) {
                    mFlight.till = new Date();
                }

                APIClient.getInstance(FlightDetailActivity.this).updateFlight(mFlight, new APIResponseListener<UpdateFlightResponseEnvelope>() {
                    @Override
                    public void requestStarted() {
                        // Logs the API call to Firebase Crash before showing the progress dialog.
                        FirebaseCrash.log(APIClient.class.toString().concat(":updateFlight"));
                        showProgressDialog();
                    }

                    @Override
                    public void requestCompleted(UpdateFlightResponseEnvelope apiResponse) {
                        if (apiResponse.isSuccessful()) {
                            // All is good
                            Toast.makeText(FlightDetailActivity.this, mFlight.isFuture() ? R.string.flight_detail__cancel_success :R.string.flight_detail__finish_success, Toast.LENGTH_SHORT).show();

                            // Both writes go in one updateChildren call: the per-user flight path,
                            // which the flight listener above watches, and the shared zone path
                            // keyed by flight id. The flight listener then receives the new status
                            // and rebinds the screen.
                            Map<String, Object> childUpdates = new HashMap<>();
                            childUpdates.put(Flight.DB_PATH + mAuthUser.getUid() + "/" + mFlight.id, mFlight);
                            childUpdates.put(Zone.DB_PATH + mFlight.id, mFlight);

                            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);

                        } else {
                            // A response that arrives but is not successful leaves the database
                            // untouched and shows an error dialog.
                            AlertDialogHelper.error(FlightDetailActivity.this, getTitle(), mFlight.isFuture() ? R.string.flight_detail__cancel_failed :R.string.flight_detail__finish_failed);
                        }

                        hideProgressDialog();
                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        FirebaseCrash.report(error);

                        // An authentication failure also logs the user out through the AuthUser
                        // singleton, if one exists, before the error dialog is shown.
                        if (error instanceof AuthFailureError) {
                            AuthUser auth = AuthUser.getInstance();
                            if (auth != null) {
                                auth.logOut(FlightDetailActivity.this);
                            }
                        }

                        hideProgressDialog();

                        // Volley errors can carry a null message, so it is logged only when
                        // present.
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }

                        AlertDialogHelper.error(FlightDetailActivity.this, getTitle(), mFlight.isFuture() ? R.string.flight_detail__cancel_failed :R.string.flight_detail__finish_failed);
                    }
                });
                break;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime(this.getClass().getName());

        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime(this.getClass().getName());

        super.onStart();
    }

    /**
     * Holds the date, time, message text and coloured delimiter icon of one log row.
     */
    private class ZoneMessageViewHolder extends RecyclerView.ViewHolder {
        public TextView date;
        public TextView time;
        public TextView message;
        public ImageView delimiterIcon;

        public ZoneMessageViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.flight_log_date);
            time = (TextView) itemView.findViewById(R.id.flight_log_time);
            message = (TextView) itemView.findViewById(R.id.flight_log_message);
            delimiterIcon = (ImageView) itemView.findViewById(R.id.delimiter);

        }
    }

    /**
     * Lists the flight's messages in their stored order. The field starts as an empty list, so the
     * count is zero before the first flight snapshot replaces it.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<ZoneMessageViewHolder> {
        ArrayList<ZoneMessage> data = new ArrayList<>();

        public MessagesAdapter() {
        }

        MessagesAdapter(ArrayList<ZoneMessage> data) {
            this.data = data;
        }

        @Override
        public ZoneMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_log_item, parent, false);
            return new ZoneMessageViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ZoneMessageViewHolder holder, int position) {
            // The creation time is shown in two parts: a short date and a short time.
            ZoneMessage item = data.get(position);

            holder.date.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(item.created));
            holder.time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(item.created));
            holder.message.setText(item.text);
            // The icon is red for warning messages and orange for all others.
            holder.delimiterIcon.setImageResource(item.isWarning()? R.drawable.circle_red:R.drawable.circle_orange);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
