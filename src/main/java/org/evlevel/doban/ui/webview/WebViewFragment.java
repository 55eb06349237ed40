/*
 * Hosts a pull-to-refresh WebView that opens a portal page with a form POST carrying the account's
 * session key. Each navigation is then routed by URL: internal pages load in place with custom
 * headers, allowed pages open in a separate WebViewActivity, and other URLs go to an external app.
 * Page scripts can call back into the app through the bridge registered as "android". The session
 * cookie is refreshed before the first load and reset after every finished page. A 401 response
 * sends the user to BootstrapActivity in a fresh task.
 */
package org.evlevel.doban.ui.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.HashMap;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.activities.BootstrapActivity;
import org.evlevel.doban.ui.activities.FullscreenEnableChromeClient;
import org.evlevel.doban.ui.base.BaseFragment;
import org.evlevel.doban.utils.BasicUtil;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.log.LogUtils;
import org.evlevel.tools.string.StringUtils;

public class WebViewFragment extends BaseFragment {
    final String TAG="WebViewFragment";
    private static String PARAM_URL="P_URL";
    private static String PARAM_TITLE="P_TITLE";
    /**
     * These defaults hold only until onCreate reads the arguments; after that, mUrl gets its
     * default back if the argument is missing or empty, but mTitle does not.
     */
    private String mUrl="https://app-portal.example/mobile";
    private String mTitle="명상";
    private WebView mWebView;
    SwipeRefreshLayout refreshLayout;

    public WebViewFragment() { }

