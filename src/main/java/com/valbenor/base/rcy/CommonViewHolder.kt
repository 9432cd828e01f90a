/*
 * Row holder for CommonApt: a selected flag that the adapter sets on each bind, plus the parent
 * context wrapped in a Lazy.
 */
package com.valbenor.base.rcy

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CommonViewHolder(containerView: View, context: Context) :
    RecyclerView.ViewHolder(containerView) {

     var selected = false
    val contextLazy: Lazy<Context> = lazy { context }
}
