/*
 * Shows the signed-in user's flights in a live list and opens a flight's detail screen when its
 * row is tapped. onCreate builds one Firebase query: all flights ordered by "from", or only those
 * whose droneId equals the drone key extra. The same query feeds a FirebaseUI recycler adapter and
 * a one-time read. The one-time read hides the progress dialog. Adapter insert and remove events,
 * plus a non-empty first read, toggle the empty view. onDestroy calls the adapter's cleanup.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.views.viewholders.FlightViewHolder;

public class FlightsActivity extends ABaseAuthActivity {

    private static String TAG = FlightsActivity.class.getSimpleName();
    /**
     * Optional intent extra. When it is absent, the list shows every flight of the user.
     */
    public static String EXTRA_DRONE_KEY = "droneKey";

    private DatabaseReference mDatabase;

    private RecyclerView mRecycler;
    private View mEmptyView;
    private FirebaseRecyclerAdapter<Flight, FlightViewHolder> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.FlightsActivity");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flights);

        Intent intent = getIntent();
        String droneKey = intent.getStringExtra(EXTRA_DRONE_KEY);

        mRecycler = (RecyclerView) findViewById(R.id.flight_list);
        mEmptyView = findViewById(R.id.empty_view);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end places the last item of the query order at the top,
        // so the largest "from" value is shown first.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(layoutManager);

        Query flightsQuery = mDatabase
                .child(Flight.DB_NODE_NAME)
                .child(mAuthUser.getUid());
        // The filtered branch orders by droneId to use equalTo, so its rows are not sorted by
        // "from".
        if (droneKey == null)
            flightsQuery = flightsQuery.orderByChild("from");
        else
            flightsQuery = flightsQuery.orderByChild("droneId").equalTo(droneKey);
        mAdapter = new FirebaseRecyclerAdapter<Flight, FlightViewHolder>(Flight.class,
                R.layout.recycler_view_flight_item, FlightViewHolder.class,
                flightsQuery) {

            @Override
            protected void populateViewHolder(FlightViewHolder viewHolder, Flight model,
                                              final int position) {
                // Create a reference to  flight
                final DatabaseReference postRef = getRef(position);

                // Set click listener for the whole flight view
                final String flightId = postRef.getKey();

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(FlightsActivity.this, FlightDetailActivity.class);
                        intent.putExtra(FlightDetailActivity.EXTRA_FLIGHT_KEY, flightId);
                        startActivity(intent);
                    }
                });

                viewHolder.bindToFlight(FlightsActivity.this, model);
            }
        };

        // Hidden once the one-time read below delivers data or is cancelled.
        showProgressDialog();

        // Runs refreshEmptyView on every insert or removal from the live query, so the empty view
        // follows the list after the first load.
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                refreshEmptyView();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                refreshEmptyView();
            }
        });

        mRecycler.setAdapter(mAdapter);

        // Used only to end the progress dialog. When the first read has no children,
        // refreshEmptyView is not called from here.
        flightsQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgressDialog();
                if (dataSnapshot.hasChildren()) {
                    refreshEmptyView();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAdapter.cleanup();
    }


    /**
     * Shows the empty view only when the adapter has zero items. The null check covers layouts
     * without an empty_view.
     */
    private void refreshEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets no drone key, so the screen opens with the unfiltered list.
     */
    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, FlightsActivity.class);
        return intent;
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.FlightsActivity");
        super.onResume();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.FlightsActivity");
        super.onStart();
    }

}
