package common;

import com.valbenor.app.project.R;

/**
 * 支付渠道行尾的箭头（R.drawable）
 */
public final class IndicatorIds {

    public static final int ic_arrow_paytype = R.drawable.ic_arrow_paytype;
}
