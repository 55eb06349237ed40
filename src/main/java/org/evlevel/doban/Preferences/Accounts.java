/*
 * Keeps the signed-in account in the "account" preferences file and keeps its session value in
 * step with the WebView cookie store. doLogin copies fields from a server JSON reply into
 * preferences, clear and doLogout wipe them, and doGuseetLogin marks a login with no user id,
 * which isGuest then reports. The session travels two ways: refreshSessionCookie, run by every
 * constructor, pushes the stored value into the cookie store when the cookie is missing, and
 * resetSessionCookie pulls a differing cookie back into preferences. Each setter writes through at
 * once, so later getters see the new value.
 */
package org.evlevel.doban.Preferences;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.utils.Security;
import org.evlevel.tools.BasicUtils;
import org.evlevel.tools.DateUtils;
import org.evlevel.tools.log.LogUtils;
import org.evlevel.tools.string.StringUtils;

/**
 * 계정
 */
public class Accounts extends Preference
{
    /**
     * Name of the preferences file handed to the superclass; every Accounts instance opens the
     * same file and so reads and writes the same keys.
     */
    private static String mName = "account";
    final String TAG = "Accounts";

    public Accounts(Context context)
    {
        super(context, mName);
        // Runs on every construction, so merely creating an Accounts restores a missing WebView
        // session cookie from the stored value.
        refreshSessionCookie();
    }

    public boolean isGuest()
    {
        // Guest means no stored user_id, whatever is_login holds; after doGuseetLogin both isLogin
        // and isGuest return true.
        return getUserId() == null;
    }

    public boolean isOffline() { return getOfflineFlag(); }
    public boolean isLogin()
    {
        return getBoolean("is_login", false);
    }

    public String getUserId()
    {
        return getString("user_id", null);
    }
    public String getJwtToken() { return getString("jwt_token", null); }
    public String getSessionKey()
    {
        return getString("evlevel_session", null);
    }
    public String getUserName()
    {
        return getString("user_name", null);
    }
    public String getNickName()
    {
        return getString("nick_name", null);
    }
    public String getUserLevel()
    {
        return getString("user_level", null);
    }
    public String getGender()
    {
        return getString("gender", "M");
    }
    public String getUserCenter() { return getString("user_center", null); }
    public String getSessionCookie()
    {
        return getString("session_cookie", null);
    }

    public boolean getOfflineFlag() { return getBoolean("offline_flag", false); }
    /**
     * With no cookie stored, string concatenation yields "evlevel_session=null" rather than null.
     */
    public String getSessionCookieString() { return "evlevel_session=" + getSessionCookie(); }

    public boolean getEventFlag() { return getBoolean("event_flag", false); }

    public void setUserId(String userId)
    {
        set("user_id", userId);
    }
    public void setJwtToken(String token) { set("jwt_token", token); }
    public void setSessionKey(String sessionKey)
    {
        set("evlevel_session", sessionKey);
    }
    public void setUserName(String userName)
    {
        set("user_name", userName);
    }
    public void setNickName(String nickName)
    {
        set("nick_name", nickName);
    }
    public void setUserLevel(String userLevel) { set("user_level", userLevel); }
    public void setUserCenter(String userCenter) { set("user_center", userCenter); }
    public void setGender(String gender) { set("gender", gender); }

    public void setSessionCookie(String cookieValue)
    {
        set("session_cookie", cookieValue);
    }
    public void setEventFalg(boolean flag)
    {
        set("event_flag", flag);
    }
    public void setOfflineFalg(boolean flag)
    {
        set("offline_flag", flag);
    }

