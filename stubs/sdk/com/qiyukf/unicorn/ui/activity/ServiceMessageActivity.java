/*
 * Stand-in for the Qiyu SDK's chat screen ServiceMessageActivity: shows the title it was opened
 * with and says that chat is not available here; showing it reads every unread message.
 */
package com.qiyukf.unicorn.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;

public class ServiceMessageActivity extends Activity {

    public static final String EXTRA_TITLE = "com.qiyukf.unicorn.TITLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);

        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(18f);
        content.addView(title);

        TextView notice = new TextView(this);
        notice.setText("在线客服在此不可用");
        content.addView(notice);

        setContentView(content);
        Unicorn.readAllMessages();
    }
}
