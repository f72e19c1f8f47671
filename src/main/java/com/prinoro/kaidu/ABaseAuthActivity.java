/*
 * Base for screens that need a signed-in user. onCreate and onResume send unauthenticated users to
 * LoginActivity. While resumed, the screen listens to AuthUser for logout, user and license
 * changes, and to a flight-update broadcast. The broadcast's "type" extra drives the preflight and
 * conflict alerts. Listeners and the receiver are added in onResume and removed in onPause, except
 * the user-change listener, which lives until onDestroy.
 */
package com.prinoro.kaidu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.network.AuthUser;
import com.prinoro.kaidu.utils.AlertDialogHelper;

/**
 * Base class for activities that require authentication
 */

public abstract class ABaseAuthActivity extends ABaseActivity implements
        AuthUser.OnLicenceChangeEventListener,
        AuthUser.OnUserChangeEventListener,
        AuthUser.OnLogOutListner {

    /**
     * The current AuthUser. It is refreshed in onResume and replaced by onAuthUserChanged.
     */
    protected AuthUser mAuthUser;
    /**
     * Created once in onCreate and registered for each resume/pause cycle. Registration must stay
     * paired, since unregistering a receiver that is not registered throws.
     */
    protected BroadcastReceiver mFlightBroadcastReceiver;
    /**
     * The broadcast action this screen listens for. Senders put the update kind in the "type"
     * extra.
     */
    public static final String BROADCAST_UPDATE_CURRENT_FLIGHT = "com.prinoro.kaidu.event.BROADCAST_UPDATE_CURRENT_FLIGHT";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Users who are not authenticated are sent to LoginActivity.
        mAuthUser = AuthUser.getInstance();
        if (mAuthUser == null || !mAuthUser.isAuthenticated() ) {
            startActivity(LoginActivity.startIntent(this));
            finish();
        }

        // The receiver only forwards the "type" extra, so subclasses can override
        // onFlightUpdateReceive to handle it.
        mFlightBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onFlightUpdateReceive(intent.getStringExtra("type"));
            }
        };

    }


    /**
     * On Flight Update Receive
     * @param type type
     */
    protected void onFlightUpdateReceive(String type) {

        // Only "preflight" and "conflict" raise an alert; any other value, including null, is
        // ignored. Calling equals on the literal keeps a null type from throwing.
        if ( "preflight".equals(type) ) {

            AlertDialogHelper.error(ABaseAuthActivity.this, R.string.notification_preflight_title, R.string.notification_preflight_body, new Runnable() {
                @Override
                public void run() {
                    // Dismissing the alert opens MainActivity, unless this screen already is
                    // MainActivity.
                    if (!(ABaseAuthActivity.this instanceof MainActivity)) {
                        startActivity(new Intent(ABaseAuthActivity.this, MainActivity.class));
                    }
                }
            });
        }

        if ( "conflict".equals(type) ) {

            AlertDialogHelper.error(ABaseAuthActivity.this, R.string.notification_conflict_title, R.string.notification_conflict_body, new Runnable() {
                @Override
                public void run() {
                    if (!(ABaseAuthActivity.this instanceof MainActivity)) {
                        startActivity(new Intent(ABaseAuthActivity.this, MainActivity.class));
                    }
                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        mAuthUser = AuthUser.getInstance();
        if (mAuthUser == null || !mAuthUser.isAuthenticated() ) {
            startActivity(LoginActivity.startIntent(this));
            finish();
        }

        mAuthUser.addUserChangeEventListener(this);
        mAuthUser.addUserLogoutEventListener(this);

        // If the license is already loaded, it is checked at once. Otherwise the check waits for
        // onLicenseChanged.
        if (mAuthUser.isLoadedLicense()) {
            if (!mAuthUser.hasNothingToAgreeWith()) {
                startActivity(new Intent(this, CheckAccessActivity.class));
            }
        } else {
            // Removed again in onPause, even on resumes where it was never added.
            mAuthUser.addLicenseChangeEventListener(this);
        }

        IntentFilter filter = new IntentFilter(BROADCAST_UPDATE_CURRENT_FLIGHT);
        registerReceiver(mFlightBroadcastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAuthUser.removeLicenseChangeEventListener(this);
        mAuthUser.removeUserLogoutEventListener(this);
        unregisterReceiver(mFlightBroadcastReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The user-change listener stays while the screen is paused, so that it keeps in step
        // with the user, and goes with the screen.
        mAuthUser.removeUserChangeEventListener(this);
    }


    @Override
    public void onLicenseChanged(CurrentLicense license) {
        // Unlike the check in onResume, this path also closes the current screen after opening
        // CheckAccessActivity.
        if (!mAuthUser.hasNothingToAgreeWith()) {
            startActivity(new Intent(this, CheckAccessActivity.class));
            finish();
        }
    }

    @Override
    public void onAuthUserLogedOut() {
        startActivity(LoginActivity.startIntent(this));
        finish();
    }


    @Override
    public void onAuthUserChanged(AuthUser user) {
        mAuthUser = user;
    }
}
