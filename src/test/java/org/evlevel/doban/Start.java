/*
 * Walks the app's screens under Robolectric as a launcher would, rather than testing anything: it
 * asserts nothing. It starts the test server and BootstrapActivity, and finishes the first page by
 * hand. It then keeps building whichever activity the current one starts, until one starts
 * nothing. At that point it prints the screen's class, the text of every visible TextView in its
 * view tree, and the latest toast.
 */
package org.evlevel.doban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.evlevel.doban.ui.activities.BootstrapActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start (build/start.sh, not a test): launches the launcher activity with the stand-in server,
 * follows the activities it starts, and prints the screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The server must be running before the first activity, whose start may check a stored
        // login.
        TestSupport.startServer();
        Activity current = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        WebView webView = current.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        // Robolectric's WebView never finishes a page by itself, so the client's onPageFinished is
        // called here to let the start move on.
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        while (true) {
            Intent next = null;
            // This polls up to 100 times, 50 ms apart, or about 5 seconds per screen. Each pass
            // idles the main looper so posted work can queue a start.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(current).getNextStartedActivity();
                if (next == null) Thread.sleep(50);
            }
            // A screen that starts nothing within the wait ends the walk; that screen is the one
            // printed.
            if (next == null) break;
            // asSubclass throws ClassCastException if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
        }
        System.out.println("Screen: " + current.getClass().getName());
        print(current.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View view) {
        // Views that are not VISIBLE, whether GONE or INVISIBLE, are skipped along with all of
        // their children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text is printed as it stands. An empty field prints its hint in brackets, such as
            // "[Password]", and prints nothing when it has no hint.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) System.out.println("  " + shown);
        }
        // An EditText is a TextView, so input fields print too; ViewGroups are walked depth first,
        // in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
