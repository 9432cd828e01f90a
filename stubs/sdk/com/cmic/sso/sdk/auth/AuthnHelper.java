/*
 * Stand-in for China Mobile's one-tap login SDK entry point AuthnHelper (quick_login_android,
 * served by no registry; it needs the carrier's network and servers). By default loginAuth answers
 * the way a phone without that service does (resultCode 200010, no SIM the carrier can identify),
 * so the app falls back to its SMS log-in. Only a test's own call to succeedNextLoginWith(token)
 * makes the next loginAuth answer resultCode 103000 with that token. Answers arrive on the main
 * thread, with the request code -1 the SDK uses when none is given.
 */
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {

    private static AuthnHelper instance;
    private static String grantedToken;

    private AuthnHelper() {
    }

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    /** Test hook of this stand-in: the next loginAuth succeeds with the given token. */
    public static void succeedNextLoginWith(String token) {
        grantedToken = token;
    }

    public void loginAuth(String appId, String appKey, TokenListener listener) {
        JSONObject result = new JSONObject();
        try {
            if (grantedToken != null) {
                result.put("resultCode", "103000");
                result.put("desc", "success");
                result.put("token", grantedToken);
                grantedToken = null;
            } else {
                result.put("resultCode", "200010");
                result.put("desc", "no SIM card the carrier can identify");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGetTokenComplete(-1, result));
    }

    /** The authorization page is never shown here, so there is nothing to close. */
    public void quitAuthActivity() {
    }
}
