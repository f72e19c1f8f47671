/*
 * Loads the registration page from the build configuration in a WebView with JavaScript enabled.
 * The base class's progress dialog is shown while loading, and a toast appears when a resource
 * fails.
 */
package com.prinoro.kaidu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.perf.metrics.AppStartTrace;

public class SignUpActivity extends ABaseActivity {
  private WebView mWebView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AppStartTrace.setLauncherActivityOnCreateTime("com.prinoro.kaidu.SignUpActivity");
    setContentView(R.layout.activity_sign_up);
    super.onCreate(savedInstanceState);
    mWebView = findViewById(R.id.webview);
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    mWebView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Progress runs from 0 to 100: a report of 40 shows the dialog, and only 100 hides it.
        if (newProgress < 100) {
          showProgressDialog();
        } else {
          hideProgressDialog();
        }
      }
    });
    mWebView.setWebViewClient(new WebViewClient() {
      // This overload is called only on API 23 and later, and can fire for any failing resource,
      // not only the main page.
      @RequiresApi(api = Build.VERSION_CODES.M)
      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        Toast.makeText(SignUpActivity.this, "Oh no! " + error.getDescription(), Toast.LENGTH_SHORT).show();
      }
    });
    mWebView.loadUrl(BuildConfig.REGISTRATION_URL);
  }

  public static Intent startIntent(Context context) {
    Intent i = new Intent(context, SignUpActivity.class);
    return i;
  }

  @Override
  protected void onResume() {
    AppStartTrace.setLauncherActivityOnResumeTime("com.prinoro.kaidu.SignUpActivity");
    super.onResume();
  }

  @Override
  protected void onStart() {
    AppStartTrace.setLauncherActivityOnStartTime("com.prinoro.kaidu.SignUpActivity");
    super.onStart();
  }
}
