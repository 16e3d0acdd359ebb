/*
 * Shows the user's bookmarked documents in a list with two modes: in browse mode a tap opens a
 * document and a swipe deletes it with an undo offer, and in edit mode rows can be dragged to
 * reorder or deleted. onResume loads favorites from the favorites database, filters them through
 * DatasetUtils, then initialScreenSetup shows either the list or an empty message and builds the
 * adapter for the current mode. The contextual menu's right button flips inEditMode. Leaving edit
 * mode first writes the adapter's row order back to the database through commitToDB. Each toggle
 * replaces the adapter and detaches the other mode's touch helper, so only one gesture handler is
 * attached at a time.
 */
package com.torretro.android.core.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ce.view.utils.SwipeToDeleteCallback
import com.google.android.material.snackbar.Snackbar
import com.torretro.android.core.R
import com.torretro.android.core.adapters.DocumentAdapter
import com.torretro.android.core.base.LexiBaseFragment
import com.torretro.android.core.dao.FavoritesDatabase
import com.torretro.android.core.interfaces.OnItemInteractListener
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.utils.DatasetUtils
import com.torretro.android.core.utils.DragItemTouchHelperAdapter
import com.torretro.android.core.utils.DragItemTouchHelperCallback
import com.torretro.android.core.utils.HistoryBookmarksUtil
import com.torretro.android.core.utils.OnStartDragListener
import com.torretro.android.core.views.DividerItemDecoration
import org.koin.android.ext.android.inject

class BookmarksFragment : LexiBaseFragment() {
    // Member Variables
    var mRecentlyDeletedItem: LibraryDocument? = null

    var mRecentlyDeletePosition = 0

    var mRecyclerView: RecyclerView? = null

    private var mEmptyTextMessage: TextView? = null

    private var mDocumentAdapter: DocumentAdapter? = null

    private var dragItemTouchHelper: ItemTouchHelper? = null

    private var swipeItemTouchHelper: ItemTouchHelper? = null

    private var mDragIconImageView: ImageView? = null

    /**
     * Loaded in onResume, handed to every new DocumentAdapter, and indexed by adapter position in
     * the swipe handler.
     */
    var mFavorites: ArrayList<LibraryDocument>? = null

    var mFavoritesDb: FavoritesDatabase? = null

