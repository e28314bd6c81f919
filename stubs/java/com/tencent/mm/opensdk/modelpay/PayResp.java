package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat open SDK's PayResp (not served here): WeChat's answer to a PayReq.
 */
public class PayResp extends BaseResp {
}
