package integration

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Glide transformation: crops the image to the target size from its centre, then rounds the
 * corners turned on by [setCorners] (all four unless told otherwise) by [radius] pixels.
 */
class RoundedTransform(context: Context, private val radius: Float) : BitmapTransformation() {

    /**
     * All four corner bits, 15.
     */
    private var corners = CORNER_TOP_LEFT or CORNER_TOP_RIGHT or CORNER_BOTTOM_LEFT or CORNER_BOTTOM_RIGHT

    /**
     * Which corners are rounded; a corner turned off stays square.
     */
    fun setCorners(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        corners = (if (leftTop) CORNER_TOP_LEFT else 0) or
            (if (rightTop) CORNER_TOP_RIGHT else 0) or
            (if (leftBottom) CORNER_BOTTOM_LEFT else 0) or
            (if (rightBottom) CORNER_BOTTOM_RIGHT else 0)
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Cropping first fixes the output size, which the rounded drawing then fills.
        val cropped = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val result = pool.get(cropped.width, cropped.height, Bitmap.Config.ARGB_8888)
        // Marks the bitmap as having alpha, so the unpainted corners count as transparent rather
        // than opaque.
        result.setHasAlpha(true)
        drawRoundCorners(result, cropped, radius, corners)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Radius and corners are part of the key, so differently rounded results never share a
        // disk-cache entry. Keep it in step with equals and hashCode.
        messageDigest.update("$ID$radius/$corners".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        // Glide compares transformations for its memory cache keys. Two with equal radius and
        // corners count as the same.
        return other is RoundedTransform && other.radius == radius && other.corners == corners
    }

    override fun hashCode(): Int {
        return ID.hashCode() * 31 + radius.hashCode() * 17 + corners
    }

    private companion object {
        const val ID = "integration.RoundedTransform"
    }
}
