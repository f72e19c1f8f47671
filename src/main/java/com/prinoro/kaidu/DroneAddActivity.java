/*
 * Collects a new drone's details in a form and registers it for the signed-in user. On a tap the
 * form is checked, a Drone is built with the product text as its id, and the id is added to the
 * user's droneIds before APIClient.updateUser sends the user. Only a successful response writes
 * the drone and the id list to the database and closes the screen. A rejection or a network error
 * takes the id back out, may delete the drone node, and shows an error dialog. mAuthUser and the
 * progress dialog come from ABaseAuthActivity.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.models.Drone;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.UpdateUserResponseEnvelope;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;
import com.prinoro.kaidu.utils.AlertDialogHelper;

public class DroneAddActivity extends ABaseAuthActivity {

    private static String TAG = MainActivity.class.getSimpleName();

    /**
     * Form fields, looked up in onCreate after the layout is set.
     */
    EditText mManufacturerText;
    EditText mProductText;
    EditText mModelNumberText;
    EditText mRegistrationNumberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.DroneAddActivity");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drone_add);

        mManufacturerText = (EditText) findViewById(R.id.manufacturer);
        mProductText = (EditText) findViewById(R.id.product);
        mModelNumberText = (EditText) findViewById(R.id.model_number);
        mRegistrationNumberText = (EditText) findViewById(R.id.registration_number);

        findViewById(R.id.add_drone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateForm()) {
                    return;
                }
                // Drones live under the drone node, then the user's uid, then the drone id.
                final DatabaseReference dronesRef = FirebaseDatabase.getInstance().getReference()
                        .child(Drone.DB_NODE_NAME).child(mAuthUser.getUid());

                final Drone drone = new Drone();
                // The product text doubles as the id and so as the database key, which is why
                // validateForm checks only the product.
                drone.id = mProductText.getText().toString();
                drone.manufacturer = mManufacturerText.getText().toString();
                drone.product = mProductText.getText().toString();
                drone.modelNumber = mModelNumberText.getText().toString();
                drone.registrationNumber = mRegistrationNumberText.getText().toString();
                // A drone the user already has under this id is kept if the call fails.
                final boolean known = mAuthUser.getDrone(drone.id) != null;
                // The id goes into the list before the call so the server receives the new list;
                // each failure path removes it again.
                mAuthUser.droneIds.add(drone.id);
                APIClient.getInstance(DroneAddActivity.this).updateUser(mAuthUser, new APIResponseListener<UpdateUserResponseEnvelope>() {
                    @Override
                    public void requestStarted() {
                        FirebaseCrash.log(APIClient.class.toString() + ":updateUser");
                        showProgressDialog();
                    }

                    @Override
                    public void requestCompleted(UpdateUserResponseEnvelope updateUserResponse) {
                        hideProgressDialog();
                        if (updateUserResponse.isSuccessful()) {
                            // Written only after the server accepted: the drone under its id and
                            // the whole id list under the user's record.
                            dronesRef.child(drone.id).setValue(drone);
                            FirebaseDatabase database = FirebaseDatabase.getInstance();
                            database.getReference()
                                    .child(AuthUser.DB_PATH)
                                    .child(mAuthUser.getUid())
                                    .child("droneIds").setValue(mAuthUser.droneIds);
                            finish();
                        } else {
                            // On rejection, a node under this id that was not the user's before is
                            // removed, and the server's message is shown when it sent one.
                            if (!known) {
                                dronesRef.child(drone.id).removeValue();
                            }
                            mAuthUser.droneIds.remove(drone.id);
                            if (updateUserResponse.errorMsg != null) {
                                AlertDialogHelper.error(DroneAddActivity.this, getTitle(), updateUserResponse.errorMsg);
                            } else {
                                AlertDialogHelper.error(DroneAddActivity.this, getTitle(), R.string.new_drone__adding_drone_failed);
                            }
                        }

                    }

                    @Override
                    public void requestEndedWithError(VolleyError error) {
                        FirebaseCrash.report(error);
                        // An auth failure also logs the user out, on top of the error dialog
                        // below.
                        if (error instanceof AuthFailureError) {
                            AuthUser user = AuthUser.getInstance();
                            if (user != null) {
                                user.logOut(DroneAddActivity.this);
                            }
                        }
                        hideProgressDialog();
                        // The same undo as for a rejection; the dialog shows the generic text
                        // whatever the error.
                        if (!known) {
                            dronesRef.child(drone.id).removeValue();
                        }
                        mAuthUser.droneIds.remove(drone.id);
                        if (error.getMessage() != null) {
                            Log.e(TAG, error.getMessage());
                        }
                        AlertDialogHelper.error(DroneAddActivity.this, getTitle(), R.string.new_drone__adding_drone_failed);
                    }
                });
            }
        });
    }

    /**
     * Sets or clears the error each time, so a corrected field loses its old error. The product
     * becomes a database key, so it may not hold what keys can't: . # $ [ ] / or control
     * characters.
     */
    private boolean validateForm() {
        boolean result = true;
        if (TextUtils.isEmpty(mProductText.getText().toString())) {
            mProductText.setError("Required");
            result = false;
        } else if (!mProductText.getText().toString().matches("[^.#$\\[\\]/\\p{Cntrl}]+")) {
            mProductText.setError(getString(R.string.new_drone__product_invalid));
            result = false;
        } else {
            mProductText.setError(null);
        }

        return result;
    }

    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, DroneAddActivity.class);
        return intent;
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.DroneAddActivity");
        super.onResume();
    }
    
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.DroneAddActivity");
        super.onStart();
    }
}
