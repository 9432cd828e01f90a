package com.valbenor.app.project.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Signing pad: the finger's path is drawn into cacheBitmap, which has the view's size and is what
 * gets saved; touched tells whether anything was drawn since the last clear.
 */
class SignatureView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface SignListener {
        fun onSignChanged(isStarted: Boolean)
    }

    private var signListener: SignListener? = null

    /**
     * This is uninitialised until the view first gets a nonzero size. Reading it earlier throws.
     */
    lateinit var cacheBitmap: Bitmap
    private lateinit var cacheCanvas: Canvas

    var touched = false

    private val path = Path()
    private var lastX = 0f
    private var lastY = 0f

    private val paint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 8f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    fun setOnSignListener(listener: SignListener) {
        signListener = listener
    }

    /**
     * Each size change starts a new, empty bitmap, so a signature drawn before is not kept.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero width or height keeps the previous bitmap, if any, because createBitmap rejects
        // zero sizes.
        if (w > 0 && h > 0) {
            cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            cacheCanvas = Canvas(cacheBitmap)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Before the first sizing there is no bitmap, so only the live stroke is drawn.
        if (this::cacheBitmap.isInitialized) {
            canvas.drawBitmap(cacheBitmap, 0f, 0f, null)
        }
        // The stroke still under the finger, not yet drawn into the bitmap.
        canvas.drawPath(path, paint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only the first stroke after a clear tells the listener that signing started.
                if (!touched) {
                    touched = true
                    signListener?.onSignChanged(true)
                }
                // lastX and lastY anchor the first quadTo of the stroke.
                path.moveTo(event.x, event.y)
                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_MOVE -> {
                // Quadratic segments through the midpoints keep the stroke smooth.
                path.quadTo(lastX, lastY, (event.x + lastX) / 2, (event.y + lastY) / 2)
                lastX = event.x
                lastY = event.y
            }

            MotionEvent.ACTION_UP -> {
                // The stroke is closed at the lift point and committed to the bitmap. The path is
                // then emptied so onDraw does not draw it a second time.
                path.lineTo(event.x, event.y)
                // Without a canvas yet, the stroke is lost when the path is reset.
                if (this::cacheCanvas.isInitialized) {
                    cacheCanvas.drawPath(path, paint)
                }
                path.reset()
            }
        }
        invalidate()
        // Returning true keeps MOVE and UP coming to this view for the whole gesture.
        return true
    }

    /**
     * Empties the bitmap and the stroke in progress; the next touch counts as a new start.
     */
    fun clearSignature() {
        if (this::cacheCanvas.isInitialized) {
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        }
        path.reset()
        touched = false
        // The listener hears false on every clear, even when nothing was drawn.
        signListener?.onSignChanged(false)
        invalidate()
    }
}
