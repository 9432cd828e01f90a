/*
 * Stand-in for the Alipay verification SDK's VerifyLogger: writes to the Android log.
 */
package com.alipay.mobile.android.verify.sdk.log;

import android.util.Log;

public class VerifyLogger {

    public static void log(String message) {
        Log.d("VerifyLogger", message);
    }
}
