package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/**
 * Stand-in for the WeChat open SDK's WXAPIFactory (not served here). This is a billing stand-in:
 * no WeChat app or server is reached and nothing is ever paid. A PayReq is answered, on the main
 * thread, with the PayResp WeChat sends when the user leaves the payment: errCode
 * ERR_USER_CANCEL. ERR_OK comes back only when a test has assigned it to testPayErrCode; nothing
 * in the stand-in or the app does that.
 */
public final class WXAPIFactory {

    /** The errCode a PayReq is answered with. Tests alone may assign it; -2 is cancelled. */
    public static int testPayErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi();
    }

    private static final class StandInApi implements IWXAPI {
        private IWXAPIEventHandler handler;

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            final PayResp resp = new PayResp();
            resp.errCode = testPayErrCode;
            resp.errStr = resp.errCode == BaseResp.ErrCode.ERR_OK ? null : "用户取消";
            resp.prepayId = ((PayReq) req).prepayId;
            resp.transaction = req.transaction;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (handler != null) {
                        handler.onResp(resp);
                    }
                }
            });
            return true;
        }

        @Override
        public void setEventHandler(IWXAPIEventHandler handler) {
            this.handler = handler;
        }
    }
}
