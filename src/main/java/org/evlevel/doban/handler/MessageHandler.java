/*
 * Maps codes 1, 2 and 3 posted to this Handler onto connection, login and generic failure toasts,
 * using the context given at construction.
 */
package org.evlevel.doban.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.evlevel.doban.R;
import org.evlevel.tools.BasicUtils;

public class MessageHandler extends Handler {
    Context context;

    public MessageHandler(Context context) {
        this.context = context;
    }


    @Override
    public void handleMessage(Message msg) {
        // A code outside 1 to 3 matches no case, so nothing is shown.
        switch (msg.what) {
            case 3:
                BasicUtils.showToast(context, R.string.fail_msg);
                break;
            case 1:
                BasicUtils.showToast(context, R.string.connect_fail);
                break;
            case 2:
                BasicUtils.showToast(context, R.string.login_fail);
                break;

        }
    }

}
