/*
 * Stand-in for the Alipay verification SDK's BridgeEvent: an event on the SDK's bus whose data
 * carries the outcome of a verification step (code and reason, or success and errorMessage).
 */
package com.alipay.mobile.android.verify.bridge.protocol;

import java.util.HashMap;
import java.util.Map;

public class BridgeEvent {

    public final Map<String, Object> data = new HashMap<>();
}
