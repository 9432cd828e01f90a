package integration

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

// Bits of the corners argument of roundCorners; 15 rounds all four.
internal const val CORNER_TOP_LEFT = 1
internal const val CORNER_TOP_RIGHT = 2
internal const val CORNER_BOTTOM_LEFT = 4
internal const val CORNER_BOTTOM_RIGHT = 8

/**
 * A new [w] x [h] bitmap showing [bitmap] stretched to that size, with the corners named by the
 * bits of [corners] (1 top left, 2 top right, 4 bottom left, 8 bottom right) rounded by
 * [radiusPx] pixels; outside the rounded corners it is transparent.
 */
fun roundCorners(bitmap: Bitmap, radiusPx: Int, corners: Int, w: Int, h: Int): Bitmap {
    // ARGB_8888 keeps an alpha channel, so the cut-off corners can be transparent.
    val output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    drawRoundCorners(output, bitmap, radiusPx.toFloat(), corners)
    return output
}

/**
 * Draws [source], scaled to [target]'s size, into [target] with the [corners] rounded by [radius].
 */
internal fun drawRoundCorners(target: Bitmap, source: Bitmap, radius: Float, corners: Int) {
    // CLAMP repeats the edge pixels, so rounding in the scale leaves no empty strip at the right
    // or bottom.
    val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    shader.setLocalMatrix(Matrix().apply {
        // Stretches without keeping the aspect ratio, e.g. 200x100 into 100x100 scales x by 0.5
        // and y by 1.
        setScale(target.width.toFloat() / source.width, target.height.toFloat() / source.height)
    })
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.shader = shader
    // Path radii run top left, top right, bottom right, bottom left, each as an x, y pair.
    val radii = FloatArray(8)
    // Listed in the path's order, so bottom right comes before bottom left, unlike the bit values.
    // Corners left at 0 stay square.
    listOf(CORNER_TOP_LEFT, CORNER_TOP_RIGHT, CORNER_BOTTOM_RIGHT, CORNER_BOTTOM_LEFT).forEachIndexed { i, corner ->
        if (corners and corner != 0) {
            radii[i * 2] = radius
            radii[i * 2 + 1] = radius
        }
    }
    val path = Path()
    path.addRoundRect(RectF(0f, 0f, target.width.toFloat(), target.height.toFloat()), radii, Path.Direction.CW)
    // Only the path is painted. Pixels outside it keep what target already held.
    Canvas(target).drawPath(path, paint)
}
