package org.evlevel.doban;

import android.net.Uri;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Robolectric's WebView keeps no trace of postUrl: this shadow keeps the last URL and form fields. */
@Implements(WebView.class)
public class PostingWebView extends ShadowWebView {
    public String postedUrl;
    private String postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = new String(postData);
    }

    /** A posted form field, decoded. */
    public String field(String name) {
        return Uri.parse("?" + postedData).getQueryParameter(name);
    }

    public static PostingWebView of(WebView webView) {
        return Shadow.extract(webView);
    }
}
