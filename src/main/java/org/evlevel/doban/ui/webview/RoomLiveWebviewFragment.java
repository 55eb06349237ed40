/*
 * Takes the page url through its arguments bundle, which newInstance fills, and loads it in the
 * layout's WebView with JavaScript turned on.
 */
package org.evlevel.doban.ui.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import org.evlevel.doban.R;

/**
 * Shows the live room page of the given url in a web view.
 */
public class RoomLiveWebviewFragment extends Fragment {

    private static String PARAM_URL = "P_URL";

    private WebView mWebView;

    public static RoomLiveWebviewFragment newInstance(String url) {
        RoomLiveWebviewFragment fragment = new RoomLiveWebviewFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_URL, url);
        // Arguments are kept when the system recreates the fragment, unlike a field set in a
        // constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview, container, false);
        mWebView = (WebView) view.findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks in this view instead of handing them to another
        // app.
        mWebView.setWebViewClient(new WebViewClient());
        // Reads the url back from the arguments, so a recreated fragment loads the same page.
        mWebView.loadUrl(getArguments().getString(PARAM_URL));
        return view;
    }
}
