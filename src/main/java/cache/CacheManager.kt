package cache

import android.content.Context
import android.content.SharedPreferences

/**
 * Holds the app's shared preferences, opened by [init]. Also names the listener the PDF screens
 * hand to their remote PDF pager.
 */
object CacheManager {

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
        sharedPreferences = context.applicationContext.getSharedPreferences(spName, Context.MODE_PRIVATE)
    }

    /**
     * Events of a remote PDF: a page shown, the download failed, the file is ready at
     * [onPdfLoaded]'s destination.
     */
    interface PdfListener {
        fun onPageSelected(page: Int, count: Int)
        fun onFailure(e: Exception?)
        fun onPdfLoaded(url: String?, destination: String?)
    }
}
