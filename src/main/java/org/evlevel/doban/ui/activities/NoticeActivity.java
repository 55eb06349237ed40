/*
 * Shows one notice page in a WebView. The notice serial "sn" comes from the launching intent, or
 * from saved state after the activity is recreated. init posts the serial together with the
 * session key as form data to the notice address. WebViewClientClass keeps links on the site's
 * mobile path inside the WebView and hands all others to an external viewer. The back key steps
 * through WebView history before it closes the screen.
 */
package org.evlevel.doban.ui.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;

public class NoticeActivity extends BaseActivity {
    /**
     * The address that receives the posted form data.
     */
    String mUrl = "https://app.example/mobile/notice/";
    private WebView mWebView;

    String sn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.webview);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(R.string.notice);
        // Saved state is checked first so a recreated activity keeps the notice it was showing.
        // onSaveInstanceState writes the same "sn" key.
        if (savedInstanceState != null)
            sn = savedInstanceState.getString("sn");
        else {
            Bundle bundle = getIntent().getExtras();
            // A launch without an "sn" extra leaves sn null, and init then posts only the key.
            sn = bundle.getString("sn");
        }

        mWebView = findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);

        // The initial scale is a percentage, so 315 starts the page at a little over three times
        // its size. The view itself is then shrunk slightly on each axis.
        int initialZoomLevel = 315;
        mWebView.setInitialScale(initialZoomLevel);
        float scaleX = 0.94f;
        float scaleY = 0.96f;
        mWebView.setScaleX(scaleX);
        mWebView.setScaleY(scaleY);

        mWebView.setVerticalScrollBarEnabled(false);
        init();
    }

    public void init() {
        Map<String, String> nameValues = new HashMap<>();
        nameValues.put("key", ApplicationLoader.accounts.getOldSessionKey());

        // A blank or whitespace-only serial is left out, so the server receives only the session
        // key.
        if ( sn != null && !sn.trim().equals("") )
            nameValues.put("sn", sn);

        byte[] postData = HttpUtils.parsePostData(nameValues);
        mWebView.postUrl(mUrl, postData);

        mWebView.setWebViewClient(new WebViewClientClass());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private class WebViewClientClass extends WebViewClient {
        // pages under the site's mobile path stay in the WebView, other links open externally
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The site prefix and the target URL both have their scheme removed, so http and https
            // links to the site match alike. The prefix becomes a regex anchored at the start.
            String u = "https://app.example/mobile";
            u = u.replaceAll("https://", "");
            u = u.replaceAll("http://", "");

            u = "^(" + u + ").*";
            String u1 = url.replaceAll("https://", "");
            u1 = u1.replaceAll("http://", "");
            // Both branches return true, so the WebView never follows a link by itself. Links on
            // the site are loaded again explicitly with loadUrl.
            if (u1.matches(u)) {
                view.loadUrl(url);
                return true;
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // If no app can open the link, the click does nothing.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) { }
                return true;
            }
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
        // Keeps the serial across recreation. onCreate reads it back before it looks at the
        // intent.
        outState.putString("sn", sn);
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
}
