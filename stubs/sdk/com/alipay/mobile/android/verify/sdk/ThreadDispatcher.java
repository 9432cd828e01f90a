/*
 * Stand-in for the Alipay verification SDK's ThreadDispatcher: runs work on the main thread.
 */
package com.alipay.mobile.android.verify.sdk;

import android.os.Handler;
import android.os.Looper;

public class ThreadDispatcher {

    public static void dispatch(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
