/*
 * Startup screen that decides whether the app opens on the main screen or on the login screen.
 * setWebview loads a portal page with the app's custom headers. Each time a page finishes, the
 * session cookie is reset, cookies are flushed and autoLogin is called, though only its first call
 * acts. autoLogin sends a logged-in guest straight on; otherwise it checks the stored old session
 * key with the server on a worker thread and reports the outcome as a message code to a UI-thread
 * handler. All account state goes through the shared ApplicationLoader.accounts object.
 */
package org.evlevel.doban.ui.activities;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.log.LogUtils;

public class BootstrapActivity extends BaseActivity {
    final String TAG = "BootstrapActivity";
    /**
     * Set by goMain and goLogin so that the loop in startCounter ends early once the screen has
     * been left.
     */
    Boolean stopCounter = false;
    boolean autoLoginStarted = false; // onPageFinished 가 여러 번 불려도 한 번만 진행한다.
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootstrap);
        // Handler() with no looper binds to the creating thread, here the UI thread, so results
        // from the worker in autoLogin lead to navigation on the UI thread. Codes: 100 success,
        // 112 request or parse error, 113 no response, 114 rejected.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch(msg.what){
                    case 100:
                        goMain();
                        break;
                    case 112:
                        // A failed or unparsable check still opens the main screen, but with the
                        // offline flag set.
                        ApplicationLoader.accounts.setOfflineFalg(true);
                        goMain();
                        break;
                    case 113:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.connect_fail);
                        ApplicationLoader.accounts.setOfflineFalg(true);
                        goMain();
                        break;
                    case 114:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.auth_fail);
                        // A rejected key wipes the stored account before the login screen is
                        // shown.
                        ApplicationLoader.accounts.clear();
                        goLogin();
                        break;
                }
            }
        };

        // On a rooted device the stored account is cleared at once; autoLogin also checks isRooted
        // and sends such a device to the login screen.
        if(BasicUtils.isRooted()){
            Log.e(TAG, "rooted !!!");
            ApplicationLoader.accounts.clear();
        }else{
            LogUtils.LOGD(TAG, "not rooted");
        }
        // Auto login is not started here; it waits for the WebView's first onPageFinished.
        setWebview();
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
        //session key
        String user_id = ApplicationLoader.accounts.getUserId();
        String session_key = ApplicationLoader.accounts.getSessionKey();
        String jwt_token = ApplicationLoader.accounts.getJwtToken();

        String old_session_key = ApplicationLoader.accounts.getOldSessionKey();




        // A guest session needs no server check and goes straight to the main screen.
        if(ApplicationLoader.accounts.isLogin() && ApplicationLoader.accounts.isGuest()){
            goMain();
            return;
        }

        ApplicationLoader.accounts.debug();

        // The server check needs a stored user id, an old session key and a device that is not
        // rooted. Any other case drops to goLogin, which also clears the account.
        if(user_id!=null && old_session_key!=null && !BasicUtils.isRooted()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //HTTP 통신 시작
                    try {
                        // Cookie state is switched for the POST and switched back only after a
                        // non-null response; a null response posts 113 without the reset.
                        ApplicationLoader.accounts.refreshSessionCookie();
                        HashMap<String, String> params = new HashMap<>();

                        params.put("key", ApplicationLoader.accounts.getOldSessionKey());
                        String response = HttpUtils.doPost("https://portal.example/mobile/app_login_check/", params);
                        if (response == null) {
                            handler.sendEmptyMessage(113);
                            return;
                        }
                        ApplicationLoader.accounts.resetSessionCookie();
                        JSONObject jobj = new JSONObject(response);
                        //status 가 OK 정상처리 되었으면

                        if(jobj.getInt("rst") == 1){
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
            if(BasicUtils.isRooted()){
                Log.e(TAG, "device is rooted.. !");
            }

            goLogin();
        }
    }

    public void goMain(){
        stopCounter=true;
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, so Back cannot
        // return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Zero for both animations turns off the screen transition.
        overridePendingTransition(0, 0);
        finish();
    }

    public void goLogin(){
        stopCounter=true;
        // Clearing here means every path to the login screen starts without a stored account.
        ApplicationLoader.accounts.clear();
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(0, 0);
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
        // Pages loaded over HTTPS may not pull in HTTP resources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // The cookie state prepared for this load is reset again in onPageFinished.
        ApplicationLoader.accounts.refreshSessionCookie();
        webView.loadUrl("https://portal.example/mobile/mobile/empty", HttpUtils.getCustomHeaders());


    }

    /**
     * Waits up to six seconds, since i runs from 0 to 5 at one second each, and stops early once
     * stopCounter is set. It then posts 114 from finally, so the auth-failure path runs whether
     * the loop stopped early, ran out or was interrupted.
     */
    public void startCounter(){
        Thread td = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i <= 5; i++) {
                        if(stopCounter) break;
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
            // Reissuing the load lets every navigation carry the custom headers. Returning true
            // stops the WebView from also loading the URL on its own.
            view.loadUrl(url, HttpUtils.getCustomHeaders());
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            ApplicationLoader.accounts.resetSessionCookie();
            // Writes the cookies held in memory to persistent storage before autoLogin runs.
            CookieManager.getInstance().flush();
            autoLogin();
        }
    }
}
