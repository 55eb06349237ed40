/*
 * Static helpers for opening pages. They start WebViewActivity with URL and title extras, classify
 * URLs as internal or allowed, and resolve colors. They also open a URL in Chrome, falling back to
 * the store page for Chrome when it is missing.
 */
package org.evlevel.doban.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import java.util.List;

import org.evlevel.doban.Config;
import org.evlevel.doban.R;
import org.evlevel.doban.ui.webview.WebViewActivity;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.string.StringUtils;

public class BasicUtil {
    /** 기본적으로 내부 WebView Activity 를 통해 웹페이지를 로딩한다. */
    public static void openWebActivity(Context context, String Url){
        openWebActivity(context, Url, "");
    }

    /**
     * Resolves the title from a string resource, then builds the same intent as the String
     * overload.
     */
    public static void openWebActivity(Context context, String Url, int pTitle){
        Intent myIntent = new Intent(context, WebViewActivity.class);
        myIntent.putExtra("P_URL", Url);
        myIntent.putExtra("P_TITLE", context.getResources().getString(pTitle));
        context.startActivity(myIntent);
    }

    public static void openWebActivity(Context context, String Url, String pTitle){
        Intent myIntent = new Intent(context, WebViewActivity.class);
        myIntent.putExtra("P_URL", Url);
        myIntent.putExtra("P_TITLE", pTitle);
        context.startActivity(myIntent);
    }

    public static boolean isInternalUrl(String Url) {
        // Both checks reject anything StringUtils does not treat as an HTTP request before they
        // match the host or Config.allowUrls.
        if(!StringUtils.isHttpRequest(Url)) return false;
        return StringUtils.isInternalUrl(Url, "app-portal.example");
    }

    public static boolean isAllowUrl(String url) {
        if(!StringUtils.isHttpRequest(url)) return false;
        return StringUtils.isAllowUrl(url, Config.allowUrls);
    }

    /**
     * 안드로이드 버전 호환 함수
     * @param context
     * @param id
     * @return
     */
    public static final int getColor(Context context, int id){
        return ContextCompat.getColor(context, id);
    }

    /**
     * 크롬 브라우져를 호출합니다.
     * @param context
     * @param url
     */
    public static void callChromeBrowser(Context context, String url){
        Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a context that is not an activity start the browser.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.android.chrome");
        i.setData(Uri.parse(url));
        try {
            //크롬이 있다면 크롬으로 실행
            List<ResolveInfo> intentActivities = context.getPackageManager().queryIntentActivities(i, -1);
            // If no Chrome activity matches, the store page for Chrome opens instead; if either
            // start throws, the catch shows a toast asking the user to check Chrome.
            if (intentActivities.size() > 0) {
                context.startActivity(i);
            } else {
                Intent j = new Intent(Intent.ACTION_VIEW);
                j.setData(Uri.parse("market://details?id=com.android.chrome"));
                j.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(j);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BasicUtils.showToast(context, R.string.msg_check_chrome);
        }
    }
}
