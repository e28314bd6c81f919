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
 * ERR_USER_CANCEL.
 */
public final class WXAPIFactory {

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
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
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
