/*
 * Attaches one exception to another as suppressed. On SDK 19 or later, or when the level cannot be
 * read, it uses the platform addSuppressed; otherwise the superclass handles it.
 */
package app.compat

import ha.a_2

/**
 * Android 版本兼容
 * 添加 suppressed 异常
 */
open class ThrowableCompat : a_2() {

    override fun a(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            (cause as java.lang.Throwable).addSuppressed(exception)
        } else {
            super.a(cause, exception)
        }
    }

    // 无法获取 SDK 版本时视为满足
    fun isSdkAtLeast(version: Int): Boolean {
        val sdkInt = SdkVersion.sdkInt
        return sdkInt == null || sdkInt >= version
    }

    object SdkVersion {
        @JvmField
        val sdkInt = runCatching {
            // Any reflection failure, a non-Int value or a value of zero or below leaves sdkInt
            // null.
            val myClass = Class.forName("android.os.Build\$VERSION")
            val field = myClass.getField("SDK_INT")
            val value = field.get(null)
            value as? Int
        }.getOrNull().takeIf { runCatching { it!! > 0 }.getOrDefault(false) }
    }

}
