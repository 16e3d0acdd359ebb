/*
 * Keeps the sheet's row visibility and the last chosen action in a SavedStateHandle, exposed as
 * LiveData bound to the same keys, so both survive process recreation. LiveData replays its last
 * value to new observers, so an action stays pending until consumePendingAction sets it back to
 * null.
 */
package com.torretro.android.core.couchbase.monograph

import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

class MonographMoreBottomSheetViewModel(
    private val savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * The default applies only when the key is absent; writes through savedStateHandle to this key
     * update this LiveData.
     */
    val uiState: LiveData<MonographMoreSheetUiState> =
        savedStateHandle.getLiveData(
            KEY_UI_STATE,
            MonographMoreSheetUiState()
        )

    val pendingAction: LiveData<MonographMoreSheetAction?> =
        savedStateHandle.getLiveData(
            KEY_PENDING_ACTION,
            null
        )

    fun updateMenuItems(
        showIVCompatibility: Boolean,
        showInteractions: Boolean,
        showDrugId: Boolean,
        showAdult: Boolean,
        showPediatric: Boolean,
        showReorderFields: Boolean
    ) {
        // Replaces the whole state at once, so any flag not passed becomes false.
        savedStateHandle[KEY_UI_STATE] =
            MonographMoreSheetUiState(
                showIVCompatibility = showIVCompatibility,
                showInteractions = showInteractions,
                showDrugId = showDrugId,
                showAdult = showAdult,
                showPediatric = showPediatric,
                showReorderFields = showReorderFields
            )
    }

    fun submitAction(action: MonographMoreSheetAction) {
        savedStateHandle[KEY_PENDING_ACTION] = action
    }

    fun consumePendingAction() {
        savedStateHandle[KEY_PENDING_ACTION] = null
    }

    companion object {
        private const val KEY_UI_STATE = "monograph_more_sheet_ui_state"
        private const val KEY_PENDING_ACTION = "monograph_more_sheet_pending_action"
    }
}