    /***
     * 지정한 URL 을 로딩하기 위한 Fragment Instance 를 생성한다.
     * @param url
     * @return
     */
    public static WebViewFragment newInstance(String url) {
        // The URL goes into the arguments Bundle rather than a field, so a fragment recreated by
        // the platform through the empty constructor still finds it in onCreate.
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Also stores a title. The one-argument form leaves PARAM_TITLE absent, so onCreate sets
     * mTitle to null in that case.
     */
    public static WebViewFragment newInstance(String url, String title) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        args.putString(PARAM_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, both fields are overwritten, so a missing key replaces the default
        // with null; only the URL is restored on the next line.
        if(getArguments() != null) {
            mUrl = getArguments().getString(PARAM_URL);
            mTitle = getArguments().getString(PARAM_TITLE);
        }
        if(StringUtils.isNullOrEmpty(mUrl)) mUrl = "https://app-portal.example/mobile"; // 기본 URL
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setTitle(mTitle); // 타이틀 업데이트
        View rootView = inflater.inflate(R.layout.swipe_refresh_webview, container, false);
        // Swipe Container 에 webView 를 설정한다.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads the current page, and onPageFinished stops the spinner when the
        // reload completes.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.reload();
            }
        });

        mWebView = (WebView) rootView.findViewById(R.id.webView);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true); // 웹페이지 자바스크립트 허용 여부
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setMediaPlaybackRequiresUserGesture(false); // 사용자 동작 없이 미디어 재생 허용
        mWebView.setWebViewClient(new WebViewClientClass());  // 새창 띄우기 않기 - 웹뷰 내에서 웹뷰 이동
        mWebView.setWebChromeClient(new FullscreenEnableChromeClient(getActivity()));
        // Exposes AndroidBridge's @JavascriptInterface methods to page scripts as the global
        // object named android.
        mWebView.addJavascriptInterface(new AndroidBridge(), "android"); // Java 객체를 Java Script 와 연동해서 쓴다.

        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW); // https 페이지의 http 리소스는 열지 않기


        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every event other than ACTION_DOWN is reported as handled, so Back acts once per
                // press and key-up events reach no other listener.
                if (event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back walks the WebView history first and leaves the page only when there is
                    // none; the cast needs the host activity to be a MainActivity.
                    if(mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        ((MainActivity)getActivity()).onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });

        // The session cookie is refreshed before the POST so that the first request carries the
        // current session.
        ApplicationLoader.accounts.refreshSessionCookie(); // 최신 인증 세션을 획득한다.
        HashMap<String, String> params = new HashMap<>();
        // parsePostData also puts the same "key" entry itself, so the map holds one key entry
        // either way; the body is a URL-encoded form such as key=abc.
        params.put("key", ApplicationLoader.accounts.getOldSessionKey());
        mWebView.postUrl(mUrl, HttpUtils.parsePostData(params));
        return rootView;
    }

    /**
     * These lifecycle overrides only call super and add no behavior.
     */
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


    /**
     * Methods of this class are called by page JavaScript on a WebView background thread, not on
     * the UI thread.
     */
    class AndroidBridge {
        /**
         * 새로운 웹뷰(액티비티)를 띄우기 위함
         * @param pTitle
         * @param pUrl
         */
        @JavascriptInterface
        public void openWebView(String pTitle, String pUrl) {
            // A URL that is not allowed is dropped silently, and nothing is reported back to the
            // script.
            if(!BasicUtil.isAllowUrl(pUrl)) return; // 허용된 Url 만 내부 WebView 로 열기
            Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
            myIntent.putExtra(PARAM_TITLE, pTitle);
            myIntent.putExtra(PARAM_URL, pUrl);
            getActivity().startActivity(myIntent);
        }

        @JavascriptInterface
        public void OpenExternalBrowser(String myUrl){
            // Hands the URL to any app that can view it. The application_id extra lets a browser
            // group tabs opened for this package. An exception while starting, such as no handler
            // being found, is swallowed.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            String PACKAGE_NAME = "org.evlevel";
            intent.putExtra("com.android.browser.application_id", PACKAGE_NAME);
            try {
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean returnValue;
            // Example: a link accepted by BasicUtil.isInternalUrl reloads in this WebView with
            // custom headers; an allowed link opens a new WebViewActivity with an empty title;
            // anything else goes to an external app. Returning true tells the WebView not to load
            // the URL itself.
            if(BasicUtil.isInternalUrl(url)) {
                view.loadUrl(url, HttpUtils.getCustomHeaders());
                returnValue = true;
            } else if(BasicUtil.isAllowUrl(url)) { // 내부 URL 은 아니지만 허용된 Url 인경우 내부 WebView 로 열기
                Intent myIntent = new Intent(getActivity(), WebViewActivity.class);
                myIntent.putExtra("P_URL", url);
                myIntent.putExtra("P_TITLE", "");
                startActivity(myIntent);

                returnValue = true;
            } else {
                // If no external activity could be started, this returns false, so the WebView
                // loads the URL itself.
                returnValue = OpenActivityExternalBrowser(url);
            }
            return returnValue;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            // The request-based callback is forwarded to the string version, so both platform
            // callbacks route URLs the same way.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
        /**
         * Returns true only when startActivity did not throw.
         */
        public boolean OpenActivityExternalBrowser(String myUrl) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(myUrl));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            String PACKAGE_NAME = "org.evlevel";
            intent.putExtra("com.android.browser.application_id", PACKAGE_NAME);
            boolean returnValue = false;
            try {
                startActivity(intent);
                returnValue = true;
            } catch (Exception e) {
            }
            return returnValue;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops the spinner after both pull-to-refresh reloads and ordinary loads.
            refreshLayout.setRefreshing(false); // Swipe 스피너 중지
            // After each finished page the session cookie is reset, and flush then writes the
            // cookie store to persistent storage.
            ApplicationLoader.accounts.resetSessionCookie(); // 현재 설정되어있는 쿠키정보를 삭제한다.

            CookieManager.getInstance().flush();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            LogUtils.LOGD(TAG, error.getErrorCode() +" : "+error.getDescription()+"");
            // Each of the three error callbacks logs the failure and sends the user to login only
            // for code 401; other errors are just logged.
            if(error.getErrorCode() == 401) // 로그인 계정을 다시 설정한다.
                refreshAuth();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtils.LOGD(TAG, failingUrl+"\t" + errorCode+": "+description);
            if(errorCode == 401) refreshAuth();
            // 로그인 계정을 다시 설정한다.
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // onReceivedHttpError reports the HTTP status of responses, so this is where a 401
            // from the server surfaces.
            LogUtils.LOGD(TAG, errorResponse.getStatusCode() + "");
            if(errorResponse.getStatusCode() == 401) refreshAuth();
            // 로그인 계정을 다시 설정한다.
        }
    }

    /**
     * 세션 만료일 경우 로그인 창으로 이전한다.
     */
    public void refreshAuth() {
        // 로그인 계정을 다시 설정한다.
        LogUtils.LOGD("WebViewFragment", "refreshAuth()");
        Intent intent = new Intent(ApplicationLoader.applicationContext, BootstrapActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they finish every activity
        // in the task, so Back cannot return to this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * 접근 가능한 URL 인지 여부
     * @param Url	접근한 URL
     * @return	null 이 아니면 true
     */
    public boolean isInternalUrl(String Url) {
        // Returns true for any non-null string, whatever its host; the routing in
        // WebViewClientClass uses BasicUtil.isInternalUrl instead.
        if(Url != null) return true;
        else return false;
    }
}
