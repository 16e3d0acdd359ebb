/*
 * Collects the one-time-code page URI from the launch intent and shows it in a full-height bottom
 * sheet that hosts a WebView. Navigation inside that WebView is checked against the resume path. A
 * matching URL is not loaded; the activity turns its completion-id query parameter into a result
 * instead. The close button, the sheet's dismiss request and the back key all end in the same
 * cancel callback. Every exit goes through finishWithResult, which ignores calls once the activity
 * is finishing, so the first outcome is the one the caller receives.
 */
package com.torretro.android.core.activity.v2

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.torretro.android.core.R
import kotlinx.coroutines.launch

/**
 * Shows the email one-time-code page (otcUri from mfa/send-email) in MfaChallengeSheet and hands
 * the outcome back to the fragment that launched it for a result:
 * - RESULT_OK with the completion id in EXTRA_MFA_COMPLETION_ID once the page goes to the MFA
 *   resume callback (a URL whose path ends in MFA_RESUME_PATH) carrying that id;
 * - RESULT_MFA_FAILED (1) when the resume callback carries no completion id;
 * - RESULT_CANCELED when the user closes the sheet.
 */
class MfaChallengeActivity : ComponentActivity() {

    /**
     * A missing or empty URI extra (for example "") ends the activity with RESULT_MFA_FAILED
     * before any content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val otcUri = intent.getStringExtra(EXTRA_OTC_URI)
        if (otcUri.isNullOrEmpty()) {
            finishWithResult(RESULT_MFA_FAILED, null)
            return
        }
        setContent {
            MfaChallengeSheet(
                otcUri = otcUri,
                isMfaResumeCallback = ::isMfaResumeCallback,
                onMfaResumeCallback = ::onMfaResumeCallback,
                onCancel = { finishWithResult(Activity.RESULT_CANCELED, null) }
            )
        }
    }

    /**
     * Trailing slashes are trimmed first, so "/api/mfa/resume/" matches like "/api/mfa/resume".
     * Any path prefix is accepted. A URI with no path yields false.
     */
    private fun isMfaResumeCallback(uri: Uri): Boolean =
        uri.path?.trimEnd('/')?.endsWith(MFA_RESUME_PATH) == true

    /**
     * For "…/mfa/resume?mfaCompletionId=abc" this returns RESULT_OK with "abc". An absent or empty
     * parameter (for example "?mfaCompletionId=") gives RESULT_MFA_FAILED.
     */
    private fun onMfaResumeCallback(uri: Uri) {
        val completionId = uri.getQueryParameter(MFA_COMPLETION_ID_PARAMETER)
        if (completionId.isNullOrEmpty()) {
            finishWithResult(RESULT_MFA_FAILED, null)
        } else {
            finishWithResult(Activity.RESULT_OK, completionId)
        }
    }

    /**
     * The result Intent is always set. It carries the completion id extra only when the id is
     * non-null, so canceled and failed results have an empty Intent.
     */
    private fun finishWithResult(resultCode: Int, completionId: String?) {
        // The sheet can report more than once (callback, then dismissal): the first outcome wins.
        if (isFinishing) return
        setResult(resultCode, Intent().apply {
            completionId?.let { putExtra(EXTRA_MFA_COMPLETION_ID, it) }
        })
        finish()
    }

