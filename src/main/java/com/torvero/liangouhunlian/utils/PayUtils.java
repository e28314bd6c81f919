package com.torvero.liangouhunlian.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torvero.liangouhunlian.bean.WxPayBean;

import java.util.Map;

/**
 * Pays an order with Alipay (the signed order string the pay endpoint returns) or WeChat (the
 * WxPayBean it returns). Each answer reaches its callback on the main thread: true when paid,
 * false when the payment failed or was cancelled.
 */
public class PayUtils {

    public interface PayCallback {
        void onPayResult(boolean status);
    }

    private Activity activity;
    private PayCallback alipayBack;
    private PayCallback wxBack;
    private Handler handler = new Handler(Looper.getMainLooper());

    public PayUtils(Activity activity) {
        this.activity = activity;
    }

    public void setAlipayBack(PayCallback alipayBack) {
        this.alipayBack = alipayBack;
    }

    public void setWxBack(PayCallback wxBack) {
        this.wxBack = wxBack;
    }

    /** PayTask blocks until Alipay answers, so it runs on its own thread. */
    public void toAlipay(final String sign) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(sign, true);
                // resultStatus 9000 is the only paid answer.
                final boolean paid = "9000".equals(result.get("resultStatus"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (alipayBack != null) {
                            alipayBack.onPayResult(paid);
                        }
                    }
                });
            }
        }).start();
    }

    public void toWx(WxPayBean bean) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, bean.getAppid());
        api.registerApp(bean.getAppid());
        api.setEventHandler(new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                if (wxBack != null) {
                    wxBack.onPayResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
                }
            }
        });
        PayReq req = new PayReq();
        req.appId = bean.getAppid();
        req.partnerId = bean.getPartnerid();
        req.prepayId = bean.getPrepayid();
        req.packageValue = bean.getPackageValue();
        req.nonceStr = bean.getNoncestr();
        req.timeStamp = bean.getTimestamp();
        req.sign = bean.getSign();
        api.sendReq(req);
    }
}
