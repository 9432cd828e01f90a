/*
 * Stand-in for the Alipay SDK's PayTask (Alipay pay; served by no registry, it needs the Alipay
 * app or the vendor's servers). payV2 answers at once that the order is unpaid (resultStatus
 * "6001", the payer left without paying). Only a test's own call to succeedNextPay() makes the
 * next payV2 answer resultStatus "9000" (paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static boolean paidNext;

    public PayTask(Activity activity) {
    }

    /** Test hook of this stand-in: the next payV2 reports the order as paid. */
    public static void succeedNextPay() {
        paidNext = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidNext) {
            paidNext = false;
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "Alipay pay is not available here");
        }
        result.put("result", "");
        return result;
    }
}
