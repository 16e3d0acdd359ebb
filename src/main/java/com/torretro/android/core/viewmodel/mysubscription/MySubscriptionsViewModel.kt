/*
 * Builds the subscription list shown to the user and exposes it as a read-only StateFlow. The list
 * holds unexpired datasets plus, for isIAPCustomer accounts, one entry for the stored
 * getExpirationForIAP time. getItems does the work on a Default coroutine and replaces the whole
 * list in one update.
 */
package com.torretro.android.core.viewmodel.mysubscription

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.torretro.android.core.R
import com.torretro.android.core.dao.AccountManager
import com.torretro.android.core.domain.usecase.GetUnexpiredDatasetsUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.SubscriptionItem
import com.torretro.android.core.utils.TextValue
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class MySubscriptionsViewModel(
    val sharedPreferencesManager: SharedPreferencesManager,
    val accountManager: AccountManager,
    private val getUnexpiredDatasetsUseCase: GetUnexpiredDatasetsUseCase
) : ViewModel() {

    private val _subscriptionListItems = MutableStateFlow<List<SubscriptionItem>>(ArrayList())
    val subscriptionListItems: StateFlow<List<SubscriptionItem>>
        get() = _subscriptionListItems.asStateFlow()

    fun getItems() {
        viewModelScope.launch(Dispatchers.Default) {
            var subscriptionList = ArrayList<SubscriptionItem>()
            val activeDatasets = getUnexpiredDatasetsUseCase()
            for (activeDataset in activeDatasets) {
                // Datasets with no expiration are dropped. So is any dataset whose expiration in
                // milliseconds equals the stored getExpirationForIAP value, because that time is
                // shown by the entry added below.
                if (activeDataset.expiration != null && activeDataset.expiration?.time != sharedPreferencesManager.getExpirationForIAP()) {
                    subscriptionList.add(
                        SubscriptionItem(
                            TextValue.StringValue(activeDataset.title),
                            activeDataset.expiration,
                            Date().after(activeDataset.expiration),
                            true
                        )
                    )
                }
            }
            if (sharedPreferencesManager.isIAPCustomer()) {
                val expiration =
                    sharedPreferencesManager.getExpirationForIAP()
                // An account flagged by isIAPCustomer is expected to have a stored expiration; a
                // null value throws NullPointerException here.
                val expirationDate = Date(expiration!!)
                val isExpired = Date().after(expirationDate)
                // For example, take dataset A unexpired and a stored expiration still ahead. An
                // unmerged account shows only the lexi_pro_package entry, and a merged one shows
                // that entry first, then A. If the stored expiration has passed, the unmerged list
                // ends up empty.
                if (!sharedPreferencesManager.isAccountMerged) {
                    subscriptionList = ArrayList()
                }
                if (!isExpired) {
                    subscriptionList.add(
                        0, SubscriptionItem(
                            TextValue.ResourceValue(R.string.lexi_pro_package),
                            expirationDate,
                            isExpired,
                            false
                        )
                    )
                }
            }
            _subscriptionListItems.update { subscriptionList }
        }
    }
}
