/*
 * Shrinks the button's label to fit it through AutoResizeTextHelper: text and size changes mark a
 * resize and request layout, and onLayout then fits the text to the laid-out width and height. A
 * text size set from outside becomes the new starting size.
 */
package com.torretro.android.core.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * Button whose label shrinks to fit the button, like [AutoResizeTextView].
 */
open class AutoResizeButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Still null while the superclass constructor runs, which can already call the overrides
     * below; the safe calls skip the helper then.
     */
    private var fitter: AutoResizeTextHelper? = null

    init {
        fitter = AutoResizeTextHelper(this)
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        fitter?.onTextSizeSet()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        fitter?.requestResize()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) fitter?.requestResize()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Does nothing unless a resize was requested since the last fit.
        fitter?.resizeIfNeeded(right - left, bottom - top)
    }
}
