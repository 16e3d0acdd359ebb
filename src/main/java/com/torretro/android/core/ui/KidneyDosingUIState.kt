/*
 * Immutable screen state holding a token-bearing access URL, dataset and calculation identifiers,
 * optional link URIs, an error text and visibility flags; as a data class it supports copy() for
 * changed states and value equality for comparing them.
 */
package com.torretro.android.core.ui

import android.net.Uri
import com.torretro.android.core.utils.TextValue

/**
 * By default the loader shows, every other flag is false and each nullable field is null.
 */
data class KidneyDosingUIState(
    val accessUrl: String = "",
    val accessToken: String? = null,
    val errorMessage: TextValue? = null,
    val datasetId: Int? = null,
    val globalId: String? = null,
    val externalLinkUri: Uri? = null,
    val webViewLink: Uri? = null,
    val calcId: String? = null,
    val calcDbExist: Boolean = false,
    val displayCalcDoc: Boolean = false,
    val externalUrlVisible: Boolean = false,
    val onOpenDrugMonograph: Boolean = false,
    val showExternalLinkMessage: Boolean = false,
    val showLoader: Boolean = true
)
