/*
 * WebChromeClient that lets web content, such as HTML5 video, take over the whole screen.
 * onShowCustomView places the supplied view inside a black holder on top of the activity's decor
 * view, sets the window's fullscreen flag and saves the requested orientation. onHideCustomView
 * undoes these steps and notifies the WebView through the saved callback. A non-null mCustomView
 * marks that a view is showing. Both methods use mActivity, so they need an instance built with
 * the Activity constructor.
 */
package org.evlevel.doban.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

public class FullscreenEnableChromeClient extends WebChromeClient {
    /**
     * One shared params object that fills the parent in both directions. It is used for the view
     * inside the holder and for the holder inside the decor view.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    private Activity mActivity = null;
    private FrameLayout mFullscreenContainer;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("ChromeClient",
                consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
        // Returning true marks the message as handled once it has been logged with its source and
        // line.
        return true;
    }

    public FullscreenEnableChromeClient() {
    }

    public FullscreenEnableChromeClient(Activity activity) {
        super();
        this.mActivity = activity;
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Only one custom view is shown at a time; a second request is answered at once as hidden.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mOriginalOrientation = mActivity.getRequestedOrientation();
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        mFullscreenContainer = new FullscreenHolder(mActivity);
        mFullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(mFullscreenContainer, COVER_SCREEN_PARAMS);
        mCustomView = view;
        setFullscreen(true);
        mCustomViewCallback = callback;
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requestedOrientation argument is not used; the call goes on to the two-argument
        // form.
        onShowCustomView(view, callback);
    }

    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }

        // This must run before mCustomView is cleared, because setFullscreen(false) resets the
        // system UI flags on that view only while it is still set.
        setFullscreen(false);
        FrameLayout decor = (FrameLayout) mActivity.getWindow().getDecorView();
        decor.removeView(mFullscreenContainer);
        mFullscreenContainer = null;
        mCustomView = null;
        // Tells the WebView the custom view is gone, then restores the orientation saved in
        // onShowCustomView.
        mCustomViewCallback.onCustomViewHidden();
        mActivity.setRequestedOrientation(mOriginalOrientation);
    }

    private void setFullscreen(boolean enabled) {
        Window window = mActivity.getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        if (enabled) {
            winParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            winParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (mCustomView != null) {
                mCustomView.setSystemUiVisibility(0);
            }
        }
        // The changed flags take effect only once the attributes are written back.
        window.setAttributes(winParams);
    }

    private static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ContextCompat.getColor(ctx, android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes every touch so taps on the black area never reach the views below.
            return true;
        }
    }
}
