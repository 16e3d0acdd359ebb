/*
 * Lists subscription items, each with a title and an optional expiration line whose color reflects
 * how close the item is to expiring. updateList swaps in a new list and rebinds every row; binding
 * reads only the item and the isRecuringAccount flag fixed at construction.
 */
package com.torretro.android.core.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.torretro.android.core.R
import com.torretro.android.core.model.SubscriptionItem
import com.torretro.android.core.utils.TimeUtils
import com.torretro.android.core.utils.resolve

import java.text.DateFormat
import java.util.Locale

class MySubscriptionsAdapter(private val context: Context, private val isRecuringAccount: Boolean) :
    RecyclerView.Adapter<MySubscriptionsAdapter.MySubscriptionViewHolder>() {

    private var items: List<SubscriptionItem> = listOf()
    /**
     * Long date style in the device's default locale, fixed when the adapter is created.
     */
    private val df = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault())

    fun updateList(items: List<SubscriptionItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MySubscriptionViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.my_subscriptions_row, parent, false)
        return MySubscriptionViewHolder(inflater)
    }

    override fun onBindViewHolder(holder: MySubscriptionViewHolder, position: Int) {
        val item = items[position]

        holder.tvProductName.text = item.title.resolve(context)

        // Cleared first so a recycled row does not keep the previous item's date; text is filled
        // only when showExpiredText is set and an expiration exists.
        holder.tvExpirationName.text = ""
        if(item.showExpiredText) {
            item.expiration?.let { expirationDate ->
                val formattedDate = df.format(expirationDate)
                // The literal "$1" in the expires_on string is replaced with the formatted date.
                holder.tvExpirationName.text = context.getString(R.string.expires_on)
                    .replace("\$1", formattedDate)
            }
        }

        // Red for expired items and the warning color for items about to expire apply only to
        // non-recurring accounts; recurring accounts always get the normal sub-text color, even
        // when expired.
        if ((item.isExpired) && isRecuringAccount.not()) {
            holder.tvExpirationName.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_light))
        } else if (TimeUtils.isAboutToExpire(item.expiration) && isRecuringAccount.not()) {
            holder.tvExpirationName.setTextColor(ContextCompat.getColor(context, R.color.colorWarning))
        } else {
            holder.tvExpirationName.setTextColor(ContextCompat.getColor(context, R.color.update_row_sub_text_color))
        }
        holder.tvProductName.setTextColor(ContextCompat.getColor(context, R.color.update_row_text_color))
    }

    override fun getItemCount() = items.size

    inner class MySubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvProductName: TextView = itemView.findViewById(R.id.tvProductName)
        val tvExpirationName : TextView = itemView.findViewById(R.id.tvExpiration)
    }
}
