/*
 * Shows a kidney dosing web page inside a Compose screen, with a fixed header, a loader and
 * dialogs driven by KidneyDosingViewModel's uiState. The WebView loads the state's URL with a
 * bearer token and intercepts links whose URLs contain one of three view-model keys, passing them
 * to the view model as events. State flags set by the view model are then handled by
 * LaunchedEffect blocks, which start a monograph activity, a calculator document or a browser
 * intent and each report back with an event. A usersProps string, kept in a companion field of the
 * view model, is written into sessionStorage as each page starts and read back when the WebView is
 * disposed.
 */
package com.torretro.android.core.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.monograph.MonographActivity
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.utils.ActivityUtils
import com.torretro.android.core.utils.compose_utils.LexiBasicDialog
import com.torretro.android.core.viewmodel.KidneyDosingViewModel
import org.koin.androidx.compose.koinViewModel

/**
 * Stacks the header, WebView, loader and dialogs in one Box so they overlap. The header Row is 42
 * dp tall and the WebView is padded by the same 42 dp at the top, so the two heights must change
 * together.
 */
@Composable
fun KidneyDosingScreen(navController: NavController,activity: AppCompatActivity) {
    val model = koinViewModel<KidneyDosingViewModel>()
    val state by model.uiState.collectAsStateWithLifecycle()
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colorResource(R.color.contrast_background)),

        contentAlignment = Alignment.TopStart
    ){
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(42.dp)
                .background(colorResource(R.color.screen_header_background))
            ,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.home_kidney_dosing_button_text),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                color=colorResource(R.color.black_text),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        // usersProps is read from the view model's companion field, and the save callback writes
        // it back there, so the value outlives both this composable and the view model instance. A
        // null token becomes an empty string, which the WebView treats as "do not load yet".
        KidneyDosingWebView(
            state.accessUrl,
            state.accessToken ?: "",
            KidneyDosingViewModel.usersProps,
            {model.obtainEvent(KidneyDosingScreenEvent.HandleWebViewLinkClick(it))},
            {KidneyDosingViewModel.usersProps = it},
            model::obtainEvent
        )

        if (state.showLoader) {
            Loader()
        }

        if (state.showExternalLinkMessage) {
            ExternalLinkDialog(model::obtainEvent)
        }

        if (state.errorMessage != null) {
            // Without an access token the page cannot be loaded, so confirming the error also
            // finishes the activity; with a token it only hides the dialog.
            LexiBasicDialog(
                message = stringResource(R.string.something_went_wrong_try_later),
                testTag = "kidneyDosingError",
                onConfirm = {
                    if (state.accessToken == null) {
                        model.obtainEvent(KidneyDosingScreenEvent.HideErrorDialog)
                        activity.finish()
                    } else {
                        model.obtainEvent(KidneyDosingScreenEvent.HideErrorDialog)
                    }
                }
            )
        }

        if (state.onOpenDrugMonograph) {
            // Keyed on the flag and both ids, so the effect runs again if a different document is
            // requested while the flag stays true. Missing ids fall back to "" and 0.
            LaunchedEffect(key1 = state.onOpenDrugMonograph,state.globalId,state.datasetId) {
                context.startActivity(
                    MonographActivity.getIntentWithGlobalId(
                        context,
                        state.globalId ?: "",
                        state.datasetId ?: 0
                    )
                )
                model.obtainEvent(KidneyDosingScreenEvent.OnDemandDocumentOpened)
            }
        }
        if (state.displayCalcDoc) {
            LaunchedEffect(state.displayCalcDoc,state.calcId,state.calcDbExist) {
                // When no calculator database exists, navigates to the Calculator module instead
                // of opening a document.
                if (!state.calcDbExist){
                    NavigationManager.goToModule(context, Module.Calculator)
                }
                else {
                    val calcId = state.calcId
                    // A null calcId or a null calcDb yields a null document, which is still passed
                    // to setSelectedDocument.
                    val document = if (calcId == null) null else {
                        val documentId = calcId.toInt()
                        model.calcDb?.getDocument(documentId)
                    }
                    // The same timestamp is passed both to setSelectedDocument and to
                    // intentWithBundle, linking the stored document to the intent that opens it.
                    val currentTimeMillis = System.currentTimeMillis()
                    ActivityUtils.setSelectedDocument(activity, currentTimeMillis, document)
                    // Uses the fully qualified name because a different MonographActivity, from
                    // the couchbase package, is imported above.
                    val intent = com.torretro.android.core.activity.MonographActivity.intentWithBundle(context, currentTimeMillis, "")
                    context.startActivity(intent)
                }
                // Sent on both branches, whether the calculator module or a document was opened.
                model.obtainEvent(KidneyDosingScreenEvent.OnCalcDocumentOpened)
            }
        }
        if (state.externalUrlVisible) {
            LaunchedEffect(state.externalUrlVisible, state.externalLinkUri) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(state.externalLinkUri.toString()))
            // The event with false is sent before the browser is started, so the visibility flag
            // is reported off before the screen is left.
            model.obtainEvent(KidneyDosingScreenEvent.ExternalLinkEvent(false))
            context.startActivity(intent)
            }
        }
    }
}

