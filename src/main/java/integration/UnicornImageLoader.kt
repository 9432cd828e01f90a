package integration

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader as QiyuImageLoader

/**
 * The image loader handed to the customer-service chat (Unicorn.init): loads its pictures with
 * Glide. A width or height of 0 or less means the image's own size.
 */
class UnicornImageLoader(context: Context) : QiyuImageLoader {

    /**
     * The application context, so loads aren't tied to an activity's lifecycle and no activity is
     * held.
     */
    private val context: Context = context.applicationContext

    /**
     * The image from Glide's caches only, or null when it isn't cached (the chat then loads it with
     * [loadImage]). Glide can't block the main thread, so there the answer is always null.
     */
    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        // Glide's blocking get() throws on the main thread, so the answer there is null without
        // trying.
        if (Looper.myLooper() == Looper.getMainLooper()) return null
        return try {
            // With onlyRetrieveFromCache, a miss fails instead of going to the network. The
            // failure lands in the catch as null.
            Glide.with(context).asBitmap().load(uri).onlyRetrieveFromCache(true)
                .submit(size(width), size(height)).get()
        } catch (e: Exception) {
            null
        }
    }

    override fun loadImage(uri: String, width: Int, height: Int, listener: ImageLoaderListener?) {
        Glide.with(context).asBitmap().load(uri)
            .into(object : CustomTarget<Bitmap>(size(width), size(height)) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    listener?.onLoadComplete(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    listener?.onLoadFailed(null)
                }

                // Nothing here keeps the bitmap, so nothing needs releasing when Glide clears it.
                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * 0 or negative means Glide's SIZE_ORIGINAL, the image's own size.
     */
    private fun size(value: Int) = if (value > 0) value else Target.SIZE_ORIGINAL
}
