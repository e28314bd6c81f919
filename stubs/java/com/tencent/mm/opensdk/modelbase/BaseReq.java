package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's BaseReq (not served here): a request sent to WeChat.
 */
public abstract class BaseReq {
}
