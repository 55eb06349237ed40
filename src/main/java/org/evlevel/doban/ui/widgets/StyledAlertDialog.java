/*
 * Builds alert dialogs whose positive button text is blue and whose negative button text is black,
 * with both colors taken from the app's resources.
 */
package org.evlevel.doban.ui.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import org.evlevel.doban.R;

public class StyledAlertDialog extends AlertDialog {
    public StyledAlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends AlertDialog.Builder {
        private Context mContext;

        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
            mContext = context;
        }

        @Override
        public AlertDialog show() {
            // Colors are set after show() because the buttons are only reachable then; getButton
            // returns null for a button that was never configured, hence the checks.
            AlertDialog alertDialog = super.create();
            alertDialog.show();
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (positiveButton != null) {
                positiveButton.setTextColor(mContext.getResources().getColor(R.color.blue));
            }
            final Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (negativeButton != null) {
                negativeButton.setTextColor(mContext.getResources().getColor(R.color.black));
            }
            return alertDialog;
        }
    }
}
