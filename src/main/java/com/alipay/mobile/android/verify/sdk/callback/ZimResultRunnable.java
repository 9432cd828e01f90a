/*
 * Copies a face-verification response into the bridge event held by its ZimResultCallback, then
 * posts that event on the BusProvider bus. A null response is reported as a failure instead.
 */
package com.alipay.mobile.android.verify.sdk.callback;

import com.alipay.face.api.ZIMResponse;
import com.alipay.mobile.android.verify.bridge.BusProvider;

class ZimResultRunnable implements Runnable{

    public final ZimResultCallback callback;

    public final ZIMResponse response;

    public ZimResultRunnable(final ZimResultCallback callback, final ZIMResponse response){
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // When a response exists, only its code and reason are added, and no "success" key is set
        // on this path; without a response, "success" is false and a fixed failure message is
        // used.
        if(null != response){
            callback.event.data.put("code", response.code);
            callback.event.data.put("reason", response.reason);
        }else{
            callback.event.data.put("success", false);
            callback.event.data.put("errorMessage", "核身失败");
        }
        // The same event object is mutated and posted, so it carries whatever other data the
        // caller already put in it.
        BusProvider.getInstance().post(callback.event);
    }
}
