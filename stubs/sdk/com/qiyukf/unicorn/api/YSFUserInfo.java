/*
 * Stand-in for the Qiyu SDK's YSFUserInfo: the user handed to Unicorn.setUserInfo.
 */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
    public String data;
}
