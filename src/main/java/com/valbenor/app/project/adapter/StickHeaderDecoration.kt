/*
 * Draws section headers and dividers for a RecyclerView whose adapter is a StickHeaderAdapter, and
 * does nothing for any other adapter. getItemOffsets reserves stickHeight pixels above each header
 * position and 1 pixel above other items. onDraw paints a header bar with the group name into each
 * header gap and a 1-pixel divider into the others. onDrawOver paints a pinned bar above the
 * items, named from the first visible item's GroupItem. All passes share stickHeight, the paints
 * and textBounds, which must be set before the list draws.
 */
package com.valbenor.app.project.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import core.data.list.bean.GroupItem

class StickHeaderDecoration() : RecyclerView.ItemDecoration() {
    /**
     * All three paints are lateinit, so drawing before they are assigned throws.
     */
    lateinit var headerPaint: Paint
    lateinit var dividerPaint: Paint
    lateinit var textPaint: Paint
    /**
     * Pixel height reserved above each header and used for the pinned bar; at 0, headers get no
     * gap.
     */
    var stickHeight = 0
    /**
     * Reused scratch rect that holds the measured group-name height, so no Rect is made per draw.
     */
    lateinit var textBounds: Rect
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (parent.adapter is StickHeaderAdapter) {
            val adapter = parent.adapter as StickHeaderAdapter
            val childLayoutPosition = parent.getChildLayoutPosition(view)
            // Header items get a stickHeight top offset, which is the gap that onDraw paints the
            // bar into.
            if (adapter.isHeader(childLayoutPosition)) {
                outRect.top = stickHeight
            } else {
                // 对于不是头布局的Item都要留出线条的高度，否则第0个元素不留出来的话就绘制到列表头外面去了
                outRect.top = 1
            }
        }
    }

    // drawOver在绘制晚于item,所以会盖住item View;
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.adapter is StickHeaderAdapter) {
            val headerItemCount = parent.childCount
            val adapter = parent.adapter as StickHeaderAdapter
            for (i in 0 until headerItemCount) {
                val child = parent.getChildAt(i)
                val childLayoutPosition = parent.getChildLayoutPosition(child)
                if ((parent.adapter as StickHeaderAdapter).isHeader(childLayoutPosition)) {
                    // The bar fills the offset gap, from child.top - stickHeight down to
                    // child.top.
                    c.drawRect(
                        0.toFloat(),
                        (child.top - stickHeight).toFloat(),
                        parent.width.toFloat(),
                        child.top.toFloat(),
                        headerPaint
                    )
                    textPaint.getTextBounds( (adapter.data[childLayoutPosition] as GroupItem).groupName, 0, (adapter.data[childLayoutPosition] as GroupItem).groupName.length, textBounds)
                    // The baseline centres the text in the gap: for top 200, stickHeight 40 and
                    // text height 14, it is 200 - 40 + 20 + 7 = 187.
                    c.drawText((adapter.data[childLayoutPosition] as GroupItem).groupName, 0f, (child.top - stickHeight + stickHeight/2 + textBounds.height() / 2).toFloat(), textPaint)
                } else{
                    if(child != null){
                        c.drawRect(0.toFloat(), (child.top - 1).toFloat(), parent.width.toFloat(), child.top.toFloat(), dividerPaint)
                    }
                }
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        LogUtils.d("onDrawOver")
        if (parent.adapter is StickHeaderAdapter) {
            val itemCount = parent.childCount
            val adapter = parent.adapter as StickHeaderAdapter
            // This cast throws if the layout manager is not a LinearLayoutManager.
            val linearLayoutManager = (parent.layoutManager as LinearLayoutManager)
            var drawPosition =
                linearLayoutManager.findFirstVisibleItemPosition()
            // 当前的第1个可见的Item
            val firstView = parent.findViewHolderForAdapterPosition(drawPosition)?.itemView ?: return
            // When the next item is a header, the bar's bottom follows firstView.bottom, so the
            // incoming header pushes it up. With stickHeight 40 and firstView.bottom 25, the bar
            // ends at 25 and the text sits 15 pixels higher than usual.
            if (adapter.isHeader(drawPosition + 1)) {
                // 小于stickHeight用结束位置更合适
                val endValue = stickHeight.coerceAtMost(firstView.bottom)
                c.drawRect(
                    0.toFloat(),
                    (firstView.top - stickHeight).toFloat(),
                    parent.width.toFloat(),
                    endValue.toFloat(),
                    headerPaint
                )
                textPaint.getTextBounds( (adapter.data[drawPosition] as GroupItem).groupName, 0, (adapter.data[drawPosition] as GroupItem).groupName.length, textBounds)
                c.drawText((adapter.data[drawPosition] as GroupItem).groupName, 0f, (stickHeight/2+textBounds.height() / 2-stickHeight+endValue).toFloat(), textPaint)
            } else {
                // 大于stickHeight用stickHeight更合适
                c.drawRect(
                    0.toFloat(),
                    0.toFloat(),
                    parent.width.toFloat(),
                    stickHeight.toFloat(),
                    headerPaint
                )
                //  计算text的大小
                textPaint.getTextBounds( (adapter.data[drawPosition] as GroupItem).groupName, 0, (adapter.data[drawPosition] as GroupItem).groupName.length, textBounds)
                // This uses the same centring as onDraw, with the gap top at 0.
                c.drawText((adapter.data[drawPosition] as GroupItem).groupName, 0f, (stickHeight/2+textBounds.height() / 2).toFloat(), textPaint)
            }
        }
    }
}
