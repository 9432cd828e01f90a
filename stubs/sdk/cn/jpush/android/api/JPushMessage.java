/*
 * Stand-in for the JPush SDK's JPushMessage: the result of an alias operation, as handed to
 * JPushMessageReceiver.onAliasOperatorResult by the JPushInterface stand-in.
 */
package cn.jpush.android.api;

import java.io.Serializable;

public class JPushMessage implements Serializable {

    private final String alias;
    private final int sequence;
    private final int errorCode;

    public JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    /**
     * Only the alias has a getter in this stub; the SDK's JPushMessage also exposes the sequence
     * and the error code.
     */
    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', sequence=" + sequence + ", errorCode=" + errorCode + "}";
    }
}
