/*
 * Hosts a WebView that opens the event page with a POST carrying the session key, and lets page
 * script open further pages of the allowed hosts in the app's WebViewActivity through a
 * JavaScript object named "android". Script alert and confirm calls are shown as native dialogs
 * whose buttons (or, for a confirm, backing out) resolve the waiting JsResult, which lets the page
 * script continue.
 */
package org.evlevel.doban.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.ui.webview.WebViewActivity;
import org.evlevel.doban.utils.BasicUtil;
import org.evlevel.doban.utils.HttpUtils;

public class EventWebFragment extends BaseFragment {

    final String TAG = "MainWebFragment";
    private WebView mWebView;
    /**
     * Intent extra keys under which openWebView passes the page title and URL.
     */
    private static String PARAM_TITLE = "P_TITLE";
    private static String PARAM_URL   = "P_URL";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.swipe_refresh_webview, container, false);
        super.init();
        mWebView = v.findViewById(R.id.webView);
        // Needed both for the page itself and for calls into the "android" bridge object.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new AndroidBridge(), "android");
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new WebViewClientClass());
        HashMap<String,String> params = new HashMap<>();
        params.put("key", ApplicationLoader.accounts.getOldSessionKey());
        // The session key is sent in the POST body built by HttpUtils.parsePostData rather than in
        // the URL.
        mWebView.postUrl("https://portal.example/mobile/event_main/", HttpUtils.parsePostData(params));
        return v;
    }

    private class WebViewClientClass extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            view.loadUrl(url, HttpUtils.getCustomHeaders());
            return true;
        }
    }

    class AndroidBridge {
        @JavascriptInterface
        public void openWebView(String title, String url) {
            if (!BasicUtil.isAllowUrl(url)) return;
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra(PARAM_TITLE, title);
            intent.putExtra(PARAM_URL, url);
            getActivity().startActivity(intent);
        }

        @JavascriptInterface
        public void OpenExternalBrowser(String URL) {
            // Opens the URL in an outside app; if no app can handle it, the exception is swallowed
            // and nothing happens.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "org.example");
            try {
                startActivity(intent);
            } catch (Exception e) { }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            view.loadUrl(url, HttpUtils.getCustomHeaders());
            return true;
        }
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            new AlertDialog.Builder(view.getContext())
                    .setTitle("Alert")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

            new AlertDialog.Builder(view.getContext())
                    .setTitle("Confirm")

                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.confirm();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    result.cancel();
                                }
                            })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            result.cancel();
                        }
                    })
                    .create()
                    .show();
            return true;
        }
    }
}
