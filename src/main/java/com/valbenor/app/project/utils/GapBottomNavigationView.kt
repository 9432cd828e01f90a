/*
 * Draws a curved notch shape behind a BottomNavigationView. The default background is made
 * transparent, and onDraw fills a path with the tint color and a gray shadow. Notch depth and
 * offset come from styled attributes read once in init, while onMeasure derives curveWidth from
 * curveHeight before each redraw.
 */
package com.valbenor.app.project.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.valbenor.app.project.R
import com.google.android.material.bottomnavigation.BottomNavigationView

class GapBottomNavigationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyleAttr: Int = 0
) : BottomNavigationView(context, attrs, defStyleAttr) {


    var anchorId: Int = R.id.rlService

    var curveWidth: Int = 32

    var curveHeight: Int = 32
    var offsetY: Int = 0


    init {
        // 禁用默认背景绘制
        background = GradientDrawable().apply { setColor(Color.TRANSPARENT) }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GapBottomNavigationView)
        // Attributes are read by index; when unset, the defaults give offsetY 6 and curveHeight
        // 12.
        anchorId = typedArray.getResourceId(0, 0)
        offsetY = typedArray.getInt(3, 6)
        curveHeight = typedArray.getInt(2, 12)
        typedArray.recycle()
    }


    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val paint = Paint()
        val path = Path().apply {
            // 左侧弧线起始点
            val centerX = width / 2
            // The path has no moveTo, so it starts at the origin and curves to the left edge of
            // the notch.
            quadTo(centerX - curveWidth.toFloat(), offsetY.toFloat(), centerX - curveWidth.toFloat(), curveHeight + offsetY.toFloat())

            // With curveHeight 12, offsetY 6, curveWidth 87 and a width of 1080, the oval spans x
            // 453..627 and y -69..105. Sweeping -180° from the left point passes through the
            // bottom, so the notch dips to y 105 and rises again at x 627.
            arcTo(     RectF(
                centerX - curveWidth.toFloat(),
                curveHeight + offsetY.toFloat() - curveWidth, // 根据需求调整弧线大小
                centerX + curveWidth.toFloat(),
                curveHeight + curveWidth + offsetY.toFloat()
            ) , 180f, -180f, false)
            // 右侧弧线终点
            quadTo(centerX + curveWidth.toFloat(), offsetY.toFloat(), centerX + curveWidth.toFloat() + curveHeight , offsetY.toFloat())
            // height / 2 is integer division, done before the float conversion.
            lineTo((width - offsetY - height / 2).toFloat() , offsetY.toFloat())
            close()
        }

        // 设置阴影效果
        setLayerType(View.LAYER_TYPE_SOFTWARE, paint)
        paint.style = Paint.Style.FILL
        paint.color = backgroundTintList?.defaultColor ?: Color.WHITE
        paint.maskFilter = null
        paint.isAntiAlias = true
        paint.setShadowLayer(offsetY.toFloat(), 0f, 0f, Color.GRAY)
        // 绘制路径
        canvas.drawPath(path, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val rootView = parent as ViewGroup
        rootView.findViewById<View>(anchorId)
        // Replaces any curveWidth set earlier; for example, curveHeight 12 gives 87.
        curveWidth = curveHeight + 75
        invalidate()
    }
}
