/*
 * Creates MonographViewModel from fourteen dependencies that the factory holds and passes through
 * unchanged. ViewModelProvider calls create only when its store has no instance for the requested
 * class. Every instance built by one factory therefore shares the same use case, NetworkWatcher
 * and SharedPreferencesManager objects. Any class that cannot be assigned from MonographViewModel
 * is rejected with an exception.
 */
package com.torretro.android.core.couchbase.monograph

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torretro.android.core.couchbase.usecase.GetDatasetFieldsUseCase
import com.torretro.android.core.couchbase.usecase.GetDatasetInfoUseCase
import com.torretro.android.core.couchbase.usecase.GetMonographHtmlUseCase
import com.torretro.android.core.couchbase.usecase.GetMonographUseCase
import com.torretro.android.core.couchbase.usecase.monograph.AddToFavoritesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.AddToHistoryUseCase
import com.torretro.android.core.couchbase.usecase.monograph.CheckForUpdatesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.CheckMonographAudioUseCase
import com.torretro.android.core.couchbase.usecase.monograph.GetMoreMenuStructureUseCase
import com.torretro.android.core.couchbase.usecase.monograph.HandleHyperlinkMonographUseCase
import com.torretro.android.core.couchbase.usecase.monograph.RemoveFromFavoritesUseCase
import com.torretro.android.core.couchbase.usecase.monograph.RetrieveRemoteDocumentsUseCase
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.network.general.NetworkWatcher

class MonographViewModelFactory(
    private val getMonographHtmlUseCase: GetMonographHtmlUseCase,
    private val getMonographUseCase: GetMonographUseCase,
    private val handleHyperlinkMonographUseCase: HandleHyperlinkMonographUseCase,
    private val getMoreMenuStructureUseCase: GetMoreMenuStructureUseCase,
    private val addToFavoritesUseCase: AddToFavoritesUseCase,
    private val removeFromFavoritesUseCase: RemoveFromFavoritesUseCase,
    private val addToHistoryUseCase: AddToHistoryUseCase,
    private val getDatasetFieldsUseCase: GetDatasetFieldsUseCase,
    private val checkMonographAudioUseCase: CheckMonographAudioUseCase,
    private val getDatasetInfoUseCase: GetDatasetInfoUseCase,
    private val checkForUpdatesUseCase: CheckForUpdatesUseCase,
    private val retrieveRemoveDocumentsUseCase: RetrieveRemoteDocumentsUseCase,
    private val networkWatcher: NetworkWatcher,
    private val sharedPreferencesManager: SharedPreferencesManager
) : ViewModelProvider.Factory {
    /**
     * Type erasure means the cast to T cannot be checked at runtime. The isAssignableFrom guard
     * ensures T is MonographViewModel or one of its supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // This is true for MonographViewModel itself and for supertypes such as
        // ViewModel::class.java. A subclass or an unrelated class falls to the exception.
        if (modelClass.isAssignableFrom(MonographViewModel::class.java)) {
            // Arguments are positional, so their order must follow the MonographViewModel
            // constructor. Adding a dependency means adding it to both the constructor and this
            // call.
            return MonographViewModel(
                getMonographHtmlUseCase,
                getMonographUseCase,
                handleHyperlinkMonographUseCase,
                getMoreMenuStructureUseCase,
                addToFavoritesUseCase,
                removeFromFavoritesUseCase,
                addToHistoryUseCase,
                getDatasetFieldsUseCase,
                checkMonographAudioUseCase,
                getDatasetInfoUseCase,
                checkForUpdatesUseCase,
                retrieveRemoveDocumentsUseCase,
                networkWatcher,
                sharedPreferencesManager
            ) as T
        } else {
            // The message names both classes, for example "MonographViewModelFactory doesn't have
            // handler for OtherViewModel".
            throw IllegalArgumentException(
                "${this::class.java.simpleName} " +
                    "doesn't have handler " +
                    "for ${modelClass.simpleName}"
            )
        }
    }
}
