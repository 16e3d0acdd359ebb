/*
 * Fills each row of an autocomplete dropdown through ArrayAdapter, one row per suggestion item. A
 * row shows the suggestion text, parsed as HTML when it contains tags. It also shows a history or
 * search icon. A history item that carries a document gets dark semi-bold text plus the document's
 * title. Every other item gets primary-colored regular text with the title hidden.
 */
package com.torretro.android.core.model.autocomplete

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat

import com.torretro.android.core.R
import com.torretro.android.core.utils.StringUtils
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.show

class AutoCompleteAdapter(context: Context,
                          private val items: MutableList<AutoCompleteSuggestionItem>)
    : ArrayAdapter<AutoCompleteSuggestionItem>(context, R.layout.ondemand_auto_complete, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val layoutInflater = context.let { LayoutInflater.from(it) }
        // A recycled row keeps its old color, font and label visibility, so both branches below
        // must set all three again.
        val view = convertView ?: layoutInflater.inflate(R.layout.ondemand_auto_complete, parent, false)


        val item = items[position]
        
        val textItem = view.findViewById<TextView>(R.id.textItem)
        val databaseName = view.findViewById<TextView>(R.id.databaseName)
        
        textItem.text = if (StringUtils.hasHTMLTags(item.text))
            HtmlCompat.fromHtml(item.text, HtmlCompat.FROM_HTML_MODE_LEGACY)
        else item.text

        // A history item with a null document takes the plain branch, so its label stays hidden.
        if(item.isHistory && item.document != null) {
            textItem.setTextColor(context.getColor(R.color.black_text))
            textItem.typeface = ResourcesCompat.getFont(context, R.font.notosans_semi_bold)
            databaseName.text = item.document.dao.title
            databaseName.show()
        } else {
            textItem.setTextColor(context.getColor(R.color.colorPrimary))
            textItem.typeface = ResourcesCompat.getFont(context, R.font.notosans_regular)
            databaseName.hide()
        }

        val iconStart: ImageView = view.findViewById(R.id.iconStart)
        // The icon depends only on isHistory, so a history item without a document still shows the
        // history icon.
        val icon: Int = if (item.isHistory) R.drawable.history_black else R.drawable.search_black
        iconStart.setImageResource(icon)

        return view
    }
}
