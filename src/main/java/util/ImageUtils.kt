package util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object ImageUtils {

    /**
     * Writes [bitmap] to [file] as a JPEG at full quality. A null bitmap writes nothing, so the
     * file stays empty.
     */
    fun saveBitmap(bitmap: Bitmap?, file: File) {
        if (bitmap == null) return
        // use closes the stream even when compress throws.
        FileOutputStream(file).use {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            it.flush()
        }
    }

    /**
     * Re-encodes [bitmap] as a JPEG, lowering the quality in steps of 10 until it fits in [maxKb]
     * kilobytes (or the quality is down to 10), and decodes the result. A null bitmap gives null.
     */
    fun compressBitmap(bitmap: Bitmap?, maxKb: Int): Bitmap? {
        if (bitmap == null) return null
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        // Whole kilobytes: 1500 bytes counts as 1 KB, so the result can exceed maxKb by under 1
        // KB. It stops at quality 10 even if still too large.
        while (out.size() / 1024 > maxKb && quality > 10) {
            quality -= 10
            out.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        val bytes = out.toByteArray()
        // The decoded bitmap has the same pixel size as before. Only the JPEG quality is lower.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}
