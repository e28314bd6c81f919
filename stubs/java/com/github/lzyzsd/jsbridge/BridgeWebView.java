package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Stand-in for JsBridge's BridgeWebView (not served here), written from the app's callers: a
 * WebView that starts with a BridgeWebViewClient. The app registers no bridge handlers, so the
 * JavaScript bridge itself is left out.
 */
public class BridgeWebView extends WebView {

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebViewClient(new BridgeWebViewClient(this));
    }
}
