/*
 * Loads a page in a WebView by POSTing the stored old session key, to check the session rather
 * than to display content. The URL comes from the arguments set by newInstance, with a built-in
 * default when it is absent or empty. onCreateView configures the WebView, refreshes the session
 * cookie and sends the POST. WebViewClientClass then routes each navigation to this WebView, to
 * WebViewActivity or to an external browser, and resets and flushes cookies when a page finishes.
 * On a 401 it calls refreshAuth, which restarts BootstrapActivity in a fresh task.
 */
package org.evlevel.doban.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.BootstrapActivity;
import org.evlevel.doban.ui.activities.FullscreenEnableChromeClient;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.utils.BasicUtil;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.log.LogUtils;
import org.evlevel.tools.string.StringUtils;

/**
 * Use the {@link HiddenWebViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p>
 * 안보이는 웹뷰로 만들어서 POST 하여 세션체크하는 용도로만 사용한다.
 */
public class HiddenWebViewFragment extends BaseFragment{

    final String TAG = "HiddenWebViewFragment";

    /**
     * Argument key for the target URL; WebViewActivity is also handed its URL under the same
     * "P_URL" name.
     */
    private static String PARAM_URL = "P_URL";

    private WebView mWebView;

    private String mUrl = "https://portal.example/mobile";

    public HiddenWebViewFragment() {
        // Required empty public constructor
    }

    public static HiddenWebViewFragment newInstance(String url) {
        HiddenWebViewFragment fragment = new HiddenWebViewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString yields null when the key is absent, and the empty check below then turns
            // that into the default.
            mUrl = getArguments().getString(PARAM_URL);
        }

        if(StringUtils.isNullOrEmpty(mUrl))
            mUrl = "https://portal.example/mobile";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        mWebView.setWebViewClient(new WebViewClientClass());
        mWebView.setWebChromeClient(new FullscreenEnableChromeClient(getActivity()));
        // Mixed content is refused, so an HTTPS page cannot load plain-HTTP resources.
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The session cookie is refreshed before the POST is issued, and onPageFinished resets it
        // once the page has loaded.
        ApplicationLoader.accounts.refreshSessionCookie();

        HashMap<String, String> param = new HashMap<String, String>();

        param.put("key", ApplicationLoader.accounts.getOldSessionKey());

        // HttpUtils.parsePostData turns the key map into the bytes of the POST body.
        mWebView.postUrl(mUrl, HttpUtils.parsePostData(param));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Internal links reload in this WebView with the custom headers, and allowed links
            // open in WebViewActivity. Both return true so the WebView does not load them itself,
            // and anything else goes to an external browser.
            if (BasicUtil.isInternalUrl(url))
            {
                view.loadUrl(url, HttpUtils.getCustomHeaders());
            }
            else if(BasicUtil.isAllowUrl(url))
            {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("P_URL", url);
                intent.putExtra("P_TITLE", "");
                startActivity(intent);
            }
            else
            {
                // Returns false when no activity can take the link, so the WebView then loads it
                // in place.
                return OpenActivityExternalBrowser(url);
            }

            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 24 and later the WebView calls this overload. It funnels into the string
            // version so both share one routing rule.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        public boolean OpenActivityExternalBrowser(String url){

            boolean flag = true;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Browser.EXTRA_APPLICATION_ID lets a browser reuse one window for links that come
            // from the same application id.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "org.evlevel");
            try {
                startActivity(intent);
            } catch (Exception e) {
                flag = false;
            }

            return flag;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // After each finished page the session cookie is reset, and CookieManager.flush writes
            // the cookie store to persistent storage.
            ApplicationLoader.accounts.resetSessionCookie();
            CookieManager.getInstance().flush();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            LogUtils.LOGD(TAG, error.getErrorCode() + " : " + error.getDescription());

            if (error.getErrorCode() == 401) {
                refreshAuth();
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            LogUtils.LOGD(TAG, failingUrl + "\t" + errorCode + ": " + description);

            if (errorCode == 401) {
                refreshAuth();
            }
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            LogUtils.LOGD(TAG, String.valueOf(errorResponse.getStatusCode()));

            // An HTTP 401 from the server, for the main page or any subresource, triggers
            // re-authentication.
            if (errorResponse.getStatusCode() == 401) {
                refreshAuth();
            }
        }
    }

    public void refreshAuth()
    {
        LogUtils.LOGD(TAG, "refreshAuth()");

        Intent intent = new Intent(ApplicationLoader.applicationContext, BootstrapActivity.class);

        // NEW_TASK together with CLEAR_TASK discards the app's current task, so BootstrapActivity
        // starts as the only activity. The fragment must still be attached for its startActivity
        // call to work.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
