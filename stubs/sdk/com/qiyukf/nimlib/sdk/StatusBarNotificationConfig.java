/*
 * Stand-in for the Qiyu (NIM) SDK's StatusBarNotificationConfig: the activity a chat notification
 * opens.
 */
package com.qiyukf.nimlib.sdk;

import android.app.Activity;

public class StatusBarNotificationConfig {

    public Class<? extends Activity> notificationEntrance;
}
