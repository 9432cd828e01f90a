package common;

import com.valbenor.app.project.R;

/**
 * 支付渠道页的控件 id（R.id）
 */
public final class ViewIds {

    public static final int toolbar = R.id.toolbar;
    public static final int tv_sendNo = R.id.tv_sendNo;
    public static final int tv_price = R.id.tv_price;
    public static final int tv_orderId = R.id.tv_orderId;
    public static final int tv_retry = R.id.tv_retry;
    public static final int rg = R.id.rg;
    public static final int bt = R.id.bt;
}
