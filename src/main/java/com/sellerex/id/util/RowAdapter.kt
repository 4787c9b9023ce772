/*
 * Binds RowItem lists to a RecyclerView, inflating each row from the layout whose resource id is
 * its viewType. onBindViewHolder fills the shared row types: the divider shadow, the localized
 * error title, text and retry label, and the localized message. It then calls onBindItem, the one
 * hook subclasses override, since the size, view type and bind entry points are final.
 * RowViewHolder is a java.util.Observer that forwards updates to an optional changeListener.
 */
package com.sellerex.id.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sellerex.id.R
import com.sellerex.id.shadow.ShapeShadowCache
import com.sellerex.id.shadow.addDropShadow
import com.sellerex.id.ui.cache.localize
import com.sellerex.id.view.WidthAdjustingMultilineButton
import java.util.Observable
import java.util.Observer

/**
 * Assigning items does not notify the adapter; the caller has to dispatch change events.
 */
internal open class RowAdapter(var items: List<RowItem> = emptyList()) : RecyclerView.Adapter<RowAdapter.RowViewHolder>() {

    class RowViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView), Observer {
        /**
         * Set on every bind before onBindItem runs, so a subclass always sees it initialized.
         */
        lateinit var item: RowItem
        var changeListener: ((Observable?, Any?) -> Unit)? = null
        override fun update(o: Observable?, arg: Any?) {
            changeListener?.invoke(o, arg)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        // viewType goes straight to inflate as a layout resource, so every RowItem.viewType has to
        // be one.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return RowViewHolder(view)
    }

    final override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val item = items[position]
        holder.item = item
        when (item) {
            is DividerRow -> {
                // Layouts for these row types must contain the looked-up ids, because the found
                // views are used without a null check.
                holder.containerView.findViewById<View>(R.id.listDivider)
                        .addDropShadow(shape = ShapeShadowCache.ShadowShape.MIDDLE)
            }
            is ErrorRow -> {
                holder.containerView.findViewById<TextView>(R.id.errorTitleTextView)
                        .localize(item.error.title)
                // A null pair gives an empty argument map; otherwise it becomes a one-entry map.
                holder.containerView.findViewById<TextView>(R.id.errorTextTextView)
                        .localize(item.error.text, listOfNotNull(item.error.pair).toMap())
                holder.containerView.findViewById<WidthAdjustingMultilineButton>(R.id.errorRetryButton)
                        .localize("account_friend_api_error_server_btn_retry")
            }
            is MessageRow -> {
                (holder.containerView.findViewById<TextView>(R.id.message_text)).localize(item.messageKey)
            }
        }
        // Runs for every row, including the three types bound above, after the base binding.
        onBindItem(holder, position, item)
    }

    final override fun getItemCount(): Int {
        return items.size
    }

    final override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    open fun onBindItem(holder: RowViewHolder, position: Int, item: RowItem) {
        // no-op
    }
}
