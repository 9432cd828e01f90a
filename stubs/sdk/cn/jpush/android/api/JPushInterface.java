/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jiguang.sdk:jpush, served by no registry; a push
 * server can't be had here). init, setDebugMode, onResume and onPause do nothing visible.
 * setAlias and deleteAlias keep the alias and answer the way the SDK does: a broadcast to the app's
 * JPushMessageReceiver with action cn.jpush.android.intent.RECEIVE_MESSAGE and the app's package
 * as category (the receiver is declared in the manifest with that filter), handled there by
 * onAliasOperatorResult.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

    private static String alias;

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        answerAlias(context, sequence);
    }

    public static void deleteAlias(Context context, int sequence) {
        alias = null;
        answerAlias(context, sequence);
    }

    private static void answerAlias(Context context, int sequence) {
        Intent intent = new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE")
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra("cn.jpush.android.OPERATION", "alias")
                .putExtra("cn.jpush.android.MESSAGE", new JPushMessage(alias, sequence, 0));
        context.sendBroadcast(intent);
    }
}
