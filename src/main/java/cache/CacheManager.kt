package cache

import android.content.Context
import android.content.SharedPreferences
import es.voghdev.pdfviewpager.library.remote.DownloadFile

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
     * Events of a remote PDF, as the remote PDF pager's download listener: download progress
     * ([onPageSelected] with the bytes done and the total), the download failed, the file is ready
     * at [onPdfLoaded]'s destination.
     */
    interface PdfListener : DownloadFile.Listener {
        fun onPageSelected(page: Int, count: Int)
        override fun onFailure(e: Exception?)
        fun onPdfLoaded(url: String?, destination: String?)

        override fun onSuccess(url: String?, destinationPath: String?) {
            onPdfLoaded(url, destinationPath)
        }

        override fun onProgressUpdate(progress: Int, total: Int) {
            onPageSelected(progress, total)
        }
    }
}
