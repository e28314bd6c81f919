/*
 * Shows an order for a paid knowledge item and starts payment for it. initView fills the screen
 * from the bundle, where order_num identifies the order and data is the item's JSON, kept in
 * jsonObject. Tapping pay opens PayDialog. The chosen channel requests a payment string from the
 * pay endpoint, and goToPay hands that string to PayUtils for Alipay or WeChat. Each payment
 * result opens PayResultActivity with the item JSON and a payType code. The activity adds itself
 * to the app's activity list on create and removes itself on destroy.
 */
package com.torvero.liangouhunlian.ui.second;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.liangouhunlian.R;
import com.torvero.liangouhunlian.bean.WxPayBean;
import com.torvero.liangouhunlian.common.BaseActivity;
import com.torvero.liangouhunlian.common.BaseDialog;
import com.torvero.liangouhunlian.retrofit.ApiUtil;
import com.torvero.liangouhunlian.retrofit.BaseEntity;
import com.torvero.liangouhunlian.retrofit.BaseObserver;
import com.torvero.liangouhunlian.ui.dialog.PayDialog;
import com.torvero.liangouhunlian.ui.home.PayResultActivity;
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.PayUtils;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

import io.reactivex.Observable;

public class LoreOrderActivity extends BaseActivity {

    @BindView(R.id.iv_icon)
    ImageView ivIcon;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_intro)
    TextView tvIntro;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_tag_1)
    TextView tvTag1;
    @BindView(R.id.tv_tag_2)
    TextView tvTag2;
    @BindView(R.id.tv_tag_3)
    TextView tvTag3;
    @BindView(R.id.tv_tag_4)
    TextView tvTag4;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.tv_notes)
    TextView tvNotes;

    /**
     * Order number from the bundle, sent to the pay endpoint for either channel.
     */
    private String order_num;
    /**
     * Item JSON from the bundle. Its fields fill the views, and it is passed on to the result
     * screen.
     */
    private JSONObject jsonObject;

    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_loreorder);
        ButterKnife.bind(this);
        // Paired with removeThisAct in onDestroy, so the registration in the app's activity list
        // lasts exactly as long as this activity.
        getApp().getAct().add(this);
    }

    @Override
    public void initView() {
        setTitle("订单详情");
        setHeaderLeft(R.mipmap.btn_back);
        order_num = getBundle().getString("order_num");
        jsonObject = JSON.parseObject(getBundle().getString("data"));

        // The thumb path is appended to a fixed server base address.
        ComUtil.displayImage(ivIcon, "http://api.demo.example/" + jsonObject.getString("thumb"));
        tvTitle.setText(jsonObject.getString("title"));
        tvIntro.setText(jsonObject.getString("description"));
        tvPrice.setText("￥" + jsonObject.getString("price"));
        tvIntegral.setText("(赠送" + jsonObject.getString("integral") + "积分)");
        tvNotes.setText(jsonObject.getString("buy_text"));

        // Tags arrive as one comma-separated string. All four tag views are hidden first, then the
        // first n are filled and shown for n from 1 to 4; for "a,b" only tvTag1 and tvTag2 appear.
        // Five or more parts match no branch, so all four stay hidden. An empty tag string leaves
        // the views as the layout set them.
        if (AppUtil.isNoEmpty(jsonObject.getString("tag"))) {
            String[] tag = jsonObject.getString("tag").split(",");
            tvTag1.setVisibility(View.GONE);
            tvTag2.setVisibility(View.GONE);
            tvTag3.setVisibility(View.GONE);
            tvTag4.setVisibility(View.GONE);

            if (tag.length == 1) {
                tvTag1.setText(tag[0]);
                tvTag1.setVisibility(View.VISIBLE);
            } else if (tag.length == 2) {
                tvTag1.setText(tag[0]);
                tvTag2.setText(tag[1]);
                tvTag1.setVisibility(View.VISIBLE);
                tvTag2.setVisibility(View.VISIBLE);
            } else if (tag.length == 3) {
                tvTag1.setText(tag[0]);
                tvTag2.setText(tag[1]);
                tvTag3.setText(tag[2]);
                tvTag1.setVisibility(View.VISIBLE);
                tvTag2.setVisibility(View.VISIBLE);
                tvTag3.setVisibility(View.VISIBLE);
            } else if (tag.length == 4) {
                tvTag1.setText(tag[0]);
                tvTag2.setText(tag[1]);
                tvTag3.setText(tag[2]);
                tvTag4.setText(tag[3]);
                tvTag1.setVisibility(View.VISIBLE);
                tvTag2.setVisibility(View.VISIBLE);
                tvTag3.setVisibility(View.VISIBLE);
                tvTag4.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pay:
                PayDialog dialog = new PayDialog(context);
                dialog.setListener(new BaseDialog.IConfirmListener() {
                    @Override
                    public void onDlgConfirm(BaseDialog dlg) {
                        // The dialog's tag names the channel. "wechat" sends channel code "2";
                        // anything else sends "1" and is handled as Alipay.
                        if (dlg.getTag().equals("wechat")) {
                            goToPay(ApiUtil.getApiService().pay("2", order_num), "wechat");
                        } else {
                            goToPay(ApiUtil.getApiService().pay("1", order_num), "alipay");
                        }
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * type decides how the success string s is read: for Alipay it is a signed order string, and
     * for WeChat it is a JSON object mapped onto WxPayBean.
     */
    private void goToPay(Observable<BaseEntity<String>> observable, final String type) {
        observable
                .compose(this.<BaseEntity<String>>compose())
                .subscribe(new BaseObserver<String>(context) {
                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        PayUtils payUtils = new PayUtils(LoreOrderActivity.this);
                        final Bundle bundle = getBundle();
                        // The result screen receives the item JSON under data. payType is added
                        // only when the payment callback fires.
                        bundle.putString("data", jsonObject.toJSONString());
                        if (type.equals("alipay")) {
                            final String sign = s;
                            // An empty sign starts no payment and opens no result screen.
                            if (AppUtil.isNoEmpty(sign)) {
                                // The callback is set before toAlipay so it is in place when the
                                // result comes back. Success gives payType 3 and failure gives 2.
                                payUtils.setAlipayBack(state -> {
                                    if (state) {
                                        bundle.putInt("payType", 3);
                                    } else {
                                        bundle.putInt("payType", 2);
                                    }
                                    startAct(PayResultActivity.class, bundle);
                                });
                                payUtils.toAlipay(sign);
                            }
                        } else {
                            // This local jsonObject shadows the field, which was already copied
                            // into the bundle above. It is serialised again so fastjson can bind
                            // its fields to WxPayBean.
                            JSONObject jsonObject = JSON.parseObject(s);
                            WxPayBean bean = JSON.parseObject(jsonObject.toJSONString(), WxPayBean.class);
                            // Uses the same result mapping as Alipay, 3 on success and 2
                            // otherwise, and is registered before toWx starts the payment.
                            payUtils.setWxBack(state -> {
                                if (state) {
                                    bundle.putInt("payType", 3);
                                } else {
                                    bundle.putInt("payType", 2);
                                }

                                startAct(PayResultActivity.class, bundle);
                            });
                            payUtils.toWx(bean);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApp().removeThisAct(this);
    }
}
