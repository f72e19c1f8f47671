/*
 * Lists the signed-in user's drones, ordered by their created field, and leads to adding or
 * opening one. A FirebaseRecyclerAdapter over the query binds each drone to a DroneViewHolder, and
 * a tap on a row opens DroneDetailActivity with that row's database key. cleanup in onDestroy
 * releases the adapter. A separate one-shot read of the same query only keeps a progress dialog up
 * until the first answer or a cancel.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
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
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.views.viewholders.DroneViewHolder;

public class DronesActivity extends ABaseAuthActivity implements View.OnClickListener {

    private static String TAG = DronesActivity.class.getSimpleName();

    /**
     * Follows the query live, so drones added or removed elsewhere show here without a reload.
     */
    private FirebaseRecyclerAdapter<Drone, DroneViewHolder> mAdapter;
    private RecyclerView mRecycler;

    private DatabaseReference mDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.DronesActivity");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drones);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider));



        findViewById(R.id.fab_add).setOnClickListener(this);

        mRecycler = (RecyclerView) findViewById(R.id.drone_list);
        mRecycler.addItemDecoration(dividerItemDecoration);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        mRecycler.setLayoutManager(new LinearLayoutManager(this));


        // Only this user's drones, sorted by the created child.
        final Query dronesQuery = mDatabase.child(Drone.DB_NODE_NAME)
                .child(mAuthUser.getUid()).orderByChild("created");
        mAdapter = new FirebaseRecyclerAdapter<Drone, DroneViewHolder>(Drone.class, R.layout.recycler_view_drone_item,
                DroneViewHolder.class, dronesQuery) {
            @Override
            protected void populateViewHolder(final DroneViewHolder viewHolder, final Drone model, final int position) {
                // The row's node gives the key that DroneDetailActivity reads its drone by.
                final DatabaseReference postRef = getRef(position);

                // Set click listener for the whole item view
                final String droneKey = postRef.getKey();
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DronesActivity.this, DroneDetailActivity.class);
                        intent.putExtra(DroneDetailActivity.EXTRA_DRONE_KEY, droneKey);
                        startActivity(intent);
                    }
                });

                viewHolder.droneName.setText(model.product);
                viewHolder.droneSerial.setText(model.registrationNumber);
                // The icon resource is chosen by the model itself from this context.
                viewHolder.droneIcon.setImageResource(model.getIconId(DronesActivity.this));
                viewHolder.droneName.setText(model.product);
            }
        };

        showProgressDialog();
        // This read does not feed the list; it only hides the dialog once the first data or a
        // cancel arrives.
        dronesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                hideProgressDialog();
                dronesQuery.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                hideProgressDialog();
                dronesQuery.removeEventListener(this);
            }
        });
        // Attaching the adapter starts the list filling from the query.
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the adapter's database listeners.
        mAdapter.cleanup();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab_add:
                //Show form
                startActivity(DroneAddActivity.startIntent(this));
                break;
        }
    }

    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, DronesActivity.class);
        return intent;
    }

    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.DronesActivity");
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.DronesActivity");
        super.onStart();
    }
}
