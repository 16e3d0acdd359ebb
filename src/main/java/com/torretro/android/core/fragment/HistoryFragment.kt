/*
 * Shows previously viewed documents from the application's history database in a RecyclerView,
 * with swipe-to-delete, undo and a clear-all action. onViewCreated fetches the database and sets
 * the layout manager. onResume then reloads and filters the list and calls setupScreen, which
 * rebuilds the adapter, divider and touch helper. A swipe removes the row from the adapter and the
 * database at once and remembers the item and its position, so the snackbar's undo action can put
 * it back in both. Clear-all goes through a confirmation dialog before emptying the database and
 * the adapter.
 */
package com.torretro.android.core.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.ce.view.utils.SwipeToDeleteCallback
import com.torretro.android.core.R
import com.torretro.android.core.adapters.DocumentAdapter
import com.torretro.android.core.base.LexiBaseFragment
import com.torretro.android.core.dao.HistoryDatabase
import com.torretro.android.core.interfaces.OnItemInteractListener
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LibraryDocument
import com.torretro.android.core.utils.DatasetUtils
import com.torretro.android.core.utils.HistoryBookmarksUtil
import org.koin.android.ext.android.inject

/**
 * HistoryFragment is responsible for showing the list of documents that have
 * been viewed as well as opening those documents in the document view.
 *
 */
class HistoryFragment : LexiBaseFragment() {
    /**
     * Filtered list rebuilt on every onResume; the adapter is given this list, and the swipe
     * handler indexes into it by adapter position.
     */
    private var history: ArrayList<LibraryDocument>? = null
    private var historyDb: HistoryDatabase? = null

    // Recyclerview and adapter
    private var recyclerView: RecyclerView? = null
    private var documentAdapter: DocumentAdapter? = null
    /**
     * Only the most recent swipe is remembered, so a second swipe before undo overwrites it and
     * undo restores only the latest item.
     */
    private var recentlyDeletedItem: LibraryDocument? = null
    private var recentlyDeletePosition = 0
    /**
     * Kept so setupScreen can remove the previous divider before adding a new one; otherwise each
     * resume would stack another divider.
     */
    private var historyDivider: DividerItemDecoration? = null
    /**
     * Kept so the old helper can be detached on each rebuild; without that, swipe handlers would
     * pile up on the same RecyclerView.
     */
    private var historyTouchHelper: ItemTouchHelper? = null

    // Other views
    private var emptyTextMessage: TextView? = null
    /**
     * Holds the LinearLayout01 child, not the inflated root that onCreateView returns.
     */
    private var rootView: View? = null
    private var mContext: Context? = null

