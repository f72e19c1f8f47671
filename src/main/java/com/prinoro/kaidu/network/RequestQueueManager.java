package com.prinoro.kaidu.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Holds the app's two Volley queues. The re-login of APIClient.AuthRetryPolicy goes to the second
 * one, because the policy blocks a thread of the first while it waits for that login.
 */
public class RequestQueueManager {
    private static RequestQueueManager mInstance;

    private RequestQueue mRequestQueue;

    private RequestQueue mAuthenticateQueue;

    private RequestQueueManager() {
        // The server keeps the login as a session cookie. HurlStack's HttpURLConnection keeps
        // cookies only through the process-wide CookieHandler, so one is installed here.
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
        // Nothing is cached: every answer belongs to the session it was asked in.
        mRequestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
        mAuthenticateQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        mAuthenticateQueue.start();
    }

    /**
     * The context is not kept; the queues need none.
     */
    public static synchronized RequestQueueManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RequestQueueManager();
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }

    public <T> void addToAuthenticateQueue(Request<T> request) {
        mAuthenticateQueue.add(request);
    }
}
