package util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardHelper {

    /**
     * Puts [text] on the clipboard as plain text; null is copied as an empty string.
     */
    fun copyText(context: Context, text: String?) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "text" is only the clip's label. The copied content is the text itself, or "".
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text ?: ""))
    }
}
