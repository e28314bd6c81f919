/*
 * Shows the current user's avatar and nickname, then fetches a credit configuration array and
 * renders two tasks from it: profile completion from element 0 and identity verification from
 * element 1. The fetched completion rate sets notCanClick1, which onViewClick reads to decide
 * whether tapping the profile row opens UserInfoActivity. The verification row instead checks the
 * user's auth status each time it is tapped. Views are bound in onCreate, so the other callbacks
 * depend on it having run first.
 */
package com.torvero.liangouhunlian.ui.mine.reputation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.mine.UserInfoActivity;
import com.torvero.liangouhunlian.ui.mine.VerifyActivity;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

public class PerfectDataActivity extends BaseActivity {


    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.ll_verify)
    LinearLayout llVerify;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.ll_userinfo)
    LinearLayout llUserinfo;
    @BindView(R.id.tv_complete)
    TextView tv_complete;
    @BindView(R.id.tv_score)
    TextView tv_score;
    @BindView(R.id.tv_score1)
    TextView tv_score1;
    @BindView(R.id.tv_persent)
    TextView tv_persent;
    /**
     * Created on the first profile-row tap and reused afterwards; each tap overwrites its uid
     * entry.
     */
    Bundle bundle;
    /**
     * Becomes true once the server reports exactly "100%" completion. It stays false until the
     * response arrives, so the profile row can be tapped before then.
     */
    private boolean notCanClick1 = false;
    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_perfectdata);
        // Binding must follow setContentView, since ButterKnife looks up the views in the layout
        // just inflated.
        ButterKnife.bind(this);
    }

    @Override
    public void initView() {
        setTitle("完善资料");
        setHeaderLeft(R.mipmap.btn_back);
        ComUtil.displayHead(ivIcon,"http://server.example/"+userBean.getPhoto(),R.mipmap.default_3);
        tvName.setText(""+userBean.getNickname());
    }

    @Override
    public void initData() {
        ApiUtil.getApiService().credit_config()
                .compose(compose())
                .subscribe(new BaseObserver<JSONArray>(this) {
                    @Override
                    public void onHandleSuccess(JSONArray jsonArray, String msg) {
                        //展示信息完成度
                        JSONObject jsonObject=jsonArray.getJSONObject(0);
                        String percent = jsonObject.getString("rate");
                        tv_persent.setText("("+percent+")");
                        String credit=jsonObject.getString("credit");
                        // Drops any fractional part as text, e.g. "12.50" becomes "12" and shows
                        // as "+12"; a value with no dot is kept as it is.
                        if (credit.contains("."))
                            credit=credit.substring(0,credit.indexOf("."));
                        tv_score.setText("+"+credit);
                        // This is an exact string match, so only the literal "100%" marks the task
                        // done and disables the row; any other text, such as "100.0%", keeps the
                        // score red and the row tappable.
                        if ("100%".equals(percent)){
                            notCanClick1=true;
                            tv_persent.setText("(已完成)");
                            tv_score.setTextColor(Color.parseColor("#999999"));
                        }else {
                            notCanClick1=false;
                            tv_score.setTextColor(Color.parseColor("#FF0000"));
                        }
                        //实名认证
                        credit=jsonArray.getJSONObject(1).getString("credit");
                        if (credit.contains("."))
                            credit=credit.substring(0,credit.indexOf("."));
                        tv_score1.setText("+"+credit);
                        if (userBean.getAuth_status()==1){
                            tv_complete.setText("(已完成)");
                            tv_score1.setTextColor(Color.parseColor("#999999"));
                        }
                        else{
                            tv_complete.setText("(0%)");
                            tv_score1.setTextColor(Color.parseColor("#FF0000"));
                        }

                    }

                    @Override
                    public void onHandleError(int code, String msg) {
                        super.onHandleError(code, msg);
                    }
                });
    }

    @Override
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.ll_userinfo:
                // Blocked once initData has seen a 100% completion rate.
                if(!notCanClick1) {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putString("uid", userBean.getId());
                    startAct(UserInfoActivity.class, bundle);
                }
                break;
            case R.id.ll_verify:
                // Opens verification only while auth status isn't 1, the same value that initData
                // shows as done.
                if (userBean.getAuth_status()!=1) {
                    startAct(VerifyActivity.class);
                }
                break;
        }
    }



}
