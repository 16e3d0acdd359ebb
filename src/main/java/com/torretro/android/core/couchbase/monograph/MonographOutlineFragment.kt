/*
 * Shows a flat, indented outline of monograph fields in a RecyclerView and reports row clicks to
 * the activity-scoped MonographViewModel as the clicked field's tag. Callers push content with
 * loadOutlineContent and then the highlight with setActiveField. Both calls do nothing before
 * onViewCreated or after onDestroyView, because the adapter is null then.
 */
package com.torretro.android.core.couchbase.monograph

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.data.model.LexiMonographField
import com.torretro.android.core.databinding.FragmentMonographOutlineBinding
import com.torretro.android.core.utils.viewBinding

class MonographOutlineFragment : Fragment() {
    private val binding by viewBinding(FragmentMonographOutlineBinding::bind)

    private lateinit var viewModel: MonographViewModel

    private var outlineAdapter: OutlineAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.fragment_monograph_outline, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a factory, this returns the instance the activity already holds.
        // MonographViewModel takes use cases in its constructor, so the activity must first create
        // it through MonographViewModelFactory.
        viewModel = ViewModelProvider(requireActivity()).get(MonographViewModel::class.java)

        binding.outlineRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        outlineAdapter = OutlineAdapter(requireContext()) { clickedItem ->
            viewModel.handleOutlineItemClick(clickedItem.tag)
        }

        binding.outlineRecyclerView.adapter = outlineAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the adapter releases its Context with the view and turns later content or
        // highlight pushes into no-ops.
        outlineAdapter = null
    }

    fun getRecyclerView(): RecyclerView = binding.outlineRecyclerView

    /**
     * setItems gets no active tag here, so every row comes back unhighlighted until setActiveField
     * is called again.
     */
    fun loadOutlineContent(fields: List<LexiMonographField>?) {
        outlineAdapter?.setItems(fields)
    }

    fun setActiveField(fieldTag: String?) {
        outlineAdapter?.setActiveField(fieldTag)
    }
}
