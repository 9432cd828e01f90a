package app.integration

import android.content.Context
import android.util.TypedValue

object ViewUtils {

    /**
     * [dp] in whole pixels, rounded, for layout sizes and margins.
     */
    fun dp2px(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds positive sizes, so 7.5 px becomes 8 and 7.4 px
        // becomes 7.
        return (dp(context, dp) + 0.5f).toInt()
    }

    /**
     * [dp] in pixels, unrounded.
     */
    fun dp(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)
    }
}
