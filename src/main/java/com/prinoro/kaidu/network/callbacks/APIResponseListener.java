package com.prinoro.kaidu.network.callbacks;

import com.android.volley.VolleyError;

/**
 * Callbacks of one API call: requestStarted when the call is made, then either requestCompleted
 * with the parsed answer or requestEndedWithError.
 */
public interface APIResponseListener<T> {
    void requestStarted();

    void requestCompleted(T object);

    void requestEndedWithError(VolleyError error);
}
