/*
 * Wraps a JsBridge web view with fixed settings and turns page-load callbacks into three listener
 * events: success, error with its description, and the page title. Call initWebView before
 * loading, because it installs the client that tracks errors and the chrome client that forwards
 * titles. The client's callbacks share the isLoadError flag. It is cleared when a page starts, set
 * on an error, and read when the page finishes, so loadSuccess fires only for loads with no
 * reported error.
 */
package com.torvero.liangouhunlian.ui.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.baseutils.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWebView extends BridgeWebView {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Read at each callback rather than captured, so it may be set before or after initWebView;
     * while it is null, events are dropped.
     */
    private LoadingListenter loadingListenter;
    private boolean isLoadError;

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView() {
        WebSettings wbs = getSettings();
        wbs.setJavaScriptEnabled(true);// 支持 js 交互
        wbs.setBlockNetworkImage(false);
        wbs.setDatabaseEnabled(false);
        wbs.setSaveFormData(false);
        wbs.setAllowFileAccess(true);
        wbs.setDomStorageEnabled(true);
        wbs.setAppCacheEnabled(true);
        // Always fetches from the network instead of the cache, even though an app cache path is
        // set on the next line.
        wbs.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wbs.setAppCachePath(AppUtil.getCachePathWeb(getContext()));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                // Returning true consumes the long press, so the default long-press handling, such
                // as text selection, does not start.
                return true;
            }
        });
        setWebViewClient(new MyWebViewClient(this));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (loadingListenter != null)
                    loadingListenter.onReceivedTitle(title);
            }
        });
    }

    class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            MyLog.d("onReceivedError : " + errorCode);
            isLoadError = true;
            if (loadingListenter != null)
                loadingListenter.loadError(description);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (!isLoadError) {
                if (loadingListenter != null)
                    loadingListenter.loadSuccess();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoadError = false;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any certificate error cancels the load rather than letting it proceed.
            handler.cancel();
        }
    }

    /**
     * Returns null instead of throwing when data is not valid JSON, so callers must check the
     * result.
     */
    public static JSONObject getJson(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setLoadingListenter(LoadingListenter loadingListenter) {
        this.loadingListenter = loadingListenter;
    }

    public interface LoadingListenter {
        void loadSuccess();

        void loadError(String msg);

        void onReceivedTitle(String title);
    }

}
