/*
 * b() returns a new a_2 when the SDK level is 24 or higher, or cannot be read, and otherwise
 * returns the superclass result.
 */
package app.compat.api24

import app.compat.ThrowableCompat
import util.random.c_2
import qa.a_2

/**
 * Android 24版本兼容
 */
open class Api24Compat : ThrowableCompat() {

    override fun b(): c_2 = if (isApiAtLeast(24)) a_2() else super.b()

    // 无法获取 SDK 版本时视为满足
    private fun isApiAtLeast(version: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        return sdkInt == null || sdkInt >= version
    }

    /**
     * This object is separate from ThrowableCompat.SdkVersion, so it runs its own reflection once,
     * the first time it is accessed.
     */
    object SdkVersion {
        @JvmField
        val sdkInt = runCatching {
            val myClass = Class.forName("android.os.Build\$VERSION")
            val field = myClass.getField("SDK_INT")
            val value = field.get(null)
            value as? Int
        }.getOrNull().takeIf { runCatching { it!! > 0 }.getOrDefault(false) }
    }

}
