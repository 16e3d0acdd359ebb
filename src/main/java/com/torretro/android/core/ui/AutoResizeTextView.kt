package com.torretro.android.core.ui

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView whose text shrinks to fit its bounds: when the text or the size changes, the text size
 * is lowered step by step from the size set in the layout or code until the text fits the
 * available width (and the height and line limit, where those are bounded), but not below
 * [AutoResizeTextHelper.minTextSize].
 */
open class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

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
        fitter?.resizeIfNeeded(right - left, bottom - top)
    }
}

/**
 * Fits the text of a [TextView] into its bounds by lowering its text size; used by
 * [AutoResizeTextView] and [AutoResizeButton].
 */
internal class AutoResizeTextHelper(private val view: TextView) {

    /** The size the text starts from, in pixels: the last size set on the view from outside. */
    private var maxTextSize: Float = view.textSize
    /** The smallest size the text is shrunk to, in pixels (8sp). */
    private val minTextSize: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 8f, view.resources.displayMetrics
    )
    private var resizing = false
    private var needsResize = true

    fun onTextSizeSet() {
        if (resizing) return
        maxTextSize = view.textSize
        requestResize()
    }

    fun requestResize() {
        needsResize = true
        view.requestLayout()
    }

    fun resizeIfNeeded(width: Int, height: Int) {
        if (!needsResize) return
        needsResize = false
        val text = view.text
        val availableWidth = width - view.compoundPaddingLeft - view.compoundPaddingRight
        val availableHeight = height - view.compoundPaddingTop - view.compoundPaddingBottom
        if (text.isNullOrEmpty() || availableWidth <= 0) return

        val heightBounded = view.layoutParams?.height?.let { it != ViewGroup.LayoutParams.WRAP_CONTENT } ?: false
        val paint = TextPaint(view.paint)
        val step = view.resources.displayMetrics.density / 2f
        var size = maxTextSize
        while (size > minTextSize && !fits(text, paint, size, availableWidth, availableHeight, heightBounded)) {
            size -= step
        }
        size = size.coerceAtLeast(minTextSize)
        if (size != view.textSize) {
            resizing = true
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            resizing = false
            // The new size changes the measured size, so the parent lays this view out again.
            view.post { view.requestLayout() }
        }
    }

    private fun fits(
        text: CharSequence,
        paint: TextPaint,
        size: Float,
        availableWidth: Int,
        availableHeight: Int,
        heightBounded: Boolean
    ): Boolean {
        paint.textSize = size
        // A single word wider than the space would be broken inside the word, so it does not fit.
        val widestWord = text.split(' ', '\n', '\t').maxOfOrNull { paint.measureText(it) } ?: 0f
        if (widestWord > availableWidth) return false
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, availableWidth)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(view.lineSpacingExtra, view.lineSpacingMultiplier)
            .setIncludePad(view.includeFontPadding)
            .build()
        if (layout.lineCount > view.maxLines) return false
        return !heightBounded || availableHeight <= 0 || layout.height <= availableHeight
    }
}
