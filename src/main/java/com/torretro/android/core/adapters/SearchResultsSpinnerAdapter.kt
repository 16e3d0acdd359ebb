/*
 * Supplies string items to a spinner and builds both the closed view and the drop-down rows from
 * item_search_results_spinner. With isIndex true, the closed view gets a divider-colored
 * background, the default text color and 14sp text, and drop-down rows get 14sp text. All
 * drop-down rows use the default text color and a 32dp start margin.
 */
package com.torretro.android.core.adapters

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torretro.android.core.R
import com.torretro.android.core.utils.DimensionUtils
import com.torretro.android.core.utils.show

class SearchResultsSpinnerAdapter(context: Context, items: ArrayList<String>, private val isIndex: Boolean = false) :
        ArrayAdapter<String>(context, R.layout.item_search_results_spinner, R.id.spinner_item, items) {

    /**
     * Reuses convertView when one is given and otherwise inflates without a parent. The arrow
     * image is shown on every call.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = getItem(position)
        var view: View? = convertView
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_search_results_spinner, null, false)
        }

        val tv = view?.findViewById<TextView>(R.id.spinner_item)
        view?.findViewById<ImageView>(R.id.spinnerArrow)?.show()

        if (isIndex) {
            tv?.text = item
            tv?.setBackgroundColor(ContextCompat.getColor(context, R.color.library_section_divider))
            tv?.setTextColor(ContextCompat.getColor(context, R.color.default_text_color))
            tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        } else {
            tv?.text = item
        }

        return view!!
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val item = getItem(position)
        var view = convertView

        // Only the inflate line belongs to this if, even with the blank line between them.
        if (view == null)

            view = LayoutInflater.from(context).inflate(R.layout.item_search_results_spinner, null, false)

        val tv = view?.findViewById<TextView>(R.id.spinner_item)

        tv?.setTextColor(ContextCompat.getColor(context, R.color.default_text_color))
        if (isIndex) tv?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tv?.text = item
        // The cast needs the TextView's parent layout to supply MarginLayoutParams. The 32dp
        // margin is converted to pixels by DimensionUtils.
        val marginLayoutParams = tv?.layoutParams as ViewGroup.MarginLayoutParams
        marginLayoutParams.marginStart = DimensionUtils.dpToPx(32)
        tv.layoutParams = marginLayoutParams

        return view!!
    }
}
