package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import app.view.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 基础数据适配器
 */
abstract class BaseItemAdapter<T> {

    /**
     * Initialisation is not synchronised, so these lists must be used from one thread only. The
     * getters return these same mutable lists, not copies.
     */
    val pendingIds by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }

    val selectedIds by lazy(LazyThreadSafetyMode.NONE) { arrayListOf<Int>() }

    /**
     * 待选列表
     */
    fun getPendingIdsList() = pendingIds

    /**
     * 选中列表
     */
    fun getSelectedIdsList() = selectedIds

    /**
     * 上下文
     */
    lateinit var context: Context

    /**
     * 获取item布局id
     * @return layout id
     */
    @LayoutRes
    abstract fun getLayoutId(): Int

    /**
     * 绘制item内容
     * @param helper ViewHolder
     * @param item 数据
     */
    abstract fun convert(helper: BaseViewHolder, item: T)

    // 创建view holder
    open fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        // The layout comes from getLayoutId(). viewType is ignored, so an adapter has one layout.
        return BaseViewHolder(parent.getItemView(getLayoutId()))
    }

    /**
     * item click
     * @param helper ViewHolder
     * @param view 被点击view
     * @param data 数据
     */
    open fun onItemClick(helper: BaseViewHolder, view: View, data: T, position: Int) {

    }

    /**
     * item长按点击
     * @param helper ViewHolder
     * @param view 被点击view
     * @param data 数据
     */
    open fun onItemLongClick(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        // By default a long click is not consumed.
        return false
    }

    /**
     * 点击 item 内的子控件
     * @param helper ViewHolder
     * @param view 被点击view
     * @param data 数据
     */
    open fun onItemChildClick(helper: BaseViewHolder, view: View, data: T, position: Int) {

    }

    /**
     * item 内的子控件长按点击
     * @param helper ViewHolder
     * @param view 被点击view
     * @param data 数据
     */
    open fun onItemChildLongClick(helper: BaseViewHolder, view: View, data: T, position: Int): Boolean {
        // By default a child long click is not consumed.
        return false
    }

    /**
     * 绘制可以局部刷新的内容
     * @param helper ViewHolder
     * @param item 数据
     * @param payloads 局部更新数据
     */
    open fun convertPayloads(helper: BaseViewHolder, item: T, payloads: List<Any>) {

    }

    /**
     * holder 绘制到窗口回调
     * @param holder BaseViewHolder
     */
    open fun onViewAttachedToWindow(holder: BaseViewHolder) {

    }

    /**
     * holder 脱离窗口回调
     * @param holder BaseViewHolder
     */
    open fun onViewDetachedFromWindow(holder: BaseViewHolder) {

    }

    /**
     * ViewHolder回收
     * @param viewHolder view
     * @param position 数据位置
     */
    open fun onViewRecycled(viewHolder: BaseViewHolder, position: Int) {

    }


}
