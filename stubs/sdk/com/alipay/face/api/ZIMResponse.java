/*
 * Stand-in for the Alipay face SDK's (ZIM) ZIMResponse: the outcome code of a face check
 * (1000 = passed) and its reason.
 */
package com.alipay.face.api;

public class ZIMResponse {

    public int code;
    public String reason;

    public ZIMResponse(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
