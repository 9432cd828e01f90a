/*
 * Long-click callback taking an item, its position and CommonApt adapter.
 */
package listener

import com.valbenor.base.rcy.CommonApt

interface ItemLongClickListener<T : Any> {
    fun onItemLongClick(position: Int, item: T, adapter: CommonApt<T>)
}
