/*
 * Stand-in for the Alipay identity-verification SDK's ServiceFactory (served by no registry; the
 * face check needs the vendor's engine and servers). build() gives the service; getBizCode names
 * the verification scene: FACE_ALIPAY_SDK when the Alipay app is installed, FACE_SDK otherwise.
 * startService runs one verification through a VerifyController, whose face step reports the
 * check as not done by default, so the caller's ICallback gets resultStatus "4000". Only a test's
 * own call to succeedNextVerification() makes the next check pass (resultStatus "9000").
 */
package com.alipay.mobile.android.verify.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.alipay.mobile.android.verify.sdk.callback.VerifyController;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.Map;

public class ServiceFactory {

    private static final ServiceFactory INSTANCE = new ServiceFactory();
    private static boolean passNext;

    public static ServiceFactory build() {
        return INSTANCE;
    }

    /** Test hook of this stand-in: the next verification passes. */
    public static void succeedNextVerification() {
        passNext = true;
    }

    public String getBizCode(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return "FACE_ALIPAY_SDK";
        } catch (PackageManager.NameNotFoundException e) {
            return "FACE_SDK";
        }
    }

    public void startService(Activity activity, Map<String, Object> requestInfo, ICallback callback) {
        boolean pass = passNext;
        passNext = false;
        Object certifyId = requestInfo.get("certifyId");
        new VerifyController(certifyId == null ? null : certifyId.toString(), callback).start(pass);
    }
}
