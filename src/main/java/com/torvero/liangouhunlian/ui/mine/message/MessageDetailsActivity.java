package com.torvero.liangouhunlian.ui.mine.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.web.MyWebView;

/**
 * One system message: its title in the header and its HTML body, from message_detail by the
 * bundle's "id". The field is bound by the hand-written MessageDetailsActivity_ViewBinding.
 */
public class MessageDetailsActivity extends BaseActivity {

    MyWebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_messagedetails);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setHeaderLeft(R.mipmap.btn_back);
    }

    @Override
    public void initData() {
        webView.initWebView();
        String id = getBundle().getString("id", "");
        ApiUtil.getApiService().message_detail(id)
                .compose(compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String msg) {
                        setTitle(jsonObject.getString("title"));
                        if (!TextUtils.isEmpty(jsonObject.getString("content"))) {
                            webView.getSettings().setDefaultTextEncodingName("UTF-8");
                            webView.loadDataWithBaseURL(null, jsonObject.getString("content"), "text/html; charset=UTF-8", null, null);
                        }
                        // The message is read now, so the list reloads to drop its unread mark.
                        getApp().putValue("refresh_data", true);
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
    }
}
