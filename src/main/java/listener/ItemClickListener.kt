/*
 * Callback taking an item, its position and its CommonApt adapter.
 */
package listener

import com.valbenor.base.rcy.CommonApt

interface ItemClickListener<T : Any> {
    fun onItemClick(position: Int, item: T, adapter: CommonApt<T>)
}
