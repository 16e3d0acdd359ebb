/*
 * Shows the full or partial match results of a DrugIdSelection as a two-column grid and opens a
 * monograph screen when a result is tapped. onCreate retains the instance and takes the database
 * from the application's account manager. onCreateView inflates the layout, keeps the grid and
 * hides the status text. initListAdapter writes to that grid, so it can only run after the view
 * exists, and selection must be set first. The adapter's click listener leads back to
 * onDrugIdClick.
 */
package com.torretro.android.core.fragment.drugid

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.base.LexiBaseFragment
import com.torretro.android.core.dao.DrugIdDatabase
import com.torretro.android.core.interfaces.OnItemClickListener
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.drugid.DrugIdResult
import com.torretro.android.core.model.drugid.DrugIdSelection
import com.torretro.android.core.utils.ActivityUtils

abstract class DrugIdLoaderManagerFragment : LexiBaseFragment() {

    private lateinit var mDatabase : DrugIdDatabase
    var selection: DrugIdSelection? = null
    private var list: List<DrugIdResult>? = null
    /**
     * Picks the full or the partial result list from selection. If selection is null, or the
     * chosen list is null, it only shows the unexpected-error toast and leaves the grid without an
     * adapter.
     */
    protected fun initListAdapter(full: Boolean) {
        list = if (full) {
            selection?.fullMatchResultDocuments
        } else {
            selection?.partialMatchResultDocuments
        }
        if (list != null) {
            val context: Context = requireActivity()
            val layoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
            // Six items is three rows of two columns to prefetch.
            layoutManager.initialPrefetchItemCount = 6
            mDrugIdResultAdapter = DrugIdResultsAdapter(requireActivity(), list!!)
            mRecyclerView.layoutManager = layoutManager
            mRecyclerView.setHasFixedSize(true)
            // Keeps up to CHILD_LIMIT (30) off-screen rows bound, so scrolling back does not
            // rebind them or restart their image loads.
            mRecyclerView.setItemViewCacheSize(CHILD_LIMIT)
            mRecyclerView.itemAnimator = null
            mRecyclerView.adapter = mDrugIdResultAdapter

            mDrugIdResultAdapter.onItemClickListener = object : OnItemClickListener<DrugIdResult> {
                override fun onItemClick(item: DrugIdResult) {
                    onDrugIdClick(item)
                }
            }
        } else {
            Toast.makeText(
                requireActivity(), R.string.unexpected_error, Toast.LENGTH_LONG
            ).show()
        }
    }

    private lateinit var mDrugIdResultAdapter: DrugIdResultsAdapter

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var tvStatusText: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps selection, list and the database reference when the activity is recreated, so the
        // grid can be rebuilt without fetching them again.
        retainInstance = true
        val application = requireActivity().application
        mDatabase = (application as LexiApplication).accountManager.drugIdDatabase
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.drugid_results, container, false)
        mRecyclerView = v.findViewById(R.id.grid_view)
        tvStatusText = v.findViewById(R.id.new_empty)
        tvStatusText.visibility = View.GONE
        return v
    }

    fun onDrugIdClick(item: DrugIdResult) {
        // The current time in milliseconds serves as a key. The item is stored under it and the
        // same value goes into the intent, so MonographActivity can look that item up.
        val docId = System.currentTimeMillis()
        ActivityUtils.setSelectedDocument(activity, docId, item)
        startActivity(MonographActivity.intentWithBundle(activity, docId, ""))
    }

    companion object {
        private const val CHILD_LIMIT = 30
    }
}
