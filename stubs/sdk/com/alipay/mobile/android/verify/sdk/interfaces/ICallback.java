/*
 * Stand-in for the Alipay verification SDK's ICallback: receives the outcome of startService as a
 * map whose "resultStatus" is "9000" when the verification passed.
 */
package com.alipay.mobile.android.verify.sdk.interfaces;

import java.util.Map;

public interface ICallback {

    void onResponse(Map<String, String> response);
}
