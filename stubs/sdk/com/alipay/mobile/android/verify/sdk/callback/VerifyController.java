/*
 * Stand-in for the Alipay verification SDK's VerifyController: runs one verification. Its face
 * step answers a ZimResultCallback (a class of this package in the app's tree), which posts the
 * outcome as a BridgeEvent on the BusProvider; the controller takes that event off the bus and
 * answers the caller's ICallback with resultStatus "9000" (face check passed, ZIM code 1000) or
 * "4000" (not done). No face engine runs here, so the check is not done unless the
 * ServiceFactory stand-in was told by a test to pass it.
 */
package com.alipay.mobile.android.verify.sdk.callback;

import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.android.verify.bridge.BusProvider;
import com.alipay.mobile.android.verify.bridge.protocol.BridgeEvent;
import com.alipay.mobile.android.verify.sdk.interfaces.ICallback;

import java.util.HashMap;
import java.util.Map;

public class VerifyController implements BusProvider.Subscriber {

    private final String certifyId;
    private final ICallback callback;
    private final BridgeEvent event = new BridgeEvent();

    public VerifyController(String certifyId, ICallback callback) {
        this.certifyId = certifyId;
        this.callback = callback;
    }

    public void start(boolean facePassed) {
        BusProvider.getInstance().register(this);
        ZimResultCallback zimCallback = new ZimResultCallback(this, event);
        if (facePassed) {
            zimCallback.response(new ZIMResponse(1000, "face check passed"));
        } else {
            zimCallback.response(new ZIMResponse(2006, "face verification is not available here"));
        }
    }

    @Override
    public void onEvent(Object posted) {
        if (posted != event) return;
        BusProvider.getInstance().unregister(this);
        Map<String, String> response = new HashMap<>();
        boolean passed = Integer.valueOf(1000).equals(event.data.get("code"));
        response.put("resultStatus", passed ? "9000" : "4000");
        response.put("certifyId", certifyId);
        Object reason = event.data.containsKey("reason") ? event.data.get("reason") : event.data.get("errorMessage");
        response.put("memo", reason == null ? "" : reason.toString());
        if (callback != null) {
            callback.onResponse(response);
        }
    }
}
