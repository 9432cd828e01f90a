/*
 * Stand-in for the JPush SDK's CustomMessage: a pushed custom (in-app) message.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {

    public String message;
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{message='" + message + "', extra='" + extra + "'}";
    }
}
