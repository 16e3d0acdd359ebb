/*
 * Shows a list of LexiIdentityProvider entries in a RecyclerView, one row per provider with its
 * display name, and lets callers narrow it with filter. Rows are bound from filteredList, which
 * starts as the full list and is replaced on each filter call. A row click finds its provider by
 * matching the row's shown text against filteredList and hands it to onProviderClicked.
 */
package com.torretro.android.core.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.model.LexiIdentityProvider

class ProviderAdapter(val providerList: List<LexiIdentityProvider>) :
    RecyclerView.Adapter<ProviderAdapter.ViewHolder>() {

    /**
     * Every position-based lookup (binding, item count, click resolution) reads this list, never
     * providerList.
     */
    private var filteredList: List<LexiIdentityProvider> = providerList

    var onProviderClicked: ((LexiIdentityProvider?) -> Unit)? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val displayName: TextView = itemView.findViewById(R.id.provider_display_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_provider_layout, parent, false)
        val holder = ViewHolder(view)
        view.setOnClickListener {
            // The clicked provider is looked up by the name shown in the row; null if none matches
            val provider = filteredList.find { it.displayName == holder.displayName.text }
            onProviderClicked?.invoke(provider)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val provider = filteredList[position]
        holder.displayName.text = provider.displayName
    }

    override fun getItemCount(): Int = filteredList.size

    /**
     * Case-insensitive substring match on the display name or any alias; for example "goo" keeps a
     * provider aliased "Google". An empty query restores the full list.
     */
    fun filter(query: String) {
        filteredList = if (query.isEmpty()) {
            providerList
        } else {
            providerList.filter {
                it.displayName.contains(query, ignoreCase = true) ||
                        it.aliases.any { alias -> alias.contains(query, ignoreCase = true) }
            }
        }
        // The whole backing list is swapped, so a full refresh is used rather than per-item change
        // notifications.
        notifyDataSetChanged()
    }
}
