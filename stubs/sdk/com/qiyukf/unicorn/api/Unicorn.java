/*
 * Stand-in for the Qiyu (NetEase) customer-service SDK's entry point Unicorn
 * (com.qiyukf.unicorn:unicorn, served by no registry; the chat needs the vendor's servers).
 * init, initSdk, setUserInfo and logout have nothing to do here; openServiceActivity opens the stand-in
 * ServiceMessageActivity, which shows the title and says that chat is not available here; an
 * unread-count listener is told the count held here. No message can arrive from the vendor's
 * servers, so the count stays 0 unless a test's own call to receiveMessage() brings one; opening
 * the chat screen reads them all (count 0 again). Every listener is told each change.
 */
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {

    private static int unreadCount;
    private static final List<UnreadCountChangeListener> unreadListeners = new ArrayList<>();

    public static boolean init(Context context, String appKey, YSFOptions options, UnicornImageLoader imageLoader) {
        return true;
    }

    public static void initSdk() {
    }

    public static boolean setUserInfo(YSFUserInfo userInfo) {
        return true;
    }

    public static void logout() {
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent(context, ServiceMessageActivity.class)
                .putExtra(ServiceMessageActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            unreadListeners.add(listener);
            listener.onUnreadCountChange(unreadCount);
        } else {
            unreadListeners.remove(listener);
        }
    }

    /** Test hook of this stand-in: a message from customer service arrives, unread. */
    public static void receiveMessage() {
        unreadCount++;
        tellUnreadCount();
    }

    /** Called by the chat screen when it shows: every message has been read. */
    public static void readAllMessages() {
        unreadCount = 0;
        tellUnreadCount();
    }

    private static void tellUnreadCount() {
        for (UnreadCountChangeListener listener : new ArrayList<>(unreadListeners)) {
            listener.onUnreadCountChange(unreadCount);
        }
    }
}
