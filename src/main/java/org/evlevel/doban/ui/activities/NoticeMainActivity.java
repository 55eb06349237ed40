/*
 * Shows the notice list page in a WebView and opens single notices in NoticeActivity. onCreate
 * posts the session key as form data to the list address; init posts it again and installs
 * WebViewClientClass. Link handling relies on isSiteUrl: a link on the same host as mUrl whose
 * path is under /mobile loads in the WebView with HttpUtils' custom headers, and anything else
 * goes to an external viewer. Page script can call openNoticeView on the object registered as
 * "android" to open one notice by its serial.
 */
package org.evlevel.doban.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;

public class NoticeMainActivity extends BaseActivity {
    String mUrl = "https://app.example/mobile/notice_main/";
    private WebView mWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.swipe_refresh_webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(R.string.notice);

        mWebView = findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        // JavaScript is enabled just above, which the bridge needs to be callable. Page script
        // reaches AndroidBridge as window.android.
        mWebView.addJavascriptInterface(new AndroidBridge(), "android");
        mWebView.setWebChromeClient(new MyWebChromeClient());

        Map<String, String> nameValues = new HashMap<>();
        nameValues.put("key", ApplicationLoader.accounts.getOldSessionKey());
        byte[] postData = HttpUtils.parsePostData(nameValues);
        mWebView.postUrl(mUrl, postData);

        init();
    }

    public void init() {
        Map<String, String> nameValues = new HashMap<>();
        nameValues.put("key", ApplicationLoader.accounts.getOldSessionKey());
        byte[] postData = HttpUtils.parsePostData(nameValues);
        mWebView.postUrl(mUrl, postData);

        mWebView.setWebViewClient(new WebViewClientClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Accepts only the http and https schemes, a host equal to mUrl's host ignoring case, and a
     * path starting with "/mobile". A same-host link to /mobile/notice/ passes. A link to another
     * host, a mailto link, or null returns false.
     */
    private boolean isSiteUrl(String url) {
        if (url == null)
            return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host != null && host.equalsIgnoreCase(Uri.parse(mUrl).getHost())
                && path != null && path.startsWith("/mobile");
    }

    private class MyWebChromeClient extends WebChromeClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isSiteUrl(url)) {
                Map<String, String> customHeaders = HttpUtils.getCustomHeaders();
                // Links after the first page load with the custom headers instead of the posted
                // session key.
                view.loadUrl(url, customHeaders);
            } else {
                // Links outside the site are handed to whatever app handles ACTION_VIEW for that
                // address.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            return true;
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isSiteUrl(url)) {
                Map<String, String> customHeaders = HttpUtils.getCustomHeaders();
                view.loadUrl(url, customHeaders);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            }
            // Returning true in both branches means every navigation goes through the explicit
            // calls above.
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // WebView history comes first; the activity closes only when there is no page to go back
        // to.
        if(mWebView.canGoBack()) mWebView.goBack(); else super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    class AndroidBridge {
        @JavascriptInterface
        public void openNoticeView(final String sn) {
            // The intent is built with the application context but started from this activity, so
            // the notice opens in the current task with the serial as its "sn" extra.
            Intent i = new Intent(ApplicationLoader.applicationContext, NoticeActivity.class);
            i.putExtra("sn", sn);
            startActivity(i);
        }
    }
}
