/*
 * Shows a web page in a WebView and puts a user count, fetched as JSON on a background thread,
 * into the window title. onCreate loads the page and installs a WebViewClient that keeps link
 * navigation inside the view. It then creates a Handler on the main thread and starts the first
 * count fetch. setUserCount writes the shared userCount field from the worker thread and posts
 * message 0. The Handler then reads that field and rebuilds the title. The reload menu item
 * repeats both the page load and the fetch.
 */
package org.evlevel.doban.ui.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import org.json.JSONObject;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.string.StringUtils;

public class UserMapActivity extends BaseActivity {

    final String LOGTAG = "MainFragment";
    final String LOAD_URL = "http://usermap.app.example";
    private WebView mWebView;
    Handler handler;
    /**
     * Count text returned by the server; written by the fetch thread and read on the main thread
     * only after message 0 arrives.
     */
    String userCount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);

        // Passing null gives the bare label padded with spaces, which stays until a count has been
        // fetched.
        setActionBarTitle(null);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(LOAD_URL);
        mWebView.setWebViewClient(new WebViewClientClass());

        // Assigned before setUserCount is called below, because the worker thread calls
        // handler.sendEmptyMessage and needs this field set by then.
        this.handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                if(msg.what == 0) setActionBarTitle(userCount);
            }
        };

        setUserCount();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
            case R.id.reload: {
                mWebView.loadUrl(LOAD_URL);
                setUserCount();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reload, menu);
        return true;
    }

    public void setActionBarTitle(String subtitle) {
        String title = getResources().getString(R.string.usermap);
        // Example: a label "Map" with subtitle "12" becomes "Map (12)"; a null or empty subtitle
        // gives the label followed by trailing spaces.
        if (subtitle != null && !"".equals(subtitle)) {
            title += " ("+subtitle+")";
        } else {
            title += "       ";
        }
        setTitle(title);
    }

    public void setUserCount() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs off the main thread. A null or empty body leaves userCount and the
                    // title unchanged, and any network or JSON error is only printed.
                    String jsonString = HttpUtils.doGet(LOAD_URL+"/map/count");
                    if (!StringUtils.isNullOrEmpty(jsonString)) {
                        JSONObject json = new JSONObject(jsonString);
                        userCount = json.getString("count");
                        handler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        t.start();

    }

    /**
     * WebViewClient
     */
    private class WebViewClientClass extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in the same view and returning true keeps every navigation inside
            // this WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

    }


}
