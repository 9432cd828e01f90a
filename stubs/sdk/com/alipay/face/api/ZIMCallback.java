/*
 * Stand-in for the Alipay face SDK's (ZIM) ZIMCallback: receives the outcome of a face check.
 * Returning true tells the caller the response was taken over.
 */
package com.alipay.face.api;

public interface ZIMCallback {

    boolean response(ZIMResponse response);
}
