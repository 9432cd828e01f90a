/*
 * Stand-in for the Qiyu SDK's UnreadCountChangeListener.
 */
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {

    void onUnreadCountChange(int count);
}
