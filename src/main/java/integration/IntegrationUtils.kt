package integration

import android.app.Activity
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView

object IntegrationUtils {

    /**
     * Clears what the app's web pages left behind: the WebView cache, cookies and web storage.
     */
    fun clearWebData(activity: Activity) {
        // The throwaway WebView is only a way to reach clearCache, which clears the cache that all
        // of the app's WebViews share.
        val webView = WebView(activity)
        webView.clearCache(true)
        webView.destroy()
        // Null means no completion callback. flush then writes the removal to storage at once.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
        WebStorage.getInstance().deleteAllData()
    }

    /**
     * The installed app's version name, or "" when it has none.
     */
    fun versionName(context: Context): String {
        // versionName may be null, which becomes "".
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
