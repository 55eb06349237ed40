/*
 * Earlier form of the startup screen that opens either the main screen or the login screen.
 * onCreate sets up a WebView with custom headers and then calls autoLogin directly. onPageFinished
 * calls autoLogin again, but only the first call acts, and because both run on the UI thread the
 * call from onCreate always comes first. autoLogin posts a login request built from the stored
 * user id on a worker thread and reports the result to a UI-thread handler by message code. Unlike
 * BootstrapActivity, this class builds its own request headers and falls back to the main screen
 * on every code except 114.
 */
package org.evlevel.doban.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.log.LogUtils;

public class BootstrapActivity_old extends BaseActivity {
    /**
     * Same tag text as BootstrapActivity, so log lines from both classes look alike.
     */
    final String LOGTAG = "BootstrapActivity";

    Handler handler;
    boolean autoLoginStarted = false; // onCreate 와 onPageFinished 가 모두 부르므로 한 번만 진행한다.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootstrap);
        // Codes: 100 success, 112 error, 113 no response, 114 rejected. Every code except 114,
        // unknown ones included through default, opens the main screen; 114 opens the login
        // screen.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch(msg.what){
                    case 100:
                        goMain();
                        break;
                    case 112:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg);
                        goMain();
                        break;
                    case 113:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.connect_fail);
                        goMain();
                        break;
                    case 114:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.auth_fail);
                        goLogin();
                        break;
                    default:
                        goMain();
                        break;
                }
            }
        };

        if(BasicUtils.isRooted()){
            Log.e(LOGTAG, "rooted !!!");
            ApplicationLoader.accounts.clear();
        }else{
            LogUtils.LOGD(LOGTAG, "not rooted !");
        }


        // autoLogin runs right after loading starts and before onPageFinished, so the cookie reset
        // in onPageFinished only happens after the login request has begun.
        setWebview();
        autoLogin();
    }



    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    public void autoLogin() {
        if(autoLoginStarted) return;
        autoLoginStarted = true;
        ApplicationLoader.accounts.debug();
        //session key
        String user_id = ApplicationLoader.accounts.getUserId();
        String session_key = ApplicationLoader.accounts.getSessionKey();

        // Logs only whether the key is present, never its value.
        LogUtils.LOGD(LOGTAG, "autoLogin() session_key:"+(session_key != null ? "set" : "null"));
        ApplicationLoader.accounts.debug();


        // The request needs a stored user id, a session key and a device that is not rooted;
        // otherwise goLogin clears the account.
        if(user_id!=null && session_key!=null && !BasicUtils.isRooted()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //HTTP 통신 시작
                    try {
                        ApplicationLoader.accounts.refreshSessionCookie();
                        // The body comes from getLoginParameter with the stored user id, a null
                        // password argument and the last flag set to true.
                        String response = HttpUtils.doPost("https://portal.example/mobile/app_login", ApplicationLoader.accounts.getLoginParameter(BootstrapActivity_old.this, user_id, null, true));
                        if (response == null) {
                            handler.sendEmptyMessage(113);
                            return;
                        }
                        ApplicationLoader.accounts.resetSessionCookie();
                        JSONObject jobj = new JSONObject(response);
                        //status 가 OK 정상처리 되었으면
                        if ("ok".equals(jobj.getString("status"))) {
                            ApplicationLoader.accounts.doLogin(jobj);
                            handler.sendEmptyMessage(100);
                        }else{
                            //실패
                            ApplicationLoader.accounts.clear();
                            handler.sendEmptyMessage(114);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(112);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(112);
                    }


                }
            }).start();

        }else{
            LogUtils.LOGD(LOGTAG, "user_id or session_key is null");
            LogUtils.LOGD(LOGTAG, "autoLogin() session_key:"+(session_key != null ? "set" : "null"));
            if(BasicUtils.isRooted()){
                Log.e(LOGTAG, "device is rooted.. !");
            }

            goLogin();
        }
    }

    public void goMain(){
        Intent intent = new Intent(this, MainActivity.class);
        // Unlike BootstrapActivity this keeps the task; only finish() removes this screen from the
        // back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();
    }


    public void goLogin(){
        // Clears the stored account before opening the login screen.
        ApplicationLoader.accounts.clear();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        finish();
    }

    public void setWebview(){
        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClientClass());
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        ApplicationLoader.accounts.refreshSessionCookie();
        // Loads a different portal page than BootstrapActivity, with this class's own headers.
        webView.loadUrl("https://portal.example/mobile/api/auth/getCookie", getCustomHeaders());
    }

    /**
     * Builds a new map on every call. The SDK level and the device model are read at call time and
     * turned into strings by concatenation with "". The other values are fixed literals.
     */
    private Map<String, String> getCustomHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("is-mobile", "true");
        headers.put("os-type", "android");
        headers.put("os-version", Build.VERSION.SDK_INT+"");
        headers.put("app-package-name", "org.evlevel");
        headers.put("app-version", "77");
        headers.put("model-name", Build.MODEL+"");

        return headers;
    }

    /**
     * Sleeps 21 one-second steps, with i running from 0 to 20, and has no way to stop early. It
     * then always posts 114 from finally, even when interrupted.
     */
    public void startCounter(){
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    for (int i = 0; i <= 20; i++) {

                        Thread.sleep(1000);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    handler.sendEmptyMessage(114);
                }
            }
        });
        td.start();
    }


    private class WebViewClientClass extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reissues every navigation with the custom headers; returning true stops the WebView
            // from also loading the URL itself.
            view.loadUrl(url, getCustomHeaders());
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Resets the cookie state set in setWebview and flushes cookies to storage. By this
            // point the autoLogin call from onCreate has already run, so this later call returns
            // at the guard.
            ApplicationLoader.accounts.resetSessionCookie();
            CookieManager.getInstance().flush();
            autoLogin();
        }
    }
}
