/*
 * Shows a monograph's fields as a jump list with two tabs, an alphabetical list and a mono list,
 * and swaps that tab's adapter into one shared RecyclerView. The selected tab is saved per dataset
 * title in shared preferences and restored when the view is created. Both adapters share one click
 * handler that logs a usage event, restores the monograph toolbar, pops the back stack and hands
 * the field to the view model's listener. The toolbar's reorder action depends on whether the mono
 * adapter has items, so it is refreshed on mono list changes, on tab changes and on resume.
 */
package com.torretro.android.core.couchbase.monograph.jump

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.data.model.LexiMonographField
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.couchbase.monograph.MonographViewModel
import com.torretro.android.core.databinding.FragmentJumpMonographBinding
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.usage.LexiUsageEvents

class JumpMonographFragment : Fragment() {
  /**
   * Lazy because the activity is only reachable once attached; hosting this fragment in any other
   * activity throws a ClassCastException here.
   */
  private val viewModel: MonographViewModel by lazy {
    (requireActivity() as MonographActivity).viewModel
  }
  lateinit var monoAdapter: JumpMonoMonographAdapter
  lateinit var binding : FragmentJumpMonographBinding
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FragmentJumpMonographBinding.inflate(inflater, container, false)
    return binding.root
  }
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val alphaAdapter = JumpAlphaMonographAdapter()
    monoAdapter = JumpMonoMonographAdapter((activity as MonographActivity))
    val sharedPrefs = SharedPreferencesManager.getInstance(requireActivity())

    val alphaTab = binding.tabLayoutJumpMonograph.newTab().apply {
      setText(R.string.alpha_ordering_title)
    }
    val monoTab = binding.tabLayoutJumpMonograph.newTab().apply {
      setText(R.string.mono_ordering_title)
    }
    monoAdapter.setHasStableIds(true)

    binding.tabLayoutJumpMonograph.addTab(alphaTab)
    binding.tabLayoutJumpMonograph.addTab(monoTab)
    // Only the first monograph entry supplies the dataset title and code; a missing code becomes
    // an empty string.
    val datasetTitle = viewModel.monograph.value?.first()?.datasetTitle
    val datasetCode = viewModel.monograph.value?.first()?.datasetCode ?: ""
    val monoId = viewModel.docId.value
    val dataId = SharedPreferencesManager.getInstance(requireContext()).getDatasetIdForCode(datasetCode)

    // A null title gives a null index, and any index other than 1 falls to the alphabetical tab.
    val prefTabIndex = datasetTitle?.let { sharedPrefs.getJumpTab(it) }
    // The tab is selected before the listener is added below, so this restore neither fires the
    // listener nor writes the preference back.
    if (prefTabIndex == 1) {
      monoTab.select()
      binding.recyclerView.adapter = monoAdapter
    } else {
      alphaTab.select()
      binding.recyclerView.adapter = alphaAdapter

    }


    // The usage event is logged before the back stack is popped, and the view model's listener is
    // called last.
    val fieldClickListener: (LexiMonographField) -> Unit = { field: LexiMonographField ->
      val tappedEvent = LexiUsageEvents.jumpFieldTapped(
          datasetCode,
          dataId.toString(),
          monoId,
          field.tag
      )
      (requireActivity().application as LexiApplication)
          .lexiUsageManager
          .logUsage(tappedEvent)

      (requireActivity() as? MonographActivity)
          ?.showMonographToolbar()

      requireActivity().supportFragmentManager.popBackStack()

      // Notify listener if present
      viewModel.onJumpFieldListener?.invoke(field)
    }

    alphaAdapter.onFieldClickListener = fieldClickListener
    monoAdapter.onFieldClickListener = fieldClickListener

    binding.tabLayoutJumpMonograph.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
      override fun onTabSelected(tab: TabLayout.Tab) {
        when (tab) {
          alphaTab -> {
            binding.recyclerView.adapter = alphaAdapter
            sharedPrefs.setJumpTab(datasetTitle, 0)
          }
          monoTab -> {
            binding.recyclerView.adapter = monoAdapter
            sharedPrefs.setJumpTab(datasetTitle, 1)
          }
        }
        updateToolbarForCurrentTab()
      }
      override fun onTabUnselected(tab: TabLayout.Tab) { }
      override fun onTabReselected(tab: TabLayout.Tab) { }
    })


    // Only mono list updates refresh the toolbar, because its state depends on the mono adapter's
    // item count.
    viewModel.monoList.observe(viewLifecycleOwner) { fields ->
      monoAdapter.dataSource = fields
      updateToolbarForCurrentTab()
    }
    viewModel.getAlphaList().observe(viewLifecycleOwner) { fields ->
      alphaAdapter.dataSource = fields.sortedBy { it.label.lowercase() }
    }
    updateToolbarForCurrentTab()

  }
  override fun onResume() {
    super.onResume()
    if (this::binding.isInitialized) {
      updateToolbarForCurrentTab()
    }
  }
  private fun updateToolbarForCurrentTab() {
    // This checks the mono adapter whichever tab is showing, and guards against a call before
    // onViewCreated has set that adapter.
    val hasItems = ::monoAdapter.isInitialized && monoAdapter.itemCount > 0
    (activity as? MonographActivity)?.showJumpListToolbar(hasItems) {
      openReorderFields()
    }
  }

  private fun openReorderFields() {
    // Adding the transaction to the back stack under "reorder" lets Back return to this jump list.
    parentFragmentManager.beginTransaction()
      .replace(R.id.fragmentContainerMonograph, ReorderFieldsFragment())
      .addToBackStack("reorder")
      .commit()
  }


}
