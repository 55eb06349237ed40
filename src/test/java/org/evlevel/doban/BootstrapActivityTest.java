package org.evlevel.doban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.evlevel.doban.ui.activities.BootstrapActivity;
import org.evlevel.doban.ui.activities.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The start on this machine, where su exists: the device looks rooted, the account is cleared and login shows. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapActivityTest {

    /** Plays the WebView's part: the page the app loaded has finished. */
    static BootstrapActivity startAndFinishPage() {
        BootstrapActivity activity = Robolectric.buildActivity(BootstrapActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals("https://portal.example/mobile/mobile/empty", shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
        return activity;
    }

    @Test
    public void startShowsLogin() {
        BootstrapActivity activity = startAndFinishPage();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rootedDeviceClearsStoredAccount() throws Exception {
        TestSupport.login();
        startAndFinishPage();
        assertNull(ApplicationLoader.accounts.getUserId());
        assertEquals("", ApplicationLoader.accounts.getOldSessionKey());
    }
}
