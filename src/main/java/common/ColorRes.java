package common;

import com.valbenor.app.project.R;

/**
 * 支付渠道页的颜色（R.color）
 */
public final class ColorRes {

    public static final int text_primary = R.color.text_primary;
    public static final int item_background = R.color.item_background;
}
