/*
 * Shows one activity order that arrives as a JSON string under "data" in the launching bundle. It
 * lets the user pay for the order through a dialog that picks WeChat or Alipay. goToPay first
 * sends an apply request for the order id. When that request returns status 1, it requests payment
 * details for the returned order number, and the payload is handed to PayUtils for the chosen
 * channel. The payment callback opens PayResultActivity with payType 1 for success or 2 for
 * failure. The activity registers itself in the app's activity list on create and removes itself
 * on destroy.
 */
package com.torvero.liangouhunlian.ui.home;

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
import com.torvero.liangouhunlian.utils.AppUtil;
import com.torvero.liangouhunlian.utils.PayUtils;
import com.torvero.liangouhunlian.utils.baseutils.ComUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

public class OrderDetailsActivity extends BaseActivity {

    @BindView(R.id.iv_banner)
    ImageView ivBanner;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;
    @BindView(R.id.tv_type)
    TextView tvType;
    @BindView(R.id.tv_day)
    TextView tvDay;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_integral)
    TextView tvIntegral;
    @BindView(R.id.tv_pay)
    TextView tvPay;
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @BindView(R.id.v_line1)
    View vLine1;



    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        setContentView(R.layout.act_orderdetails);
        ButterKnife.bind(this);
        getApp().getAct().add(this);
    }

    @Override
    public void initView() {
        setTitle("订单详情");
        setHeaderLeft(R.mipmap.btn_back);
        // The parsed order is kept in the json field and read again by goToPay for the id, so this
        // must run before any pay click.
        json = JSON.parseObject(getBundle().getString("data"));

        String banner = "";
        // A missing or empty thumb leaves banner as an empty string, so the split below still runs
        // on a non-null value.
        if(AppUtil.isNoEmpty(json.getString("thumb"))){
            banner = json.getString("thumb");
        }
        // thumb may hold several comma-separated paths and only the first is shown; for example
        // "a.jpg,b.jpg" gives "a.jpg". The length check matters because "," alone splits to an
        // empty array.
        String[] banners = banner.split(",");
        if(banners!= null && banners.length>0){
            banner = banners[0];
        }
        ComUtil.display(ivBanner, "http://api.app.example/"+banner, R.mipmap.default_2);

        String start ="";
        // start_time is split on dashes, and three or more parts are joined with the year, month
        // and day characters; any parts after the third are ignored. With fewer than three parts
        // the label stays empty.
        String[] startTime = json.getString("start_time").split("-");
        if(startTime.length>=3){
            start =  startTime[0] + "年" + startTime[1] + "月" + startTime[2] + "日";
        }
        tvStartTime.setText(start);
        String end ="";
        String[] endTime = json.getString("end_time").split("-");
        if(endTime.length>=3){
            end =  endTime[0] + "年" + endTime[1] + "月" + endTime[2] + "日";
        }
        tvEndTime.setText(end);
        tvType.setText(json.getString("type"));
        tvDay.setText(json.getString("days") + "天");
        // Shows joined users over the total count, separated by a slash.
        tvNum.setText(json.getString("join_user") + "/" + json.getString("count"));
        tvPrice.setText("￥" + json.getString("price"));
        tvIntegral.setText("(赠送" + json.getString("integral") + "积分)");
    }

    private JSONObject json;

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
                        // The dialog's tag picks the channel: "wechat" goes to WeChat, and any
                        // other tag goes to Alipay.
                        if(((String)dlg.getTag()).equals("wechat")){
                            goToPay("wechat");
                        }else{
                            goToPay("alipay");
                        }
                    }
                });
                dialog.show();

                break;

        }
    }

    private void goToPay(final String type){

        // The apply step must succeed before payment is requested. In flatMap, status 1 leads to
        // the pay call with code "1" for Alipay or "2" for WeChat, plus the returned order_num.
        // Any other status becomes an error that carries the server message, so onHandleSuccess is
        // skipped.
        ApiUtil.getApiService().action_apply(json.getString("id"))
                .flatMap(new Function<BaseEntity<JSONObject>, ObservableSource<BaseEntity<String>>>() {
                    @Override
                    public ObservableSource<BaseEntity<String>> apply(BaseEntity<JSONObject> jsonObjectBaseEntity) throws Exception {
                        if(jsonObjectBaseEntity.getStatus() == 1){
                            if(type.equals("alipay")){
                                return ApiUtil.getApiService().pay("1",jsonObjectBaseEntity.getData().getString("order_num"));
                            }else{
                                return ApiUtil.getApiService().pay("2",jsonObjectBaseEntity.getData().getString("order_num"));
                            }
                        }else{
                            return Observable.error(new Throwable(jsonObjectBaseEntity.getMsg()));
                        }
                    }
                })
                .compose(compose())
                .subscribe(new BaseObserver<String>(context) {

                    @Override
                    public void onHandleSuccess(String s, String msg) {
                        PayUtils payUtils = new PayUtils(OrderDetailsActivity.this);

                        // The same bundle that brought "data" is reused, so the result screen, and
                        // the screens it opens, still get the order JSON alongside payType.
                        Bundle bundle = getBundle();

                        if(type.equals("alipay")){
                            // For Alipay, the response string is the signed order passed to
                            // toAlipay; when it is empty, no payment starts and no result screen
                            // opens.
                            String sign = s;
                            if (AppUtil.isNoEmpty(sign)) {
                                // The callback is set before toAlipay is called, so the outcome is
                                // caught: true writes payType 1, and false writes payType 2.
                                payUtils.setAlipayBack(status -> {
                                    if (status) {
                                        bundle.putInt("payType",1);
                                    } else {
                                        bundle.putInt("payType",2);
                                    }
                                    startAct(PayResultActivity.class,bundle);
                                });
                                payUtils.toAlipay(sign);

                            }
                        }else{
                            // For WeChat, the response is JSON; it is re-serialized and mapped
                            // onto WxPayBean before being passed to toWx.
                            JSONObject jsonObject = JSON.parseObject(s);
                            WxPayBean bean = JSON.parseObject(jsonObject.toJSONString(), WxPayBean.class);
                            payUtils.setWxBack(status -> {
                                if (status) {
                                    bundle.putInt("payType",1);
                                } else {
                                    bundle.putInt("payType",2);
                                }
                                startAct(PayResultActivity.class,bundle);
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