/**
 * The WebView is built once and kept across recompositions by remember. Values captured inside
 * that block, such as usersProps and the callbacks, are those of the first composition.
 */
@Composable
private fun KidneyDosingWebView(
    url: String,
    token: String,
    usersProps: String?,
    onWebViewLinkClick: (Uri) -> Unit,
    onSaveSessionData: (String) -> Unit = {},
    obtainEvent: (KidneyDosingScreenEvent) -> Unit,
) {
    val context = LocalContext.current
    val webView = remember {
        WebView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // JavaScript and DOM storage are needed because usersProps lives in sessionStorage.
            // LOAD_NO_CACHE together with the Cache-Control header below makes every load go to
            // the network.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE

            // Enable scrolling
            isVerticalScrollBarEnabled = true
            overScrollMode = WebView.OVER_SCROLL_IF_CONTENT_SCROLLS
            isNestedScrollingEnabled = true

            // Handle touch events properly for nested scrolling
            setOnTouchListener { view, event ->
                when (event?.actionMasked) {
                    // While a finger is down or moving, the parent is asked not to intercept, so
                    // surrounding layouts do not take drags away from the page. UP and CANCEL
                    // release this.
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        // Prevent parent from intercepting touch events when WebView is handling them
                        view.parent?.requestDisallowInterceptTouchEvent(true)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // Allow parent to intercept when done
                        view.parent?.requestDisallowInterceptTouchEvent(false)
                    }
                }
                false // Let WebView handle the event
            }

            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                    // A request with no URL falls through to default loading.
                    val linkUrl = request?.url ?: return false
                    val url = linkUrl.toString()
                    // Only URLs containing one of the three keys are handled by the app. Returning
                    // true stops the WebView from navigating, while every other URL loads in
                    // place.
                    if (url.contains(KidneyDosingViewModel.drugMonographKey) ||
                        url.contains(KidneyDosingViewModel.externalLinkKey) ||
                        url.contains(KidneyDosingViewModel.calcDocumentKey)
                    ) {
                        onWebViewLinkClick(linkUrl)
                        return true
                    }
                    return false
                }

                override fun onPageFinished(view: WebView, url: String) {
                    // Hides the loader for every finished page.
                    obtainEvent(KidneyDosingScreenEvent.HideLoader)
                }

                override fun onPageStarted(
                    view: WebView,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    if (usersProps != null) {
                        // The value is inserted as a JavaScript expression, not a quoted string,
                        // so it must already be valid JS. The JSON-encoded result that
                        // evaluateJavascript returns on dispose has that form.
                        view.evaluateJavascript("sessionStorage.setItem('usersProps', $usersProps)", null)
                    }
                    super.onPageStarted(view, url, favicon)
                }
            }

        }
    }

    // Keyed on token only: loading starts when a non-blank token arrives and repeats when the
    // token changes, but a change to url alone does not reload. Both url and token must be
    // non-blank.
    LaunchedEffect(token) {
        if (url.isNotBlank() && token.isNotBlank()) {
            webView.loadUrl(url, buildMap {
                put("Cache-Control", "no-cache")
                if (token.isNotBlank()) put("Authorization", "Bearer $token")
            })
        }
    }

    DisposableEffect(Unit) {
        onDispose {
            // The read is asynchronous. The WebView is stopped and destroyed only inside the
            // callback, after the value has been saved, because destroying it first would lose the
            // value.
            webView.evaluateJavascript("sessionStorage.usersProps") {
                onSaveSessionData(it)
                webView.stopLoading()
                webView.destroy()
            }
        }
    }

    // factory returns the remembered instance and update is empty, so parameter changes reach the
    // WebView only through the LaunchedEffect above. The nested scroll interop connection links
    // the view's nested scrolling with Compose.
    AndroidView(
        factory = { webView },
        modifier = Modifier
            .fillMaxSize()
            .padding(top = 42.dp)
            .testTag("KidneyDosingWebView")
            .nestedScroll(rememberNestedScrollInteropConnection()),
        update = {}
    )
}

/**
 * A full-size transparent Box with a centred spinner, drawn over the WebView while showLoader is
 * set.
 */
@Composable
fun Loader() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Transparent), contentAlignment = Alignment.Center
    ) {
        CircularProgressIndicator(
            color = colorResource(R.color.colorPrimary)
        )
    }
}

@Composable
fun ExternalLinkDialog(obtainEvent: (KidneyDosingScreenEvent) -> Unit) {
    // Confirm sends ExternalLinkEvent(true) and cancel sends ExternalLinkEvent(false). The browser
    // is opened only after the view model sets externalUrlVisible.
    LexiBasicDialog(
        title = stringResource(R.string.external_link),
        message = stringResource(R.string.external_link_open),
        testTag = "ExternalLinkDialog",
        onConfirm = {
            obtainEvent(KidneyDosingScreenEvent.ExternalLinkEvent(true))
        },
        onCancel = {
            obtainEvent(KidneyDosingScreenEvent.ExternalLinkEvent(false))
        }
    )
}
