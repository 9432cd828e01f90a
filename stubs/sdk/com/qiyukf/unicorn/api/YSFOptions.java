/*
 * Stand-in for the Qiyu SDK's YSFOptions: the options handed to Unicorn.init.
 */
package com.qiyukf.unicorn.api;

import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;

public class YSFOptions {

    public UICustomization uiCustomization;
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
