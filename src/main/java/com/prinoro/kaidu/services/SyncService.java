package com.prinoro.kaidu.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.prinoro.kaidu.ABaseAuthActivity;
import com.prinoro.kaidu.models.Flight;
import com.prinoro.kaidu.models.Zone;
import com.prinoro.kaidu.network.APIClient;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.network.callbacks.APIResponseListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads zones from the API into Firebase. The int extra "flags" is a mask of APIClient.TYPE_*
 * values: bit 1 loads the user's own zones, and each TYPE_ALL_* whose bits are all set loads the
 * active zones of that type. For example, 6 loads FUA only, and 7 loads the user's zones and FUA.
 */
public class SyncService extends Service {
    private static final String TAG = SyncService.class.getSimpleName();

    private static final int[] ALL_ZONES_TYPES = {
            APIClient.TYPE_ALL_FUA,
            APIClient.TYPE_ALL_NO_DRONE_ZONE,
            APIClient.TYPE_ALL_DRONE_ZONE
    };

    private DatabaseReference mDatabase;

    /**
     * Requests sent and not yet answered, over all start commands. The answers arrive on the main
     * thread, as the start commands do, so no locking is needed.
     */
    private int mPendingRequests = 0;
    private int mLastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        int updateFlags = intent != null ? intent.getIntExtra("flags", 0) : 0;

        if ((updateFlags & APIClient.TYPE_MY_ZONES) == APIClient.TYPE_MY_ZONES) {
            loadMyZones();
        }
        for (int zonesType : ALL_ZONES_TYPES) {
            if ((updateFlags & zonesType) == zonesType) {
                loadAllZones(zonesType);
            }
        }

        // The service stays alive until every request has been answered.
        if (mPendingRequests == 0) {
            stopSelf(mLastStartId);
        }
        return START_NOT_STICKY;
    }

    /**
     * Writes the user's flights to flight/uid/id and zone/id, then tells the screens to reload
     * them (a broadcast without a type shows no dialog).
     */
    private void loadMyZones() {
        mPendingRequests++;
        APIClient.getInstance(this).getZones(APIClient.TYPE_MY_ZONES, new APIResponseListener<Map<String, Flight>>() {
            @Override
            public void requestStarted() {

            }

            @Override
            public void requestCompleted(Map<String, Flight> flights) {
                String uid = AuthUser.getInstance().getUid();
                Map<String, Object> childUpdates = new HashMap<>();
                for (Flight flight : flights.values()) {
                    childUpdates.put(Flight.DB_PATH + uid + "/" + flight.id, flight);
                    childUpdates.put(Zone.DB_PATH + flight.id, flight);
                }
                if (!childUpdates.isEmpty()) {
                    mDatabase.updateChildren(childUpdates);
                }
                sendBroadcast(new Intent(ABaseAuthActivity.BROADCAST_UPDATE_CURRENT_FLIGHT));
                requestAnswered();
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                Log.e(TAG, "getZones " + APIClient.TYPE_MY_ZONES + ": " + error);
                requestAnswered();
            }
        });
    }

    /**
     * Writes the active zones of one type to zone/id.
     */
    private void loadAllZones(final int zonesType) {
        mPendingRequests++;
        APIClient.getInstance(this).getZones(zonesType, new APIResponseListener<Map<String, Flight>>() {
            @Override
            public void requestStarted() {

            }

            @Override
            public void requestCompleted(Map<String, Flight> zones) {
                Map<String, Object> childUpdates = new HashMap<>();
                for (Flight zone : zones.values()) {
                    childUpdates.put(Zone.DB_PATH + zone.id, zone);
                }
                if (!childUpdates.isEmpty()) {
                    mDatabase.updateChildren(childUpdates);
                }
                requestAnswered();
            }

            @Override
            public void requestEndedWithError(VolleyError error) {
                Log.e(TAG, "getZones " + zonesType + ": " + error);
                requestAnswered();
            }
        });
    }

    private void requestAnswered() {
        mPendingRequests--;
        if (mPendingRequests == 0) {
            stopSelf(mLastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
