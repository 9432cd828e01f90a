/*
 * Stand-in for China Mobile's one-tap login SDK TokenListener: receives each answer as a request
 * code and a JSON object (resultCode, desc, token).
 */
package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {

    void onGetTokenComplete(int requestCode, JSONObject result);
}
