/*
 * Implements press-back-twice-to-exit: the first press shows a confirmation toast and records the
 * time, and a second press within 2000 ms ends the process.
 */
package org.evlevel.doban.handler;

import android.content.Context;

import org.evlevel.doban.R;
import org.evlevel.tools.BasicUtils;

public class ExitHandler {
    Context context;

    /**
     * Starting at zero means the very first press always takes the toast branch.
     */
    private long backKeyPressedTime = 0;

    public ExitHandler(Context context) {
        this.context = context;
    }

    public void onBackPressed() {
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            BasicUtils.showToast(context,R.string.msg_exit_confirm);
            return;
        }
        if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
            System.exit(0);
        }
    }
}
