/*
 * Stand-in for the Alipay SDK's AuthTask (Alipay log-in; served by no registry, it needs the
 * Alipay app or the vendor's servers). authV2 answers at once, the way the SDK answers on its
 * calling thread: by default log-in is not available (resultStatus "4000", no auth code). Only a
 * test's own call to succeedNextAuthWith(code) makes the next authV2 answer resultStatus "9000"
 * with result "success=true&result_code=200&auth_code=<code>".
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {

    private static String grantedCode;

    public AuthTask(Activity activity) {
    }

    /** Test hook of this stand-in: the next authV2 succeeds with the given auth code. */
    public static void succeedNextAuthWith(String authCode) {
        grantedCode = authCode;
    }

    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        if (grantedCode != null) {
            result.put("resultStatus", "9000");
            result.put("result", "success=true&result_code=200&auth_code=" + grantedCode);
            result.put("memo", "");
            grantedCode = null;
        } else {
            result.put("resultStatus", "4000");
            result.put("result", "");
            result.put("memo", "Alipay log-in is not available here");
        }
        return result;
    }
}
