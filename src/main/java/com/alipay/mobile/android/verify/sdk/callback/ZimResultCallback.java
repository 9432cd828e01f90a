/*
 * Receives the face-verification result as a ZIMCallback and hands the response, together with the
 * bridge event stored here, to a ZimResultRunnable through ThreadDispatcher. The event is filled
 * in and posted later by that runnable.
 */
package com.alipay.mobile.android.verify.sdk.callback;

import com.alipay.face.api.ZIMCallback;
import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.android.verify.bridge.protocol.BridgeEvent;
import com.alipay.mobile.android.verify.sdk.ThreadDispatcher;
import com.alipay.mobile.android.verify.sdk.log.VerifyLogger;

class ZimResultCallback implements ZIMCallback{

    public final VerifyController controller;

    public final BridgeEvent event;

    public ZimResultCallback(VerifyController controller, BridgeEvent event){
        this.controller = controller;
        this.event = event;
    }

    @Override
    public boolean response(ZIMResponse zimResponse) {
        // The response is not read here; it is only captured with this callback so the runnable
        // can write it into the shared event when dispatched.
        ThreadDispatcher.dispatch(new ZimResultRunnable(this, zimResponse));
        VerifyLogger.log("zolozCallback");
        return true;
    }
}
