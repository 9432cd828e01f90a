/*
 * Static helpers for payment channels: turning an amount in fen into yuan text, and checking
 * whether a channel's required class or app is present.
 */
package common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * 支付工具
 */
public class PayUtils {

    /**
     * 金额：分 → 元，两位小数（"1990" → "19.90"）；为空时 "0.00"
     */
    public static String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "0.00";
        }
        // Moving the point two places keeps the input's digits, so "5" gives "0.05"; text that is
        // not a number throws NumberFormatException.
        return new BigDecimal(amount).movePointLeft(2).toPlainString();
    }

    /**
     * 通道依赖的库（类名）是否在应用中
     */
    public static boolean isSupported(String requirement) {
        try {
            // Class.forName also initialises the class, and only a missing class counts as
            // unsupported.
            Class.forName(requirement);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String pkg) {
        try {
            // Flags 0 asks for no extra details, since only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
