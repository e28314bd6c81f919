package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (not served here), written from the app's PayUtils. This
 * is a billing stand-in: no Alipay app or server is reached and nothing is ever paid. payV2
 * answers as Alipay does when the user leaves the payment: resultStatus "6001" (cancelled).
 * Success ("9000") comes back only when a test has assigned it to testResultStatus; nothing in
 * the stand-in or the app does that.
 */
public class PayTask {

    /** The resultStatus payV2 answers with. Tests alone may assign it; "6001" is cancelled. */
    public static String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order string orderInfo. Answers the map Alipay would: "resultStatus"
     * ("9000" paid, "6001" cancelled), "result" and "memo".
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        String status = testResultStatus;
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "用户中途取消");
        return result;
    }
}
