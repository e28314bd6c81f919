/*
 * Shows the user's credit score and three rows leading to help, data and growth screens. initData
 * first shows the score from the in-memory userBean, then requests member info for that user. On
 * success it replaces userBean with the parsed response, caches the raw JSON under "USER_DATA",
 * and shows the new score.
 */
package com.torvero.liangouhunlian.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.UserBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.mine.reputation.FriendHelpActivity;
import com.torvero.liangouhunlian.ui.mine.reputation.GrowUpActivity;
import com.torvero.liangouhunlian.ui.mine.reputation.PerfectDataActivity;

public class ReputationActivity extends BaseActivity {
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_score)
    TextView tv_score;
    @BindView(R.id.ll_hint)
    LinearLayout llHint;
    @BindView(R.id.cl_main)
    ConstraintLayout clMain;
    @BindView(R.id.ll_help)
    LinearLayout llHelp;
    @BindView(R.id.ll_data)
    LinearLayout llData;
    @BindView(R.id.ll_grow_up)
    LinearLayout llGrowUp;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_reputation);
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        setTitle("我的信誉分");
        setHeaderLeft(R.mipmap.btn_back);
        // Prefixing with an empty string turns the credit into a String for setText, e.g. 85
        // becomes "85"; this cached value shows until the request below returns.
        tv_score.setText(""+userBean.getCredit());
        // The same id is passed for both arguments, so the request asks for the current user's own
        // record.
        ApiUtil.getApiService().member_info(userBean.getId(), userBean.getId())
                .compose(((BaseActivity)context).compose())
                .subscribe(new BaseObserver<JSONObject>(context) {
                    @Override
                    public void onHandleSuccess(JSONObject jsonObject, String message) {
                        // Serializing the response back to a JSON string maps it onto UserBean.
                        // The same string is stored, so later reads of USER_DATA get the refreshed
                        // record.
                        userBean = JSON.parseObject(jsonObject.toJSONString() , UserBean.class) ;
                        myShare.putString("USER_DATA" , jsonObject.toJSONString());
                        tv_score.setText(""+userBean.getCredit());
                    }
                });
    }

    @Override
    public void onViewClick(View v) {
        // Each row id opens its own screen, and any other id does nothing.
        switch (v.getId()){
            case R.id.ll_help:
                startAct(FriendHelpActivity.class);
                break;
            case R.id.ll_data:
                startAct(PerfectDataActivity.class);
                break;
            case R.id.ll_grow_up:
                startAct(GrowUpActivity.class);
                break;
        }
    }
}
