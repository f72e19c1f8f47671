/*
 * Walks a signed-in user through a series of licence pages until the current licence version is
 * agreed, then closes. onCreate sends a user with no AuthUser instance to login. Otherwise it
 * builds the first page at once from a loaded licence, or keeps a blocking progress dialog up
 * until onLicenseChanged delivers one. updateUI picks the page from warningSeen and
 * licenceAgreedVersion and puts a LicenseFragment or SummaryFragment in the container. Each
 * agreement comes back through onAgreePushed, which writes the raised values under the user's
 * database node and rebuilds the page.
 */
package com.prinoro.kaidu;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.prinoro.kaidu.fragments.LicenseFragment;
import com.prinoro.kaidu.fragments.SummaryFragment;
import com.prinoro.kaidu.models.CurrentLicense;
import com.prinoro.kaidu.network.AuthUser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CheckAccessActivity extends FragmentActivity implements AuthUser.OnLicenceChangeEventListener, AuthUser.OnUserChangeEventListener, LicenseFragment.OnAgreeListener {

    private static final String TAG = CheckAccessActivity.class.getSimpleName();

    /**
     * Created on the first showProgressDialog call and reused on later shows.
     */
    @VisibleForTesting
    public ProgressDialog mProgressDialog;

    /**
     * The page that holds the licence agreement; agreeing here records the current licence
     * version.
     */
    private final static int LICENSE_AGREEMENT_PAGE_NUMBER = 4;

    /**
     * The last page; a position equal to it shows SummaryFragment instead of a licence page.
     */
    public final static int MAX_PAGES = 5;

    protected AuthUser mAuthUser;
    /**
     * Set in onCreate from the loaded licence or in onLicenseChanged; updateUI and onAgreePushed
     * read its version.
     */
    private CurrentLicense mCurrentLicense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Gives the performance trace the time of each start step; onStart and onResume do the
        // same.
        AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.CheckAccessActivity");

        super.onCreate(savedInstanceState);
        mAuthUser = AuthUser.getInstance();
        // Without a signed-in user, hand off to login and stop here, since every later step reads
        // mAuthUser.
        if (mAuthUser == null) {
            startActivity(LoginActivity.startIntent(this));
            finish();
            return;
        }

        setContentView(R.layout.activity_check_access);

        // A licence that is already loaded lets the page be built now; otherwise the dialog stays
        // until onLicenseChanged.
        if (mAuthUser.isLoadedLicense()) {
            // finish only schedules the close, so the licence is still taken and the UI built
            // below.
            if (mAuthUser.hasNothingToAgreeWith()) {
                finish();
            }
            mCurrentLicense = mAuthUser.currentLicense;
            // On recreation the fragment manager restores the shown fragment, so only a fresh
            // start adds one.
            if (savedInstanceState == null) {
                updateUI();
            }
        } else {
            showProgressDialog();
        }

        mAuthUser.addUserChangeEventListener(this);
        mAuthUser.addLicenseChangeEventListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAuthUser.removeLicenseChangeEventListener(this);
        mAuthUser.removeUserChangeEventListener(this);
    }

    /**
     * Needs mCurrentLicense set. The computed position reaches the fragment as ARG_POSITION, and
     * replace leaves only that one page in the container.
     */
    private void updateUI() {
        if (mAuthUser.hasNothingToAgreeWith()) {
            finish();
        } else {
            Fragment firstFragment;
            Bundle args = new Bundle();
            firstFragment = new LicenseFragment();
            // Example: warningSeen 2 gives position 3, a LicenseFragment. warningSeen 3 gives 4;
            // if that licence version is already agreed it moves to 5, the SummaryFragment. With
            // warningSeen 3 or more and an older agreed version it shows (or goes back to) 4 with
            // the disclaimer.
            int position = mAuthUser.warningSeen + 1;
            if (mAuthUser.licenceAgreedVersion < mCurrentLicense.version && mAuthUser.warningSeen >= LICENSE_AGREEMENT_PAGE_NUMBER - 1) {
                Locale locale = getCurrentLocale();

                // The licence map is keyed by language code and serves only to check that the
                // language is offered; the page itself loads a bundled asset, e.g. "de" gives
                // disclaimer_de.html, else the English one.
                if (mCurrentLicense.url.containsKey(locale.getLanguage())) {
                    args.putString(LicenseFragment.ARG_LICENCE_URL, "file:///android_asset/disclaimer_" + locale.getLanguage() + ".html");
                } else {
                    args.putString(LicenseFragment.ARG_LICENCE_URL, "file:///android_asset/disclaimer_" + Locale.ENGLISH.getLanguage() + ".html");
                }
                position = LICENSE_AGREEMENT_PAGE_NUMBER;
            }
            if (LICENSE_AGREEMENT_PAGE_NUMBER == position && mAuthUser.licenceAgreedVersion >= mCurrentLicense.version) {
                position = position + 1;
            }
            args.putInt(LicenseFragment.ARG_POSITION, position);
            if (position == MAX_PAGES) {
                firstFragment = new SummaryFragment();
            }
            firstFragment.setArguments(args);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, firstFragment).commit();
        }
    }

    public static Intent startIntent(Context context) {
        Intent intent = new Intent(context, CheckAccessActivity.class);
        return intent;
    }

    @Override
    public void onLicenseChanged(CurrentLicense currentLicense) {
        if (mAuthUser.hasNothingToAgreeWith()) {
            finish();
        }
        mCurrentLicense = currentLicense;
        updateUI();
        hideProgressDialog();
    }

    @Override
    public void onAuthUserChanged(AuthUser authUser) {
        // Later reads and writes of warningSeen and licenceAgreedVersion go to the new user
        // object.
        mAuthUser = authUser;
        updateUI();
    }

    @Override
    public void onAgreePushed(int position) {
        Map<String, Object> childUpdates = new HashMap<>();

        if (mAuthUser.warningSeen < position) {
            mAuthUser.warningSeen = position;
            // Keys are full paths from the root, so both fields go in one updateChildren call.
            childUpdates.put(AuthUser.DB_PATH + mAuthUser.getUid() + "/warningSeen", mAuthUser.warningSeen);
        }

        if (LICENSE_AGREEMENT_PAGE_NUMBER == position) {
            mAuthUser.licenceAgreedVersion = mCurrentLicense.version;
            childUpdates.put(AuthUser.DB_PATH + mAuthUser.getUid() + "/licenceAgreedVersion", mAuthUser.licenceAgreedVersion);
        }

        // Agreeing again on an earlier page changes nothing, so there is no write and no rebuild.
        if (!childUpdates.isEmpty()) {
            // The write is not awaited; the local fields already hold the new values, so updateUI
            // uses them at once.
            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates);
            updateUI();
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    public Locale getCurrentLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            return getResources().getConfiguration().locale;
        }
    }

    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            // The user cannot dismiss the dialog while the licence loads.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Dismissed when the activity leaves the screen; hideProgressDialog does nothing if the
        // dialog is not showing.
        hideProgressDialog();
    }
    
    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.CheckAccessActivity");
        super.onResume();
        // The listeners that onPause removed come back.
        mAuthUser.addUserChangeEventListener(this);
        mAuthUser.addLicenseChangeEventListener(this);
    }
    
    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.CheckAccessActivity");
        super.onStart();
    }
}
