/*
 * Shows one page of a multi-page guide and reports presses of its agree button to the host
 * activity. The page layout is chosen from a position taken from the arguments, or from saved
 * state when the fragment is recreated. The host must implement OnAgreeListener: onAttach casts
 * the context to it, and onClick forwards the current position through it. onSaveInstanceState
 * writes the position and license URL back, so a recreated fragment reopens on the same page. Only
 * position 4 loads the license URL into a web view.
 */
package com.prinoro.kaidu.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.prinoro.kaidu.R;

public class LicenseFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_POSITION = "position";
    public static final String ARG_LICENCE_URL = "licence_URL";
    /**
     * Stays -1 until onCreateView reads the position from saved state or arguments.
     */
    int mCurrentPosition = -1;
    String mLicenseUrl;

    protected OnAgreeListener mCallback;
    protected View mAgreeButton;

    public LicenseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state takes precedence over arguments, so a restored fragment keeps the page it
        // last showed. When there is no saved state, the arguments bundle must have been supplied
        // when the fragment was created.
        if (savedInstanceState != null) {
            mCurrentPosition = savedInstanceState.getInt(ARG_POSITION);
            mLicenseUrl = savedInstanceState.getString(ARG_LICENCE_URL);
        } else {
            Bundle args = getArguments(); // Get the arguments of the fragment
            mCurrentPosition = args.getInt(ARG_POSITION);
            mLicenseUrl = args.getString(ARG_LICENCE_URL);
        }

        int resource;
        // Positions 2 to 4 have their own layouts; any other value, including 1, 0 or -1, falls
        // back to the first guide layout.
        switch (mCurrentPosition) {
            case 2: resource = R.layout.fragment_guide_2; break;
            case 3: resource = R.layout.fragment_guide_3; break;
            case 4: resource = R.layout.fragment_guide_4; break;
            default: resource = R.layout.fragment_guide_1; break;
        }

        View v = inflater.inflate(resource, container, false);

        // Only the fourth page's layout holds the web view. JavaScript is enabled before the
        // license URL is loaded.
        if (mCurrentPosition == 4) {
            WebView webView = (WebView) v.findViewById(R.id.webview);
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.loadUrl(mLicenseUrl);
        }

        // Every layout chosen above must contain agree_button, since the result of findViewById is
        // used without a check.
        mAgreeButton = v.findViewById(R.id.agree_button);
        mAgreeButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARG_POSITION, mCurrentPosition);
        outState.putString(ARG_LICENCE_URL, mLicenseUrl);
    }

    @Override
    public void onClick(View v) {
        // Nothing happens when no listener has been attached.
        if(mCallback!=null) {
            mCallback.onAgreePushed(mCurrentPosition);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The host activity itself acts as the listener. A context that does not implement the
            // interface is rethrown with a message naming that context.
            mCallback = (OnAgreeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnAgreeListener");
        }
    }

    public interface OnAgreeListener {
        /**
         * Receives the position of the page whose agree button was pressed.
         */
        void onAgreePushed(int currentPosition);
    }
}
