package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's BaseResp (not served here): WeChat's answer to a request.
 * errCode is ErrCode.ERR_OK when it succeeded.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
