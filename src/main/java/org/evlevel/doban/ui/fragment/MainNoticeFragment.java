/*
 * Shows the main notice list in a WebView, opened by posting the account's old session key as the
 * form field "key". A JavaScript bridge registered as "android" lets the page open NoticeActivity
 * for a chosen notice. The WebView loads once in onCreateView, and no state is shared beyond the
 * view.
 */
package org.evlevel.doban.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.NoticeActivity;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.utils.HttpUtils;

public class MainNoticeFragment extends BaseFragment {

    // ######### 상수
    final String TAG = "NoticeMainFragment";
    private static String PARAM_TITLE = "P_TITLE";
    private static String PARAM_URL = "P_URL";

    final String mUrl = "https://app.example/mobile/notice_main/";
    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(
                R.layout.swipe_refresh_webview, container, false);

        super.init();

        mWebView = (WebView)v.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Page script reaches the bridge as window.android. Only methods marked
        // @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(new AndroidBridge(), "android");

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());

        HashMap<String, String> params = new HashMap<>();

        params.put("key", ApplicationLoader.accounts.getOldSessionKey());
        // parsePostData form-encodes the params into the POST body sent with the first load.
        mWebView.postUrl(mUrl, HttpUtils.parsePostData(params));

        return v;
    }


    private class MyWebChromeClient extends WebChromeClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url, HttpUtils.getCustomHeaders());
            return true;
        }
    }

    class AndroidBridge {

        @JavascriptInterface
        public void openNoticeView(final String sn){

            HashMap<String, String> p = new HashMap<>();
            p.put("sn", sn);

            openActivity(NoticeActivity.class, p);
        }
    }


    private class WebViewClientClass extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true marks the URL as handled here; the load is reissued with HttpUtils
            // custom headers.
            view.loadUrl(url, HttpUtils.getCustomHeaders());
            return true;
        }
    }
}
