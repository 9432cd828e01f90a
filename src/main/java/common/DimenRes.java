package common;

import com.valbenor.app.project.R;

/**
 * 支付渠道页的尺寸（R.dimen）
 */
public final class DimenRes {

    public static final int item_margin_top = R.dimen.item_margin_top;
    public static final int item_padding = R.dimen.item_padding;
    public static final int icon_size = R.dimen.icon_size;
}
