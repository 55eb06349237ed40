/*
 * Turns login failure codes posted to this Handler into toasts. Every toast uses
 * ApplicationLoader's application-wide context, not the context passed to the constructor.
 */
package org.evlevel.doban.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.tools.BasicUtils;

public class LoginHandler extends Handler {
    Context context;

    public LoginHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 112 and 115 show the same generic failure text. Any other code, including 0, shows
        // nothing.
        switch (msg.what) {
            case 114:
                BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.auth_fail);
                break;
            case 113:
                BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.connect_fail);
                break;
            case 112:
                BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg);
                break;
            case 115:
                BasicUtils.showToast(ApplicationLoader.applicationContext, R.string.fail_msg);
                break;
            default:
                break;
        }

    }

}