    /**
     * Starts false, so the first adapter built is the browse-mode one.
     */
    private var inEditMode = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflating with a null root means the layout's root parameters are not resolved against
        // the container.
        val rootView = inflater.inflate(R.layout.bookmarks, null)
        mRecyclerView = rootView.findViewById(R.id.recycler_view)
        mEmptyTextMessage = rootView.findViewById(R.id.empty_message)
        mDragIconImageView = rootView.findViewById(R.id.dragIcon)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFavoritesDb = LexiApplication.getApplication().favoritesDb
        val layoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = layoutManager
        // The commit runs before the flag flips, so only the edit-mode order being left is
        // written.
        mAppContextualMenu?.rightButton?.setOnClickListener {
            if (inEditMode)
                commitToDB()

            inEditMode = !inEditMode
            toggleEditMode()
        }
    }

    private fun commitToDB() {
        // Stores rows last to first: for rows [A, B, C], storeDocument is called with C, then B,
        // then A.
        mDocumentAdapter?.dataSet?.asReversed()?.forEach {
            mFavoritesDb?.storeDocument(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps only documents for which isExpiredOrOnlyValidInCurrentEntitlement returns true,
        // collected into a fresh ArrayList.
        mFavorites = mFavoritesDb?.documentsInFavorites?.filterTo(ArrayList()) {
            datasetUtils.isExpiredOrOnlyValidInCurrentEntitlement(it)
        }
        initialScreenSetup()
    }

    private fun toggleEditMode() {
        if (inEditMode) {
            mAppContextualMenu?.rightButton?.text = getString(R.string.done_button_text)
            val touchHelperAdapter = object : DragItemTouchHelperAdapter<LibraryDocument> {
                override fun onItemMove(fromPosition: Int, toPosition: Int) = mDocumentAdapter?.onItemMove(fromPosition, toPosition)

                override fun onItemDismiss(position: Int) {
                    mDocumentAdapter?.onItemDismiss(position)
                }

                // Removes the row from the adapter and the database, then refreshes the
                // empty-message visibility.
                override fun onItemDelete(position: Int, libraryDocument: LibraryDocument) {
                    mDocumentAdapter?.removeAt(position)
                    mFavoritesDb?.deleteDocument(libraryDocument)
                    messageSetup()
                }
            }
            val callback = DragItemTouchHelperCallback(touchHelperAdapter)
            // Both existing helpers are detached first, so the swipe gesture is inactive while
            // editing.
            swipeItemTouchHelper?.attachToRecyclerView(null)
            dragItemTouchHelper?.attachToRecyclerView(null)
            dragItemTouchHelper = ItemTouchHelper(callback)
            dragItemTouchHelper?.attachToRecyclerView(mRecyclerView)

            // Passing true and a drag listener gives the edit-mode adapter, whose drag handles
            // call startDrag on the helper attached above.
            mDocumentAdapter = DocumentAdapter(activity!!, mFavorites, object : OnItemInteractListener<LibraryDocument> {
                override fun onItemClick(libraryDocument: LibraryDocument) {}
                override fun onItemDelete(position: Int, item: LibraryDocument) {
                    mFavoritesDb?.deleteDocument(item)
                    mDocumentAdapter?.removeAt(item)
                    messageSetup()
                }
            }, true, object : OnStartDragListener {
                override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
                    viewHolder?.let { dragItemTouchHelper?.startDrag(it) }
                }
            })
            activity?.let {
                // Adding a divider only when none exists keeps dividers from stacking up on every
                // toggle.
                if (mRecyclerView?.itemDecorationCount == 0)
                    mRecyclerView?.addItemDecoration(DividerItemDecoration(requireActivity(), R.drawable.light_divider))
                mRecyclerView?.adapter = mDocumentAdapter
            }
        } else {
            // In browse mode the button is shown only when there are favorites to edit.
            if (!mFavorites.isNullOrEmpty())
                mAppContextualMenu?.rightButton?.visibility = View.VISIBLE
            else
                mAppContextualMenu?.rightButton?.visibility = View.GONE
            mAppContextualMenu?.rightButton?.text = getString(R.string.edit_button_text)
            mDocumentAdapter = DocumentAdapter(requireActivity(), mFavorites, object : OnItemInteractListener<LibraryDocument> {
                override fun onItemClick(libraryDocument: LibraryDocument) {
                    HistoryBookmarksUtil.onItemClick(activity as Activity, libraryDocument)
                }

                override fun onItemDelete(position: Int, item: LibraryDocument) {}
            }, false, null)
            activity?.let {
                if (mRecyclerView?.itemDecorationCount == 0)
                    mRecyclerView?.addItemDecoration(DividerItemDecoration(requireActivity(), R.drawable.light_divider))
                mRecyclerView?.adapter = mDocumentAdapter
            }

            val callback = object : SwipeToDeleteCallback(activity!!) {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, i: Int) {
                    val adapter = mRecyclerView?.adapter as DocumentAdapter
                    // The guard skips the swipe when the holder has no adapter position (-1).
                    val position = viewHolder.adapterPosition
                    if (position != -1) {
                        // The item is read from mFavorites at the same index before removeAt drops
                        // the row.
                        val item = mFavorites?.get(position)
                        adapter.removeAt(position)
                        mRecentlyDeletePosition = position
                        mRecentlyDeletedItem = item
                        mFavoritesDb?.deleteDocument(item)
                        // Because inEditMode is false here, this rebuilds the browse adapter, or
                        // hides the button and list once the last bookmark is gone.
                        initialScreenSetup()
                        showUndoSnackBar()
                    }
                }
            }
            // The previous swipe helper is detached before the new one is attached, so two helpers
            // never handle the same gesture.
            swipeItemTouchHelper?.attachToRecyclerView(null)
            swipeItemTouchHelper = ItemTouchHelper(callback)
            swipeItemTouchHelper?.attachToRecyclerView(mRecyclerView)
            dragItemTouchHelper?.attachToRecyclerView(null)
        }
    }

    /**
     * toggleEditMode runs only for a non-empty list, so with no favorites the existing adapter is
     * left as it is.
     */
    fun initialScreenSetup() {
        if (!mFavorites.isNullOrEmpty()) {
            mAppContextualMenu?.rightButton?.visibility = View.VISIBLE
            toggleEditMode()
        } else {
            mAppContextualMenu?.rightButton?.visibility = View.GONE
        }
        messageSetup()
    }

    private fun messageSetup() {
        if (!mFavorites.isNullOrEmpty()) {
            mEmptyTextMessage?.visibility = View.GONE
            mRecyclerView?.visibility = View.VISIBLE
        } else {
            mEmptyTextMessage?.visibility = View.VISIBLE
            mRecyclerView?.visibility = View.GONE
        }
    }

    /**
     * Shows a snackbar that offers to undo the last swipe deletion.
     */
    fun showUndoSnackBar() {
        // setDuration overrides LENGTH_INDEFINITE, so the undo offer stays for 5000 ms.
        Snackbar.make(requireView(), R.string.snack_bar_undo_delete, Snackbar.LENGTH_INDEFINITE).setDuration(5000)
                .setAction(R.string.snack_bar_undo) {
                    undoDelete()
                }.show()
    }

    /**
     * Undo Delete Operation
     */
    private fun undoDelete() {
        val deletedItem = mRecentlyDeletedItem
        if (deletedItem != null) {
            // Reinserts at the recorded index, stores the document back in the database, then
            // rebuilds the screen.
            mDocumentAdapter?.add(deletedItem, mRecentlyDeletePosition)
            mFavoritesDb?.storeDocument(mRecentlyDeletedItem)
            initialScreenSetup()
        }
    }

    /**
     * Resolved lazily through Koin on first access, which happens in onResume.
     */
    private val datasetUtils: DatasetUtils by inject()
}