    companion object {
        /**
         * These constants are public so the launching side can read the result code and extra. The
         * URI extra key stays private.
         */
        const val EXTRA_MFA_COMPLETION_ID = "EXTRA_MFA_COMPLETION_ID"
        const val RESULT_MFA_FAILED = 1
        const val MFA_RESUME_PATH = "/mfa/resume"
        const val MFA_COMPLETION_ID_PARAMETER = "mfaCompletionId"
        private const val EXTRA_OTC_URI = "EXTRA_MFA_OTC_URI"

        /**
         * This is the only way to supply the private EXTRA_OTC_URI key, so launching through it
         * keeps onCreate from failing immediately.
         */
        fun newIntent(context: Context, otcUri: String): Intent =
            Intent(context, MfaChallengeActivity::class.java).putExtra(EXTRA_OTC_URI, otcUri)
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
internal fun MfaChallengeSheet(
    otcUri: String,
    isMfaResumeCallback: (Uri) -> Boolean,
    onMfaResumeCallback: (Uri) -> Unit,
    onCancel: () -> Unit
) {
    // skipPartiallyExpanded opens the sheet straight to full height. confirmValueChange rejects
    // the Hidden target, so the sheet cannot be swiped away. Leaving has to go through onCancel.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true, confirmValueChange = { it != SheetValue.Hidden })
    val coroutineScope = rememberCoroutineScope()
    // Starts true and is only ever set to false, in onPageFinished. After the first page finishes,
    // later navigations show no progress bar.
    var isLoading by remember { mutableStateOf(true) }
    // Holds the WebView built in the AndroidView factory so the dispose block below can reach it.
    // It is remembered so it survives recomposition.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    val scrimColor = Color.Black.copy(alpha = 0.32f)
    val sheetBg = colorResource(R.color.normal_background)
    val textColor = colorResource(R.color.black_text)

    // Dismiss requests go to onCancel. Back-press dismissal is turned off here because the
    // BackHandler below handles back instead.
    ModalBottomSheet(
        onDismissRequest = onCancel,
        sheetState = sheetState,
        containerColor = sheetBg,
        scrimColor = scrimColor,
        dragHandle = null,
        modifier = Modifier.statusBarsPadding(),
        properties = ModalBottomSheetProperties(shouldDismissOnBackPress = false),
    ) {
        // Clean up WebView when sheet is dismissed
        DisposableEffect(Unit) {
            // Runs when the sheet content leaves composition. Loading is stopped before destroy,
            // and the reference is cleared so the destroyed view is not used again.
            onDispose {
                webViewRef.value?.apply {
                    stopLoading()
                    destroy()
                }
                webViewRef.value = null
            }
        }

        // Disabled while the keyboard is visible, so the first back press closes the keyboard
        // rather than cancelling the challenge.
        BackHandler(enabled = !WindowInsets.isImeVisible) { onCancel() }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The header overlays the close button and the title. The title's 56dp side padding
            // clears the 44dp button on both sides, so a long title ellipsizes instead of running
            // under it. The button animates the sheet closed and calls onCancel when that hide job
            // completes, whether it finished normally or not.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp), contentAlignment = Alignment.Center
            ) {
                // Leading cancel icon button
                IconButton(
                    onClick = {
                        coroutineScope.launch { sheetState.hide() }
                            .invokeOnCompletion { onCancel() }
                    },
                    modifier = Modifier
                        .align(Alignment.CenterStart)
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(textColor.copy(alpha = 0.06f))
                ) {
                    Icon(
                        painter = painterResource(R.drawable.close_or_clear),
                        contentDescription = stringResource(R.string.cancel_button_text),
                        tint = textColor
                    )
                }

                Text(
                    text = stringResource(R.string.mfa_challenge_title),
                    modifier = Modifier.padding(horizontal = 56.dp),
                    color = textColor,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleMedium
                )
            }

            // Shown only until the first page load finishes.
            if (isLoading) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // The factory runs once per composition of this view, so the WebView is built and
            // loaded once. weight(1f) gives it the height left under the header and the progress
            // bar.
            AndroidView(
                factory = { context ->
                    WebView(context).apply {
                        // The code page needs JavaScript and DOM storage enabled to run in this
                        // WebView.
                        settings.javaScriptEnabled = true
                        settings.domStorageEnabled = true
                        webViewClient = object : WebViewClient() {
                            // Only requests that pass through this override are checked. A
                            // matching resume URL is handed to the activity, and returning true
                            // keeps the WebView from requesting it. Every other URL returns false
                            // and loads normally.
                            override fun shouldOverrideUrlLoading(
                                view: WebView?,
                                request: WebResourceRequest?
                            ): Boolean {
                                val url = request?.url
                                if (url != null && isMfaResumeCallback(url)) {
                                    // Callback URL detected, hand it off instead of loading it
                                    onMfaResumeCallback(url)
                                    return true
                                }
                                return false
                            }

                            override fun onPageFinished(view: WebView?, url: String?) {
                                // This fires for any page, including error pages, so the bar also
                                // disappears after a failed load.
                                isLoading = false
                            }
                        }
                        // The reference is stored right after loading starts, still inside the
                        // factory. The dispose block can therefore always find the view that was
                        // created.
                        loadUrl(otcUri)
                        webViewRef.value = this
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
            )
        }
    }
}