    /**
     * Resolved lazily through Koin on first access, which happens in onResume's filter.
     */
    private val datasetUtils: DatasetUtils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // retain this fragment across configuration changes
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.history, null)
        recyclerView = rootView.findViewById<View>(R.id.recycler_view) as RecyclerView?
        emptyTextMessage = rootView.findViewById<View>(R.id.empty_message) as TextView?
        this.rootView = rootView.findViewById(R.id.LinearLayout01)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set here because onViewCreated runs before onResume, which reads historyDb.
        historyDb = LexiApplication.getApplication().historyDb
        val layoutManager = LinearLayoutManager(context)
        recyclerView?.layoutManager = layoutManager

        // set up right button click listener. onResume sets up the button visibility
        mAppContextualMenu?.rightButton?.setOnClickListener {
            clearHistory()
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        // Keeps only documents for which the DatasetUtils predicate returns true. If historyDb is
        // null, history becomes null and setupScreen shows the empty message.
        history = historyDb
            ?.documentsInHistory
            ?.filterTo(ArrayList(),
                { datasetUtils.isExpiredOrOnlyValidInCurrentEntitlement(it) }
            )

        setupScreen()
    }

    private fun setupScreen() {
        // if there is no history show an empty message
        if (history.isNullOrEmpty()) {
            // Hides the clear-all button when there is nothing to clear.
            mAppContextualMenu?.rightButton?.visibility = View.GONE
            emptyTextMessage?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
        } else {
            mAppContextualMenu?.rightButton?.visibility = View.VISIBLE
            emptyTextMessage?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE

            // Throws if the fragment is not attached, but onResume is only reached while it is
            // attached.
            val context: Context = this@HistoryFragment.requireContext()
            val itemInteractListener = object : OnItemInteractListener<LibraryDocument> {
                override fun onItemDelete(
                    position: Int,
                    item: LibraryDocument
                ) {
                    TODO("not implemented")
                }

                override fun onItemClick(
                    libraryDocument: LibraryDocument
                ) {
                    HistoryBookmarksUtil.onItemClick(
                        activity as Activity,
                        libraryDocument
                    )
                }
            }
            // A new adapter is built on every call, so items removed earlier are reflected only
            // through the reloaded history list.
            documentAdapter = DocumentAdapter(
                context,
                history, itemInteractListener, false, null
            )
            // The adapter, divider and swipe helper are attached only while an activity is
            // present; otherwise the new adapter is built but never set on the RecyclerView.
            if (activity != null) {
                val itemDecor = DividerItemDecoration(
                    requireActivity(),
                    DividerItemDecoration.VERTICAL
                )

                // mutate() gives this drawable its own state, so the tint does not leak to other
                // users of the same resource. The !! throws if the resource cannot be loaded.
                ContextCompat.getDrawable(
                    requireActivity(),
                    R.drawable.light_divider
                )!!.mutate()
                    .apply {
                        setTint(
                            ContextCompat.getColor(requireActivity(), R.color.history_divider_color)
                        )
                    }
                    .let {
                        itemDecor.setDrawable(
                            it
                        )
                    }

                // Drops the previous resume's divider so that only one decoration is active.
                historyDivider?.let { recyclerView?.removeItemDecoration(it) }
                recyclerView?.addItemDecoration(itemDecor)
                historyDivider = itemDecor
                recyclerView?.adapter = documentAdapter

                // Add swipe to delete
                val swipeHandler: SwipeToDeleteCallback = object : SwipeToDeleteCallback(
                    requireActivity()
                ) {
                    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                        // Casts whatever adapter is currently set; this throws if it is not a
                        // DocumentAdapter.
                        val documentAdapter = recyclerView?.adapter as DocumentAdapter
                        val adapterPosition = viewHolder.adapterPosition

                        // NO_POSITION is reported while a holder's position is pending or removed;
                        // skipping it avoids indexing history with -1.
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // Read before removeAt so that the document can be stored for undo and
                            // deleted from the database.
                            val document = history!![adapterPosition]
                            documentAdapter
                                .removeAt(adapterPosition)
                            recentlyDeletePosition = adapterPosition
                            recentlyDeletedItem = document
                            showUndoSnackBar()
                            // Deletion is immediate, not deferred until the snackbar closes, so
                            // undoDelete has to store the document again.
                            historyDb?.deleteDocument(document)
                        }

                    }

                }

                // Detaches the old helper (no-op on first run) before attaching a fresh one.
                historyTouchHelper?.attachToRecyclerView(null)
                val historyHelper = ItemTouchHelper(swipeHandler)
                historyHelper.attachToRecyclerView(recyclerView)
                historyTouchHelper = historyHelper
            }
        }
    }

    /*
     * Clear All Button clicked
     */
    private fun clearHistory() {
        // Passes the title, the yes and no button labels and the confirmation message, all as
        // resource strings.
        val alertDialogFragment = AlertDialogFragment.newInstance(
                getString(R.string.history_title),
                getString(R.string.yes),
                getString(R.string.no),
                getString(R.string.clear_history_confirmation)
        )

        // Set the listener to follow up with positive status or not
        alertDialogFragment.setAlertDialogFragmentListener(object : AlertDialogFragment.AlertDialogFragmentListener {
            override fun alertDialogFragmentPositive() {
                // delete all history from the db and set the screen.
                historyDb?.clearHistory()
                documentAdapter?.removeAll()
                setupScreen()
            }

            // Declining leaves the history untouched.
            override fun alertDialogFragmentNegative() {

            }
        })

        // show the fragment.
        alertDialogFragment.show(requireActivity().supportFragmentManager, "Alert Dialog Fragment")
    }

    /**
     * Display the snackbar.
     */
    internal fun showUndoSnackBar() {
        // requireView throws if the view has already been destroyed. setDuration(0) replaces the
        // LENGTH_INDEFINITE passed to make.
        val infoSnackBar = Snackbar
                .make(
                        requireView(), R.string.snack_bar_undo_delete,
                        Snackbar.LENGTH_INDEFINITE
                )
                .setDuration(0)

        // The action button runs undoDelete, which acts on whichever item was swiped most
        // recently.
        infoSnackBar.setAction(
                R.string.snack_bar_undo
        ) { undoDelete() }
        infoSnackBar.show()
    }

    /**
     * Undo the delete of an item.
     */
    private fun undoDelete() {
        // Does nothing if no item has been swiped yet. Otherwise it reinserts the item at the
        // position it was swiped from.
        recentlyDeletedItem?.apply {
            documentAdapter?.add(
                    this,
                    recentlyDeletePosition
            )
            // Re-saves the document because the swipe already removed it from the database.
            historyDb?.storeDocument(this)
        }
    }
}
