/*
 * Login screen where the user enters an id and password or picks guest login. request checks that
 * both fields are non-blank, then doLogin posts the trimmed credentials on a worker thread and
 * reports the outcome to a UI-thread handler by message code. Only a successful login opens the
 * main screen. Every failure shows a toast and leaves the user here to try again. Account state
 * lives in the shared ApplicationLoader.accounts object.
 */
package org.evlevel.doban.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.MainActivity;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.base.BaseActivity;
import org.evlevel.doban.utils.HttpUtils;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.string.StringUtils;

/**
 * A login screen that offers login via user id/password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = "LoginActivity";
    Handler handler;
    EditText loginIdET;
    EditText loginPasswdET;
    TextView loginText;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the login form.

        setContentView(R.layout.login);

        getWindow().setStatusBarColor(Color.parseColor("#FAFAFA"));
        // Dark status bar icons keep them visible on the light colour set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getSupportActionBar().hide();

        loginIdET = (EditText) findViewById(R.id.login_id);
        loginPasswdET = (EditText) findViewById(R.id.login_passwd);
        loginText = (TextView) findViewById(R.id.login_text);

        //URL 텍스트 클릭 액션 대응
        TextView tv = findViewById(R.id.login_site_url);
        // Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes that span
        // respond to taps.
        tv.setText(Html.fromHtml("<a href='https://portal.example'>https://portal.example</a>"));
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        TextView tv2 = findViewById(R.id.privacy_policy);
        tv2.setText(Html.fromHtml("<a href='"+getString(R.string.privacy_policy_url)+"'>"+getString(R.string.privacy_policy)+"</a>"));
        tv2.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_guest_login).setOnClickListener(this);
        // Bound to the UI thread that creates it. Codes: 100 success, 112 error, 113 no response,
        // 114 rejected; only 100 leaves the screen.
        handler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {

                switch(msg.what){
                    case 100:
                        goMain();
                        break;

                    case 112:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg);
                        break;
                    case 113:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.connect_fail);
                        break;
                    case 114:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.auth_fail);
                        break;
                    case 115:
                        BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg);
                        break;
                }
            }
        };

    }

    public void request(){
        String user_id = loginIdET.getText().toString();
        String passwd = loginPasswdET.getText().toString();
        // A value made only of spaces counts as empty, so "   " shows the id prompt and nothing is
        // sent.
        if(user_id == null || "".equals(user_id.trim())) {
            BasicUtils.showToast(this, R.string.login_id_msg);
            return;
        }
        if(passwd == null || "".equals(passwd.trim())) {
            BasicUtils.showToast(this, R.string.login_pw_msg);
            return;
        }
        doLogin(user_id, passwd);
    }

    public void doLogin(final String user_id, final String passwd){
        if(user_id==null || passwd==null){
            return;
        }


        // Network work runs off the UI thread, and results reach the screen only through handler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //HTTP 통신 시작
                try {

                    // Cookie state is switched for the POST and reset only after a non-null
                    // response arrives.
                    ApplicationLoader.accounts.refreshSessionCookie();
                    String response = HttpUtils.doPost("https://portal.example/mobile/app_login",
                            ApplicationLoader.accounts.getLoginParameter(LoginActivity.this, user_id.trim(), passwd.trim(), false));
                    if(response==null){
                        handler.sendEmptyMessage(113);
                        return;
                    }
                    ApplicationLoader.accounts.resetSessionCookie();
                    JSONObject jobj = new JSONObject(response);
                    //status 가 OK 정상처리 되었으면
                    if(jobj.getInt("rst") == 1 && !StringUtils.isNullOrEmpty(jobj.getString("user_id"))){
                        ApplicationLoader.accounts.doLogin(jobj);
                        // The trimmed id and password are handed on only after a successful login.
                        ApplicationLoader.accounts.updateOldSessionKey(user_id.trim(), passwd.trim());
                        handler.sendEmptyMessage(100);
                    }else{
                        //실패
                        ApplicationLoader.accounts.clear();
                        // A rejected login clears the stored account and keeps the user on this
                        // screen.
                        handler.sendEmptyMessage(114);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(112);
                }
                catch (Exception e) {
                    e.printStackTrace();

                    // Any other exception in the request or in storing the login also shows the
                    // generic failure toast.
                    handler.sendEmptyMessage(112);
                }


            }
        }).start();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_login:
                request();
                break;

            case R.id.btn_guest_login:
                // Guest login needs no server call, so the main screen opens at once.
                ApplicationLoader.accounts.doGuseetLogin();
                goMain();
        }
    }

    public void goMain(){
        // The intent's context only names the target class. The activity's own startActivity
        // launches it, so no NEW_TASK flag is needed.
        Intent intent = new Intent(ApplicationLoader.applicationContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(intent);
        // Finishing removes the login screen, so Back from the main screen does not return here.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
