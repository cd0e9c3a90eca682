package com.alipay.sdk.app;

import java.util.HashMap;
import java.util.Map;

/** Test code only: makes the Alipay stand-in's next payV2 answer "paid" (9000), to reach the app's paid branch. */
public final class PayTaskHook {
    private PayTaskHook() {
    }

    public static void answerPaidOnce() {
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        paid.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\"}}");
        paid.put("memo", "");
        PayTask.nextResult = paid;
    }
}
