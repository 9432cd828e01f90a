package common;

import com.valbenor.app.project.R;

/**
 * 支付渠道页的图标（R.drawable）
 */
public final class DrawableIds {

    public static final int ic_back = R.drawable.ic_back;
    public static final int ic_default_paytype_icon = R.drawable.ic_default_paytype_icon;
}
