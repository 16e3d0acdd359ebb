/*
 * Builds a Spinner adapter whose first entry serves as a hint that can't be picked, plus a
 * selection listener that forwards only real choices. getAdapter disables position 0 and gives it
 * its own dropdown styling, while getListener ignores position 0 and passes every higher position
 * to onClickListener unchanged.
 */
package com.torretro.android.core.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.torretro.android.core.R
import com.torretro.android.core.interfaces.OnItemClickListener

class SpinnerHintAdapter(
  internal var context: Context,
  internal var entries: List<String>,
  val onClickListener: OnItemClickListener<Int>?
) {
  @Suppress("unused")
  fun getAdapter(): ArrayAdapter<String> {
    val spinnerArrayAdapter =
      object : ArrayAdapter<String>(context, R.layout.spinner_item, entries) {
        // Position 0 holds the hint, so the dropdown renders it as disabled.
        override fun isEnabled(position: Int): Boolean = position != 0

        // TextView.textSize reports pixels, so this baseline is later reapplied with
        // COMPLEX_UNIT_PX.
        private var defaultTextSize = 0f
        private var defaultTextColors: ColorStateList? = null

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
          val view = super.getDropDownView(position, convertView, parent) as TextView
          // A recycled view already carries the styling set below, so the baseline is taken only
          // from freshly inflated views; otherwise the hint's 18sp could be stored as the default.
          if (convertView == null) {
            defaultTextSize = view.textSize
            defaultTextColors = view.textColors
          }
          // The hint row gets 18sp and the layout's original colors, while every other row gets
          // back the original pixel size and black text.
          if (position == 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            defaultTextColors?.let { view.setTextColor(it) }
          } else {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize)
            view.setTextColor(ContextCompat.getColor(context, R.color.black_text))
          }
          return view
        }
      }
    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item)
    return spinnerArrayAdapter
  }

  @Suppress("unused")
  fun getListener(): AdapterView.OnItemSelectedListener {
    return object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        parent.getItemAtPosition(position) as String
        // Selecting the hint, for example during the Spinner's initial layout, notifies no one;
        // real entries are therefore reported starting at 1, not 0.
        if (position > 0) {
          onClickListener?.onItemClick(position)
        }
      }

      override fun onNothingSelected(parent: AdapterView<*>) {
        // do nothing
      }
    }
  }
}
