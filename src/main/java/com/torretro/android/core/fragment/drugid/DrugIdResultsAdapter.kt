/*
 * Binds drug-identification results into grid cards. Each text field with empty data is hidden,
 * and the fields that are shown are stacked one below another. The first image path of each result
 * loads in the background. A cached bitmap is shown at once. Otherwise a single background thread
 * asks item.dao to cache the media, decodes a down-sampled RGB_565 bitmap and records it in the
 * LRU cache or in the missing-path set. It then posts to the main thread, which applies the result
 * only if the holder is still bound to that path. The cache, the missing set, the executor and the
 * handler live in the companion, so every adapter instance shares them.
 */
package com.torretro.android.core.fragment.drugid

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.interfaces.OnItemClickListener
import com.torretro.android.core.model.drugid.DrugIdResult
import java.io.File
import java.util.Collections
import java.util.LinkedHashSet
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max

class DrugIdResultsAdapter(
    context: Context, private val mDrugIdResults: List<DrugIdResult>
) :
    RecyclerView.Adapter<DrugIdResultsAdapter.ViewHolder>() {
    /**
     * Half the screen width matches the two-column grid, for example 1080 px gives 540. The floor
     * of 1 keeps the sample-size loop from comparing against zero.
     */
    private val requestedImageSizePx: Int = max(1, context.resources.displayMetrics.widthPixels / 2)
    var onItemClickListener: OnItemClickListener<DrugIdResult>? = null

    init {
        // Ids come from each result's docId, so docIds should be distinct within one list.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater.inflate(R.layout.drugid_results_row, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        bindImage(holder, item)
        holder.loadingTextView.visibility = View.GONE
        holder.viewDetailsTextView.visibility = View.VISIBLE
        // The labels form a chain. The first shown label goes below viewDetailsTextView, and each
        // later shown label goes below the previous shown text view. Hidden fields pass the anchor
        // along unchanged.
        var lastVisibleItem: View? =
            setVisibilityOfDrugIdDocumentItem(holder.genericName, holder.genericLabel, item.genericName, holder.viewDetailsTextView)
        lastVisibleItem = setVisibilityOfDrugIdDocumentItem(
            holder.brandNameTextView, holder.brandNameLabel, item.brandName, lastVisibleItem
        )
        if (item.labeler != null) {
            lastVisibleItem = setVisibilityOfDrugIdDocumentItem(
                holder.labelerTextView, holder.labelerLabel, item.labeler, lastVisibleItem
            )
        } else {
            holder.labelerLabel.visibility = View.GONE
            holder.labelerTextView.visibility = View.GONE
        }
        lastVisibleItem = setVisibilityOfDrugIdDocumentItem(
            holder.imprintTextView, holder.imprintLabel, item.imprint, lastVisibleItem
        )
        lastVisibleItem = setVisibilityOfDrugIdDocumentItem(
            holder.formTextView, holder.formLabel, item.dosageForm, lastVisibleItem
        )
        lastVisibleItem = setVisibilityOfDrugIdDocumentItem(
            holder.strengthTextView, holder.strengthLabel, item.strength, lastVisibleItem
        )
        lastVisibleItem = setVisibilityOfDrugIdDocumentItem(
            holder.shapeTextView, holder.shapeLabel, item.shape, lastVisibleItem
        )
        setVisibilityOfDrugIdDocumentItem(
            holder.colorTextView, holder.colorLabel, item.color, lastVisibleItem
        )
        val currentItem = item
        // The listener is read at click time, so a listener assigned after binding still receives
        // clicks.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(currentItem)
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Clearing boundImagePath makes any background load still pending for this holder drop its
        // result instead of drawing into a reused row.
        clearImage(holder)
    }

    fun getItem(position: Int): DrugIdResult {
        return mDrugIdResults[position]
    }

    override fun getItemId(position: Int): Long {
        return getItem(position).docId.toLong()
    }

    private fun bindImage(holder: ViewHolder, item: DrugIdResult) {
        val imagePaths: List<String> = item.getImagePaths()
        val imagePath = imagePaths.firstOrNull()
        // A path that once failed to decode is skipped on every later bind, in any adapter,
        // without another try.
        if (imagePath.isNullOrEmpty() || missingImagePaths.contains(imagePath)) {
            clearImage(holder)
            return
        }

        // Set before the background work starts, so the posted callback can tell whether the
        // holder has since been rebound.
        holder.boundImagePath = imagePath
        if (showCachedBitmap(holder, bitmapCache.get(imagePath))) {
            return
        }

        // Hides the previous item's image while the new one loads.
        holder.resizableImageViewContainer.setImageDrawable(null)
        holder.resizableImageViewContainer.visibility = View.GONE

        // Decode off the main thread, then apply only if the holder still shows this path
        imageLoaderExecutor.execute {
            // Runs on the single loader thread, so images decode one at a time in the order they
            // were bound.
            val path = item.dao.cacheMedia(imagePath)
            val bitmap = decodeBitmap(path)
            if (bitmap != null) {
                missingImagePaths.remove(imagePath)
                bitmapCache.put(imagePath, bitmap)
            } else {
                missingImagePaths.add(imagePath)
            }

            mainHandler.post {
                // Stale result: the holder was recycled or rebound to another path. The bitmap is
                // still cached for the next bind.
                if (holder.boundImagePath != imagePath) return@post
                if (bitmap != null) {
                    holder.resizableImageViewContainer.setImageBitmap(bitmap)
                    holder.resizableImageViewContainer.visibility = View.VISIBLE
                } else {
                    holder.resizableImageViewContainer.setImageDrawable(null)
                    holder.resizableImageViewContainer.visibility = View.GONE
                }
            }
        }
    }

    private fun clearImage(holder: ViewHolder) {
        holder.boundImagePath = null
        holder.resizableImageViewContainer.setImageDrawable(null)
        holder.resizableImageViewContainer.visibility = View.GONE
    }

    private fun showCachedBitmap(holder: ViewHolder, bitmap: Bitmap?): Boolean {
        // A recycled bitmap cannot be drawn, so it counts as a cache miss and the image is loaded
        // again.
        if (bitmap == null || bitmap.isRecycled) return false
        holder.resizableImageViewContainer.setImageBitmap(bitmap)
        holder.resizableImageViewContainer.visibility = View.VISIBLE
        return true
    }

    private fun decodeBitmap(pathOnDisk: String?): Bitmap? {
        if (pathOnDisk.isNullOrEmpty()) return null
        val imageFile = File(pathOnDisk)
        if (!imageFile.exists()) return null

        val bo = BitmapFactory.Options()
        // First pass: reads only outWidth and outHeight, with no pixel memory allocated.
        bo.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, bo)

        val o = BitmapFactory.Options()
        // RGB_565 uses 2 bytes per pixel and has no alpha channel, half the size of ARGB_8888.
        o.inPreferredConfig = Bitmap.Config.RGB_565
        o.inSampleSize = calculateInSampleSize(bo, requestedImageSizePx, requestedImageSizePx)
        return BitmapFactory.decodeFile(imageFile.absolutePath, o)
    }

    /**
     * Returns the largest power of two for which half of each dimension, divided by it, still
     * reaches the request. For example, a 2000x1600 image with a 540 request has halves of
     * 1000x800. 1000/1>=540 and 800/1>=540 give 2, then 1000/2=500 < 540 stops, so the result is 2
     * and the decode is about 1000x800. An image no larger than the request on either side, or one
     * whose bounds could not be read, gives 1.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val imageHeight = options.outHeight
        val imageWidth = options.outWidth
        var inSampleSize = 1

        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            val halfHeight = imageHeight / 2
            val halfWidth = imageWidth / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return max(1, inSampleSize)
    }

    /**
     * Shows or hides one label/value pair and returns the view that the next pair should sit
     * below. For empty text that is the unchanged lastVisibleView, otherwise this textView.
     */
    private fun setVisibilityOfDrugIdDocumentItem(
        textView: TextView?,
        textLabel: TextView?,
        itemText: String?,
        lastVisibleView: View?
    ): View? {
        if (itemText == null || itemText.isEmpty()) {
            textLabel?.visibility = View.GONE
            textView?.visibility = View.GONE
            return lastVisibleView
        }
        if (lastVisibleView != null) {
            // The label's layout params must be RelativeLayout.LayoutParams. addRule replaces any
            // earlier BELOW anchor, so a rebound row takes its new position.
            val params = textLabel?.layoutParams as RelativeLayout.LayoutParams
            params.addRule(RelativeLayout.BELOW, lastVisibleView.id)
        }
        textLabel?.visibility = View.VISIBLE
        textView?.visibility = View.VISIBLE
        textView?.setText(itemText)
        return textView
    }

    override fun getItemCount(): Int {
        return mDrugIdResults.size
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val resizableImageViewContainer: ImageView =
            view.findViewById(R.id.drugImageContainer)
        val loadingTextView: TextView = view.findViewById(R.id.loadingTextView)
        val viewDetailsTextView: TextView = view.findViewById(R.id.viewDetailsTv)
        val genericName: TextView = view.findViewById(R.id.genericText)
        val genericLabel: TextView = view.findViewById(R.id.genericLabel)
        val brandNameTextView: TextView = view.findViewById(R.id.brandText)
        val brandNameLabel: TextView = view.findViewById(R.id.brandLabel)
        val labelerTextView: TextView = view.findViewById(R.id.labelerText)
        val labelerLabel: TextView = view.findViewById(R.id.labelerLabel)
        val imprintTextView: TextView = view.findViewById(R.id.imprintText)
        val imprintLabel: TextView = view.findViewById(R.id.imprintLabel)
        val formTextView: TextView = view.findViewById(R.id.formText)
        val formLabel: TextView = view.findViewById(R.id.formLabel)
        val strengthTextView: TextView = view.findViewById(R.id.strenghtText)
        val strengthLabel: TextView = view.findViewById(R.id.strengthLabel)
        val shapeTextView: TextView = view.findViewById(R.id.shapeText)
        val shapeLabel: TextView = view.findViewById(R.id.shapeLabel)
        val colorTextView: TextView = view.findViewById(R.id.colorText)
        val colorLabel: TextView = view.findViewById(R.id.colorLabel)
        /**
         * The image path this holder currently expects, or null when it should show no image.
         */
        var boundImagePath: String? = null
    }

    companion object {
        private const val BITMAP_CACHE_SIZE_KB = 8192
        private val mainHandler = Handler(Looper.getMainLooper())
        private val imageLoaderExecutor: ExecutorService = Executors.newSingleThreadExecutor()
        /**
         * Synchronized because the loader thread writes it and the main thread reads it.
         */
        private val missingImagePaths = Collections.synchronizedSet(LinkedHashSet<String>())
        // Sized in kilobytes
        private val bitmapCache = object : LruCache<String, Bitmap>(BITMAP_CACHE_SIZE_KB) {
            // Counts each bitmap in kilobytes against the 8192 KB limit, at least 1. For example,
            // 540x432 in RGB_565 is 466,560 bytes, which counts as 455.
            override fun sizeOf(key: String, value: Bitmap): Int {
                return max(1, value.byteCount / 1024)
            }
        }
    }
}
