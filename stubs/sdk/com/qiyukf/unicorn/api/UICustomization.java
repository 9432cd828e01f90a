/*
 * Stand-in for the Qiyu SDK's UICustomization: the chat screen's look, kept as given.
 */
package com.qiyukf.unicorn.api;

public class UICustomization {

    public int titleBackgroundResId;
    public int titleBarStyle;
    public boolean hideKeyboardOnEnterConsult;
    public int inputTextColor;
    public String rightAvatar;
    public boolean titleCenter;
}
