/* Stand-in for Google Play services' GoogleApiClient: connects at once (from the main looper) to the APIs added; no Play services needed. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() reports onConnected(null) to the connection callbacks from the main looper, unless
 * disconnect() came first.
 */
public final class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        /**
         * This stub never calls this method, whereas Play services calls it when the connection is
         * lost.
         */
        void onConnectionSuspended(int cause);
    }

    public static final class Builder {
        private final Context mContext;
        private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<>();
        private final List<Api> mApis = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            mConnectionCallbacks.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            mApis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mConnectionCallbacks, mApis);
        }
    }

    private final Context mContext;
    private final List<ConnectionCallbacks> mConnectionCallbacks;
    private final List<Api> mApis;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mConnecting;
    private boolean mConnected;

    private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks, List<Api> apis) {
        mContext = context;
        mConnectionCallbacks = new ArrayList<>(connectionCallbacks);
        mApis = new ArrayList<>(apis);
    }

    public void connect() {
        if (mConnecting || mConnected) {
            return;
        }
        mConnecting = true;
        // Play services can fail a connection and report it to an OnConnectionFailedListener; this
        // stub needs no Play services and always succeeds.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * Whether the client is connected and was built with api.
     */
    public boolean hasConnectedApi(Api api) {
        return mConnected && mApis.contains(api);
    }

    public Context getContext() {
        return mContext;
    }
}
