package com.torretro.android.core.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import com.torretro.android.core.R
import java.io.File

/**
 * Shows a PDF file: each page is rendered with [PdfRenderer] into an image, and the pages are
 * stacked in a vertical scroll view, scaled to the view's width. While a file is loading a
 * progress spinner shows, and a failed load shows an error text instead of the pages.
 */
class PdfDocumentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val pagesContainer = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }
    private val scrollView = ScrollView(context).apply {
        addView(pagesContainer, ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
    private val progressBar = ProgressBar(context).apply { isIndeterminate = true }
    private val errorView = TextView(context).apply {
        gravity = Gravity.CENTER
        setText(R.string.something_went_wrong_try_later)
    }

    private var fileDescriptor: ParcelFileDescriptor? = null
    private var renderer: PdfRenderer? = null
    private val pageBitmaps = mutableListOf<Bitmap>()

    init {
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        progressBar.visibility = GONE
        errorView.visibility = GONE
    }

    /** Shows the progress spinner in place of the pages. */
    fun showLoading() {
        progressBar.visibility = VISIBLE
        errorView.visibility = GONE
        scrollView.visibility = INVISIBLE
    }

    /** Shows the error text in place of the pages. */
    fun showError() {
        progressBar.visibility = GONE
        errorView.visibility = VISIBLE
        scrollView.visibility = INVISIBLE
    }

    /**
     * Opens [file] and shows all of its pages. If the file cannot be opened or rendered, the
     * error text is shown and [onError] is called.
     */
    fun load(file: File, onError: () -> Unit) {
        close()
        try {
            val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
            fileDescriptor = descriptor
            val pdfRenderer = PdfRenderer(descriptor)
            renderer = pdfRenderer
            val targetWidth = (if (width > 0) width else resources.displayMetrics.widthPixels)
                .coerceAtLeast(1)
            for (index in 0 until pdfRenderer.pageCount) {
                pdfRenderer.openPage(index).use { page ->
                    val pageHeight = (page.height.toLong() * targetWidth / page.width.coerceAtLeast(1))
                        .toInt().coerceAtLeast(1)
                    val bitmap = Bitmap.createBitmap(targetWidth, pageHeight, Bitmap.Config.ARGB_8888)
                    // Pages are drawn on white; PDF pages have no background of their own.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    pageBitmaps.add(bitmap)
                    pagesContainer.addView(
                        ImageView(context).apply {
                            adjustViewBounds = true
                            scaleType = ImageView.ScaleType.FIT_CENTER
                            contentDescription = "page ${index + 1}"
                            setImageBitmap(bitmap)
                        },
                        LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                    )
                }
            }
            progressBar.visibility = GONE
            errorView.visibility = GONE
            scrollView.visibility = VISIBLE
        } catch (e: Exception) {
            close()
            showError()
            onError()
        }
    }

    /** Releases the open file, the renderer and the rendered pages. */
    fun close() {
        pagesContainer.removeAllViews()
        pageBitmaps.forEach { it.recycle() }
        pageBitmaps.clear()
        try {
            renderer?.close()
        } catch (e: Exception) {
            // already closed
        }
        renderer = null
        try {
            fileDescriptor?.close()
        } catch (e: Exception) {
            // already closed
        }
        fileDescriptor = null
    }
}
