/*
 * Shows an agreement page whose HTML comes from the server. The agreement type is read from the
 * launching bundle and sent to the platform_index API, and the returned content field is rendered
 * in the web view. The view is bound in onCreate, and initData configures the web view before
 * starting the request, so the settings are in place when the HTML arrives.
 */
package com.torvero.liangouhunlian.ui.web;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;

public class ServiceAgreementWebActivity extends BaseActivity {

    @BindView(R.id.bridge_webview)
    MyWebView webView;
    public static final String SERVICE_AGREEMENT = "SERVICE_AGREEMENT";
    public static final String SERVICE_AGREEMENT_TOP = "SERVICE_AGREEMENT_TOP";
    String agr_type;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_web);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle(getBundle().getString("title"));
        setHeaderLeft(R.mipmap.btn_back);
    }

    @Override
    public void initData() {
        agr_type = "";
        if (getBundle() != null) {
            // Falls back to an empty type when the key is missing, so the request is still sent.
            agr_type = getBundle().getString(SERVICE_AGREEMENT, "");
            Log.e("agr_type: ", agr_type);
        }


        webView.initWebView();
        loadData(agr_type);
    }

    @Override
    public void onViewClick(View v) {
    }

    private void loadData(String agr_type) {
        ApiUtil.getApiService().platform_index(agr_type)
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {

                        // A missing or empty content field leaves the page blank; fastjson's
                        // getString returns null for a missing key, and isEmpty accepts null.
                        if (!TextUtils.isEmpty(jsonObject.getString("content"))) {
                            webView.getSettings().setDefaultTextEncodingName("UTF-8");
                            webView.loadDataWithBaseURL(null, jsonObject.getString("content"), "text/html; charset=UTF-8", null, null);
                        }
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
