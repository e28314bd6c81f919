package com.github.lzyzsd.jsbridge;

import android.webkit.WebViewClient;

/**
 * Stand-in for JsBridge's BridgeWebViewClient (not served here), written from the app's callers:
 * the WebViewClient of a BridgeWebView. Pages load in the view itself, as WebViewClient's
 * defaults do.
 */
public class BridgeWebViewClient extends WebViewClient {

    public BridgeWebViewClient(BridgeWebView webView) {
        super();
    }
}
