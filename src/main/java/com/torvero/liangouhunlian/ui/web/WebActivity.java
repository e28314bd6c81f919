/*
 * Opens the URL passed in the bundle in a configured web view. The screen title comes from the
 * bundle's title or, when that is empty, from the title the loaded page reports.
 */
package com.torvero.liangouhunlian.ui.web;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.utils.AppUtil;

public class WebActivity extends BaseActivity {

    @BindView(R.id.bridge_webview)
    MyWebView webView;
    private String title;
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_web);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setHeaderLeft(R.mipmap.btn_back);
    }

    @Override
    public void initData() {
        url = "";
        if (getBundle() != null) {
            // Without a bundle, the URL stays empty and the title stays null.
            url = getBundle().getString("url", "");
            Log.e("url: ", url);
            title = getBundle().getString("title");
        }

        webView.initWebView();
        if (AppUtil.isNoEmpty(title)) {
            setTitle(title);
        } else {
            // The listener only updates the title; success and error events are ignored.
            webView.setLoadingListenter(new MyWebView.LoadingListenter() {
                @Override
                public void loadSuccess() {

                }

                @Override
                public void loadError(String msg) {

                }

                @Override
                public void onReceivedTitle(String title) {
                    setTitle(title);
                }
            });
        }

        // Loading last makes sure the listener is installed before the page can report its title.
        webView.loadUrl(url);
    }

    @Override
    public void onViewClick(View v) {

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