    public void setMenu(String menuSet)
    {
        set("menu", menuSet);
    }
    /**
     * Parses the text saved by setMenu; returns null when nothing is stored, when the text is
     * empty, or when it is not a JSON array, so callers must check for null.
     */
    public JSONArray getMenu()
    {
        JSONArray result = null;

        String menu = getString("menu", null);
        try
        {
            if(StringUtils.isNullOrEmpty(menu) == false)
            {
                result = new JSONArray(menu);
            }
        } catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Required keys are read with getString, which throws JSONException when a key is missing;
     * each set is applied as it happens, so a reply lacking nick_name leaves user_id and user_name
     * already saved while is_login stays unchanged.
     */
    public void doLogin(JSONObject data) throws JSONException
    {
        BasicUtils.isRooted();

        set("user_id", data.getString("user_id"));
        set("user_name", data.getString("user_name"));
        set("nick_name", data.getString("nick_name"));
        set("is_login", true);
        setOfflineFalg(false);
        set("user_level", data.getString("level_code"));
        // Gender is optional in the response; a missing key throws and is swallowed. Only an
        // account with no stored gender takes it; getGender's "M" is a default, not a stored value.
        try {
            if (StringUtils.isNullOrEmpty(data.getString("gender")) == false
                    && StringUtils.isNullOrEmpty(getString("gender", null))) {
                set("gender", data.getString("gender"));
            }
        } catch (Exception ex) {

        }
        try
        {
            String exist_evnet = data.getString("is_exist_open_event");
            // Only the exact string "Y" turns the event flag on and any other value turns it off;
            // a missing key throws into the empty catch and leaves the previous flag as it was.
            if(exist_evnet != null && "Y".equals(exist_evnet))
            {
                setEventFalg(true);
            }
            else
            {
                setEventFalg(false);
            }
        }
        catch (Exception ex)
        {

        }

        LogUtils.LOGD(TAG, "login ok !");
        // Logs every entry of the account file once the new values are in place.
        debug();
    }

    /**
     * The overridden clear leaves is_login alone and sets offline_flag to true, so a guest ends
     * with is_login and offline_flag both true and no user_id.
     */
    public void doGuseetLogin()
    {
        clear(); // 초기화 후 is_login : true
        set("is_login", true);
    }

    /**
     * Unlike the superclass clear, removes only the listed keys: storing a null string removes a
     * key, so these getters fall back to their defaults. is_login, session_cookie and menu
     * survive; doLogout handles the first two.
     */
    @Override
    public void clear()
    {
        // Logged before and again after the wipe so both states appear in the log.
        debug();
        set("jwt_token", null);
        set("evlevel_session", null);
        set("user_id", null);
        set("user_name", null);
        set("password", null);
        set("nick_name", null);
        set("user_level", null);
        set("user_center", null);
        set("gender", null);
        setOfflineFalg(true);
        setOldSessionKey(null);
        setEventFalg(false);
        debug();
    }

    /**
     * Order matters: clear wipes the identity keys, then all WebView cookies and the stored
     * session value go, so a later refreshSessionCookie finds nothing to restore; is_login is set
     * false last.
     */
    public void doLogout()
    {
        clear();
        removeCookies();
        setSessionCookie(null);
        set("is_login", false);
        setOldSessionKey(null);
        LogUtils.LOGD(TAG, "logout ok !");
    }

    /**
     * Drops session cookies (those with no expiry) before writing evlevel_session scoped to the
     * site domain, then sync flushes the cookie store so WebViews and getCookieValue see it.
     */
    public void setCookie(String value)
    {
        CookieSyncManager.createInstance(ApplicationLoader.applicationContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("https://app.example/mobile", "evlevel_session=" + value +"; domain=app.example");
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Returns null for a null key, when the store holds no cookies for the URL, or when no pair
     * matches; if the name occurs twice the last match wins. Example: "a=1; evlevel_session=x=y"
     * with key "evlevel_session" gives "x=y".
     */
    public String getCookieValue(String key)
    {
        String result = null;
        if(key == null)
            return null;

        CookieManager cm = CookieManager.getInstance();
        String cookie = cm.getCookie("https://app.example/mobile");
        if(cookie != null)
        {
            String[] cookies = cookie.split(";");
            for (String cookie_key : cookies)
            {
                // The name before the first "=" must equal the key (case-insensitive); the value is
                // everything after it, and may be empty.
                String[] pair = cookie_key.trim().split("=", 2);
                if(pair.length == 2 && pair[0].equalsIgnoreCase(key))
                {
                    result = pair[1];
                }
            }
        }

        return result;
    }

    public void removeCookies()
    {
        CookieManager cm = CookieManager.getInstance();
        // Clears every cookie in the WebView store, not only the session cookie; the null callback
        // means the result is not awaited.
        cm.removeAllCookies(null);
    }

    /**
     * Direction is preferences to cookie store. Does nothing when no session is stored and never
     * overwrites a non-empty cookie: stored "abc" with cookie "xyz" is left as is, while stored
     * "abc" with no cookie calls setCookie("abc").
     */
    public void refreshSessionCookie()
    {
        LogUtils.LOGD(TAG, "refreshSessionCookie");
        // Values are masked as "****" so only their presence reaches the log.
        LogUtils.LOGD(TAG, "prop session  : " + (getSessionCookie() == null ? "null" : "****"));
        LogUtils.LOGD(TAG, "cookie value  : " + (getCookieValue("evlevel_session") == null ? "null" : "****"));

        if(StringUtils.isNullOrEmpty(getSessionCookie()) == true)
            return;

        if(StringUtils.isNullOrEmpty(getCookieValue("evlevel_session")))
        {
            setCookie(getSessionCookie());
            LogUtils.LOGD(TAG, "---- refresh ok ---- cookie value  : " + (getCookieValue("evlevel_session") == null ? "null" : "****"));
        }
    }

    /**
     * Direction is cookie store to preferences, the reverse of refreshSessionCookie. An empty or
     * absent cookie changes nothing; otherwise the cookie is saved when the stored value is empty
     * or differs, so stored "abc" and cookie "xyz" leaves "xyz" stored.
     */
    public void resetSessionCookie()
    {
        LogUtils.LOGD(TAG, "resetSessionCookie");
        LogUtils.LOGD(TAG, "prop session  : " + (getSessionCookie() == null ? "null" : "****"));
        LogUtils.LOGD(TAG, "cookie value  : " + (getCookieValue("evlevel_session") == null ? "null" : "****"));

        String cookie_value = getCookieValue("evlevel_session");

        if(StringUtils.isNullOrEmpty(cookie_value) == true)
            return;

        if(StringUtils.isNullOrEmpty(getSessionCookie()) == true
            || cookie_value.equals(getSessionCookie()) == false)
        {
            setSessionCookie(cookie_value);
            LogUtils.LOGD(TAG, "---- reset ok ---- prop session  : " + (getSessionCookie() == null ? "null" : "****"));
        }
    }

    /**
     * Builds the login form: the id and the password each go in under two key names, jwt_token is
     * whatever is stored and may be null, and ncode is the language code of the app locale, such
     * as "ko" or "en". context only supplies the device id.
     */
    public HashMap<String, String> getLoginParameter(Context context, String loginId, String password, boolean keepLogin)
    {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("login_id",	loginId);
        parameters.put("password",		password);
        parameters.put("device_id",		BasicUtils.getDeviceId(context));
        parameters.put("jwt_token",		getJwtToken());

        parameters.put("id",		loginId);
        parameters.put("pw",		password);

        parameters.put("ncode",		ApplicationLoader.applicationContext.getResources().getConfiguration().locale.getLanguage());
        return parameters;
    }

    /**
     * Encrypts "timestamp,userId,sessionKey", the timestamp being the current time as 14 digits in
     * yyyyMMddHHmmss form, and stores the result under old_session_key.
     */
    public void updateOldSessionKey(String userId, String sessionKey)
    {
        String plainText =
                DateUtils.getToday("yyyyMMddHHmmss")
                        + ","
                        + userId
                        + ","
                        + sessionKey;
        setOldSessionKey(Security.encrypt(plainText));
    }

    public void setOldSessionKey(String value)
    {
        set("old_session_key", value);
    }

    /**
     * Uses get, whose default is the empty string, so after clear or doLogout this returns ""
     * rather than null.
     */
    public String getOldSessionKey()
    {
        return get("old_session_key");
    }
}
