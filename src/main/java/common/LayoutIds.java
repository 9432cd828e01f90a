package common;

import com.valbenor.app.project.R;

/**
 * 支付渠道页的布局（R.layout）
 */
public final class LayoutIds {

    public static final int activity_paytype = R.layout.activity_paytype;
}
