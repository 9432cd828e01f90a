/*
 * Stand-in for the JPush SDK's JPushMessageReceiver. Like the SDK's, it is a BroadcastReceiver the
 * app declares with action cn.jpush.android.intent.RECEIVE_MESSAGE (category: the app's package);
 * onReceive hands each delivery to the callback the app overrides. A delivery carries the string
 * extra "cn.jpush.android.OPERATION" (alias, tag, check_tag, mobile_number, connected, message,
 * notification_arrived, notification_opened, notification_dismissed) and the message object as
 * the serializable extra "cn.jpush.android.MESSAGE" (for "connected": the boolean extra
 * "cn.jpush.android.CONNECTED"). Only the alias answers of the JPushInterface stand-in are sent
 * here by this project; the others arrive the same way when a push is delivered.
 * The default callbacks do nothing, except that an opened notification starts the app's launcher
 * activity.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String operation = intent.getStringExtra("cn.jpush.android.OPERATION");
        Object message = intent.getSerializableExtra("cn.jpush.android.MESSAGE");
        if (operation == null) return;
        switch (operation) {
            case "alias":
                onAliasOperatorResult(context, (JPushMessage) message);
                break;
            case "tag":
                onTagOperatorResult(context, (JPushMessage) message);
                break;
            case "check_tag":
                onCheckTagOperatorResult(context, (JPushMessage) message);
                break;
            case "mobile_number":
                onMobileNumberOperatorResult(context, (JPushMessage) message);
                break;
            case "connected":
                onConnected(context, intent.getBooleanExtra("cn.jpush.android.CONNECTED", false));
                break;
            case "message":
                onMessage(context, (CustomMessage) message);
                break;
            case "notification_arrived":
                onNotifyMessageArrived(context, (NotificationMessage) message);
                break;
            case "notification_opened":
                onNotifyMessageOpened(context, (NotificationMessage) message);
                break;
            case "notification_dismissed":
                onNotifyMessageDismiss(context, (NotificationMessage) message);
                break;
            default:
                break;
        }
    }

    public void onAliasOperatorResult(Context context, JPushMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage message) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage message) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }
}
