package common;

import com.valbenor.app.project.R;

/**
 * 支付渠道页的文字（R.string）
 */
public final class StringRes {

    public static final int retry = R.string.retry;
    public static final int price = R.string.price;
    public static final int payment = R.string.payment;
}
