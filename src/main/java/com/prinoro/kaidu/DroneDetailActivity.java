/*
 * Shows one drone of the signed-in user, chosen by the droneKey extra, and lets the user open its
 * flights or remove it. A value listener on the drone's node keeps mDrone and the data binding
 * current, and onDestroy detaches it. Removal takes the id out of the user's droneIds and sends
 * the user with APIClient.updateUser. Only on success is the drone node deleted and the screen
 * closed; each failure puts the id back and shows an error.
 */
package com.prinoro.kaidu;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.databinding.ActivityDroneDetailBinding;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.UpdateUserResponseEnvelope;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;

public class DroneDetailActivity extends ABaseAuthActivity implements View.OnClickListener {

    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Intent extra holding the drone's database key; without it the activity closes at once.
     */
    public static String EXTRA_DRONE_KEY = "droneKey";

    private Drone mDrone;

    private ActivityDroneDetailBinding mBinding;

    private DatabaseReference mDroneRef;
    /**
     * Kept so onDestroy can detach this same listener.
     */
    private ValueEventListener mDroneListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.DroneDetailActivity");

        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_drone_detail);

        Intent intent = getIntent();
        String droneKey = intent.getStringExtra(EXTRA_DRONE_KEY);

        // With no key nothing is attached and mDroneRef stays null, which onDestroy checks.
        if (droneKey == null) {
            finish();
        } else {

            mDroneRef = FirebaseDatabase.getInstance().getReference()
                    .child(Drone.DB_NODE_NAME)
                    .child(mAuthUser.getUid())
                    .child(droneKey);
            mDroneListener = mDroneRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // getValue yields null once the node has no data, and the binding then gets
                    // null too.
                    mDrone = dataSnapshot.getValue(Drone.class);
                    mBinding.setDrone(mDrone);
                }

                // A cancelled read leaves whatever drone was last shown.
                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


            findViewById(R.id.flight_list_link).setOnClickListener(this);
            findViewById(R.id.drone_remove).setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the drone listener that onCreate attached.
        if (mDroneRef != null) {
            mDroneRef.removeEventListener(mDroneListener);
        }
    }

    @Override
    public void onClick(View v) {
        // Both actions need the drone, which the first database answer brings.
        if (mDrone == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.flight_list_link:
                Intent intent = new Intent(this, FlightsActivity.class);
                // The flights list is named by the drone's id field.
                intent.putExtra(FlightsActivity.EXTRA_DRONE_KEY, mDrone.id);

                startActivity(intent);
                break;
            case R.id.drone_remove:
                final DatabaseReference dronesRef = FirebaseDatabase.getInstance().getReference()
                        .child(Drone.DB_NODE_NAME).child(mAuthUser.getUid());
                // Removed before the call so the server receives the list without it; each failure
                // branch adds it back.
                mAuthUser.droneIds.remove(mDrone.id);
                APIClient.getInstance(DroneDetailActivity.this).updateUser(mAuthUser, new APIResponseListener<UpdateUserResponseEnvelope>() {
                    @Override
                    public void requestStarted() {
                        FirebaseCrash.log(APIClient.class.toString() + ":updateUser");
                        showProgressDialog();
                    }

                    @Override
                    public void requestCompleted(UpdateUserResponseEnvelope updateUserResponse) {
                        hideProgressDialog();
                        if (updateUserResponse.isSuccessful()) {
                            // The drone node is deleted only after the server accepted the shorter
                            // list.
                            dronesRef.child(mDrone.id).removeValue();
                            finish();
                        } else if (updateUserResponse.errorMsg != null) {
                            // Puts the id back so the local list matches the server again; the
                            // server's message is shown.
                            mAuthUser.droneIds.add(mDrone.id);
                            AlertDialogHelper.error(DroneDetailActivity.this, getTitle(), updateUserResponse.errorMsg);
                        } else {
                            mAuthUser.droneIds.add(mDrone.id);
                            AlertDialogHelper.error(DroneDetailActivity.this, getTitle(), R.string.drone_detail__removing_drone_failed);
                        }

                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        FirebaseCrash.report(error);
                        // The id is restored before any logout or dialog.
                        mAuthUser.droneIds.add(mDrone.id);
                        if (error instanceof AuthFailureError) {
                            AuthUser user = AuthUser.getInstance();
                            if (user != null) {
                                user.logOut(DroneDetailActivity.this);
                            }
                        }
                        hideProgressDialog();
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }
                        AlertDialogHelper.error(DroneDetailActivity.this, getTitle(), R.string.drone_detail__removing_drone_failed);
                    }
                });

                break;
        }
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.DroneDetailActivity");
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.DroneDetailActivity");
        super.onStart();
    }
}
