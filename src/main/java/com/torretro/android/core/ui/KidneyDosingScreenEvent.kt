package com.torretro.android.core.ui

import android.net.Uri
import com.torretro.android.core.utils.TextValue

/**
 * Events the kidney dosing screen and its web view send to KidneyDosingViewModel.obtainEvent.
 */
sealed class KidneyDosingScreenEvent {
    /** A link in the web view was tapped. */
    data class HandleWebViewLinkClick(val uri: Uri) : KidneyDosingScreenEvent()

    /** The error dialog was closed. */
    object HideErrorDialog : KidneyDosingScreenEvent()

    /** The screen has opened the requested drug monograph. */
    object OnDemandDocumentOpened : KidneyDosingScreenEvent()

    /** The screen has opened the requested calculator. */
    object OnCalcDocumentOpened : KidneyDosingScreenEvent()

    /** The user answered the external link dialog: [onOpen] is true to open the link. */
    data class ExternalLinkEvent(val onOpen: Boolean) : KidneyDosingScreenEvent()

    /** The web page finished loading. */
    object HideLoader : KidneyDosingScreenEvent()

    /** A calculator link was tapped. */
    data class OpenCalcDocument(val calcId: String, val calcDocumentExists: Boolean) : KidneyDosingScreenEvent()

    /** A drug monograph link was tapped. */
    data class OpenDrugMonograph(val datasetId: Int, val globalId: String) : KidneyDosingScreenEvent()

    /** Something went wrong; [message] is shown in the error dialog. */
    data class ShowError(val message: TextValue) : KidneyDosingScreenEvent()

    /** An external link was tapped; the user is asked before [uri] is opened. */
    data class ShowExternalLinkMessage(val uri: Uri) : KidneyDosingScreenEvent()
}
