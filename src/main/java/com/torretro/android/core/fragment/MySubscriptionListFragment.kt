/*
 * Shows the user's subscription list in a RecyclerView, fed by a view model shared with the host
 * activity, along with account details and prompts to merge accounts or renew. When the view is
 * created, setupUi builds the adapter, starts collecting the view model's list flow and fills the
 * email and device rows, and only then is getItems called to request the data. Inside setupUi,
 * setupMergeAccount runs first. It uses stored preferences and the account manager to decide
 * whether the merge button, the empty view and an expiration warning appear.
 */
package com.torretro.android.core.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.torretro.android.core.R
import com.torretro.android.core.adapters.MySubscriptionsAdapter
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.databinding.MySubscriptionsBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.hide
import com.torretro.android.core.utils.hideDeviceId
import com.torretro.android.core.utils.show
import com.torretro.android.core.viewmodel.mysubscription.MySubscriptionsViewModel
import com.torretro.android.core.viewmodel.mysubscription.MySubscriptionsViewModelFactory
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class MySubscriptionListFragment : Fragment() {
    lateinit var binding: MySubscriptionsBinding
    private val viewModelFactory: MySubscriptionsViewModelFactory by inject()
    private val sharedPreferencesManager: SharedPreferencesManager by inject()
    private val mAccountManager: AccountManager by inject()
    /**
     * Scoped to the activity, so fragments of the same activity share one instance; lazy so
     * requireActivity is only called once the fragment is attached.
     */
    private val viewModel by lazy {
        ViewModelProvider(requireActivity(), viewModelFactory)[MySubscriptionsViewModel::class.java]
    }
    var adapter: MySubscriptionsAdapter? = null
    override fun onCreateView (
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is assigned here and read throughout setupUi, so setupUi must not run before
        // onCreateView.
        binding = MySubscriptionsBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUi()
        // Requests the items; results reach the adapter through the collection launched in
        // setupUi.
        viewModel.getItems()
    }

    private fun setupUi() {
        setupMergeAccount()

        val pm = ServerInfoDataManager.getInstance(requireActivity())
        adapter = MySubscriptionsAdapter(requireActivity(), pm.isRecuringUser())
        binding.subscriptionsList.layoutManager = LinearLayoutManager(requireContext())

        // Collection is bound to the view lifecycle, so it stops when the view is destroyed and
        // never touches a stale binding.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.subscriptionListItems.collect { list ->
                adapter?.updateList(list)
                // The adapter is set on the list again after every emission, following updateList.
                binding.subscriptionsList.adapter = adapter
            }
        }

        // The email and device rows are filled only when the registration flag resource is true;
        // otherwise they keep their layout defaults.
        if (resources.getBoolean(R.bool.requires_registration)) {
            if (sharedPreferencesManager.email.isNotEmpty()) {
                binding.tvEmail.text = getString(
                    R.string.two_values_form,
                    resources.getString(R.string.email),
                    sharedPreferencesManager.email
                )
            } else {
                binding.tvEmail.visibility = View.GONE
            }

            // Colons are removed from the stored device id before hideDeviceId is applied, so
            // "AB:CD" becomes "ABCD".
            val deviceId = Regex(":").replace(
                sharedPreferencesManager.getDeviceIdKeychain(),
                ""
            ).hideDeviceId()

            binding.tvDevice.text = getString(
                R.string.two_values_form,
                resources.getString(R.string.device_id),
                deviceId
            )
        }
    }

    private fun setupMergeAccount() {
        if (sharedPreferencesManager.isIAPCustomer() &&
            !sharedPreferencesManager.isAccountMerged
        ) {
            binding.mergeButton.show()
        } else {
            binding.mergeButton.hide()
        }

        // The listener is attached whether or not the button is visible.
        binding.mergeButton.setOnClickListener {
            NavigationManager.goToModule(requireActivity(), Module.MergeAccount)
        }

        // Only non-IAP users whose product list is not stale are checked. With no active
        // subscription, both the empty view and the warning show. Otherwise, the warning shows
        // only if some products are about to expire.
        if (!sharedPreferencesManager.isProdlistStale() && !sharedPreferencesManager.isIAPCustomer()) {
            if (!mAccountManager.hasActiveSubscription()) {
                binding.newEmpty.show()
                DialogUtils.showExpirationWarning(
                    activity,
                    sharedPreferencesManager
                )
            } else if (mAccountManager.hasProductsAboutToExpire()) {
                DialogUtils.showExpirationWarning(
                    activity,
                    sharedPreferencesManager
                )
            }
        }
    }
}
