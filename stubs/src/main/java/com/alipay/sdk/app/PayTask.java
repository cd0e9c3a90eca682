/*
 * Stand-in for the Alipay SDK's PayTask: a billing stand-in that always answers unpaid. There is no
 * Alipay client or service here, so payV2 returns at once with resultStatus "4000" (order payment
 * failed), a memo, and an empty result; nothing in the app's code can make it answer paid.
 *
 * nextResult is a hook for TESTS ONLY: it is null in the app and nothing in main code sets it. A test
 * in this package may set it to have the next payV2 call return that map instead (it is used once,
 * then cleared).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Set only by tests (see the file comment); null by default. */
    static volatile Map<String, String> nextResult;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> testResult = nextResult;
        if (testResult != null) {
            nextResult = null;
            return new HashMap<>(testResult);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "支付宝支付不可用");
        result.put("result", "");
        return result;
    }
}
