/*
 * Generic RecyclerView adapter base: subclasses supply bindItem, while the adapter inflates one
 * layout for every row, keeps the item list and a selected index, and forwards taps and long
 * presses to optional listeners. items and layoutId must be assigned before the adapter is used,
 * since item counting and view creation read them.
 */
package com.valbenor.base.rcy

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import listener.ItemClickListener
import listener.ItemLongClickListener
import app.ui.setDebouncedClickListener

abstract class CommonApt<T : Any>() : RecyclerView.Adapter<CommonViewHolder>() {

    lateinit var items: MutableList<T>

    var layoutId = 0
    var itemClickListener: ItemClickListener<T>? = null
    var itemLongClickListener: ItemLongClickListener<T>? = null
    /**
     * Starts at 0, so the first row counts as selected until this is changed.
     */
    var selectedPosition = 0
     override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        // Set before bindItem so a subclass can style the row from holder.selected.
        holder.selected = selectedPosition == position
        bindItem(holder, items[position], position)
        holder.itemView.setDebouncedClickListener {
            itemClickListener?.onItemClick(position, items[position], this)
        }
        holder.itemView.setOnLongClickListener {
            itemLongClickListener?.onItemLongClick(position, items[position], this)
            // Returning true consumes the long press, whether or not a listener is set.
            true
        }

    }
    abstract fun bindItem(holder: CommonViewHolder, item: T, position: Int)

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): CommonViewHolder {
        val containerView = LayoutInflater.from(parent.context).inflate(
            layoutId, parent, false
        )
        return CommonViewHolder(containerView, parent.context)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
