package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's IWXAPI (not served here), written for the app's PayUtils.
 * In the real SDK WeChat answers through the app's wxapi entry activity; the app has none, so
 * this stand-in answers the handler given to setEventHandler instead (a stand-in-only method).
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Sends req to WeChat; its answer reaches the event handler on the main thread. */
    boolean sendReq(BaseReq req);

    void setEventHandler(IWXAPIEventHandler handler);
}
