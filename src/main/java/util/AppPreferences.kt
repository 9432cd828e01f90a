package util

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the app's shared preferences, opened by [init].
 */
object AppPreferences {

    /**
     * Null until init is called.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Opens the preferences file named after the package.
     */
    fun init(context: Context) {
        init(context, context.packageName)
    }

    /**
     * Opens (or creates) the private preferences file [spName]; a later call replaces the earlier
     * one.
     */
    fun init(context: Context, spName: String) {
        // The application context, so the held preferences keep no activity alive.
        sharedPreferences = context.applicationContext.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }
}
