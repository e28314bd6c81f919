/*
 * Shows the outcome of a payment according to the int "payType" in the bundle: 1 and 3 are two
 * kinds of success, and 2 is failure. Each value sets its own title, icon and text, and also
 * decides what the action button opens. Both the header back button and the system back key go
 * through onBack, which stores a "pay_back" flag in the app and opens MainActivity instead of
 * returning to the previous screen.
 */
package com.torvero.liangouhunlian.ui.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.ui.MainActivity;
import com.torvero.liangouhunlian.ui.second.ImageOrAudioActivity;

public class PayResultActivity extends BaseActivity {
    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_see)
    TextView tvSee;

    /**
     * Stays 0 if the bundle has no "payType"; then no branch matches, so the layout's default
     * texts remain and the button does nothing.
     */
    int payType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_payresult);
        ButterKnife.bind(this);
        getApp().getAct().add(this);

    }

    @Override
    public void initView() {
        setHeaderLeft(R.mipmap.btn_back);
        payType = getBundle().getInt("payType",0);
        if(payType == 1){
            setTitle("支付成功");
            ivIcon.setImageResource(R.mipmap.c_9_ic_1);
            tvContent.setText("恭喜您支付成功");
            tvSee.setText("查看活动");
        }else if(payType == 2){
            setTitle("支付失败");
            ivIcon.setImageResource(R.mipmap.c_9_ic_fail);
            tvContent.setText("支付失败");
            tvSee.setText("重新支付");
            tvSee.setTextColor(Color.parseColor("#1FC659"));
            tvSee.setBackgroundResource(R.drawable.sharp_line_360_20c75a);
        }else if(payType == 3){
            setTitle("支付成功");
            ivIcon.setImageResource(R.mipmap.c_9_ic_1);
            tvContent.setText("恭喜您支付成功");
            tvSee.setText("立即查看");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {

            case R.id.tv_see:
                if(payType == 1){
                    // The flag is added to the incoming bundle, so the details screen gets the
                    // original "data" plus goToMainAct.
                    getBundle().putBoolean("goToMainAct",true);
                    startAct(ActionDetailsActivity.class,getBundle());
                    getApp().removeAct();
                }else if(payType == 2){
                    // On failure this screen just closes, so the user returns to the screen below
                    // it and can try paying again.
                    finish();
                }else if(payType == 3){
                    // A fresh bundle is built here that carries only the flag and the "data"
                    // string, not payType.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("goToDetails",true);
                    bundle.putString("data",getBundle().getString("data"));
                    startAct(ImageOrAudioActivity.class,bundle);
                    getApp().removeAct();
                }
                break;

        }
    }

    @Override
    public void onLeftClick() {
        onBack();
    }


    private void onBack(){
        // The flag is stored before MainActivity starts, so it is already set when that screen
        // reads it.
        getApp().putValue("pay_back",true);

        startAct(MainActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        onBack();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApp().removeThisAct(this);
    }
}
