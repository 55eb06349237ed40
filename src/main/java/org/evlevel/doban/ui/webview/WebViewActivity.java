/*
 * Opens the P_URL page by POSTing the account's session key as form data, after refreshing the
 * session cookie. JavaScript is on, and FullscreenEnableChromeClient is the chrome client.
 */
package org.evlevel.doban.ui.webview;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.FullscreenEnableChromeClient;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;

/**
 * Shows the page of the P_URL extra under the P_TITLE extra; up and back leave it (BaseActivity).
 */
public class WebViewActivity extends BaseActivity {
    private static String PARAM_URL = "P_URL";
    private static String PARAM_TITLE = "P_TITLE";
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);
        setTitle(getIntent().getStringExtra(PARAM_TITLE));

        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient()); // links open in this view
        mWebView.setWebChromeClient(new FullscreenEnableChromeClient(this));

        ApplicationLoader.accounts.refreshSessionCookie(); // the latest login session
        // The key travels as a form field in the POST body, not in the url.
        HashMap<String, String> params = new HashMap<>();
        params.put("key", ApplicationLoader.accounts.getOldSessionKey());
        // parsePostData turns the map into the bytes that postUrl sends as the request body.
        mWebView.postUrl(getIntent().getStringExtra(PARAM_URL), HttpUtils.parsePostData(params));
    }
}
