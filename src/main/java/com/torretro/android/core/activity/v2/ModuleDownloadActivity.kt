package com.torretro.android.core.activity.v2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.torretro.android.core.R
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.ModuleDownloadWorker

/**
 * Full-screen host of DownloadScreen for the first-run module download started from MainActivity.
 * DownloadScreen drives the download itself (ModuleDownloadWorker, then DownloadWorker) and
 * finishes this activity when the worker completes or the user presses Finish.
 */
class ModuleDownloadActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // orEmpty turns a missing extra into an empty list, so an intent built without start()
        // still yields a non-null list for DownloadScreen.
        val modules = intent.getStringArrayListExtra(EXTRA_MODULES).orEmpty()
        setContent {
            DownloadScreen(modules)
        }
    }

    companion object {
        /**
         * This one key is used both to write the list in start() and to read it back in onCreate,
         * so the two must stay identical.
         */
        private const val EXTRA_MODULES = "EXTRA_MODULES"

        /**
         * @param modules module keys as DownloadWorker reads them (e.g. "calc", "trissels").
         */
        fun start(context: Context, modules: List<String>) {
            // The list is copied into an ArrayList because putStringArrayListExtra accepts only
            // that type.
            val intent = Intent(context, ModuleDownloadActivity::class.java)
                .putStringArrayListExtra(EXTRA_MODULES, ArrayList(modules))
            context.startActivity(intent)
        }
    }
}

/**
 * The module list goes unchanged to the worker monitor, and the Finish button appears only once
 * that monitor call has returned.
 */
@Composable
fun DownloadScreen(modules: List<String>) {
    val context = LocalContext.current
    // The flag is held with remember, not rememberSaveable, so it survives recomposition but
    // resets to false if the activity is recreated.
    val shouldShowFinishButton = remember { mutableStateOf(false) }

    // The Unit key runs this block once when the screen enters composition; it is cancelled if the
    // screen leaves. The flag is set only after monitorDownloadWorker returns, because both steps
    // run in sequence in the same coroutine.
    LaunchedEffect(Unit) {
        // Closes the screen once the download worker reports completion
        ModuleDownloadWorker().monitorDownloadWorker(modules, LexiApplication.getApplication().applicationContext) {
            (context as? ModuleDownloadActivity)?.finish()
        }
        shouldShowFinishButton.value = true
    }
    Box(
        modifier = Modifier
                .fillMaxSize()
                .background(colorResource(R.color.drawer_background_color)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Downloading modules, please wait...",
                color = colorResource(R.color.black_text),
                fontSize = 20.sp
            )
            Spacer(modifier = Modifier.height(16.dp))
            CircularProgressIndicator(
                color = colorResource(R.color.colorPrimary)
            )

            // Reading the state value here makes this block recompose when the flag turns true.
            if (shouldShowFinishButton.value) {
                Spacer(modifier = Modifier.height(16.dp))
                // Of the two ways this screen closes, only this button writes the downloaded flag
                // to preferences; the completion callback above just finishes the activity.
                Button(
                    onClick = {
                        SharedPreferencesManager.getInstance(context).setModulesDownloaded(context, true)
                        (context as ModuleDownloadActivity).finish()
                    },
                    colors = ButtonColors(
                        containerColor = colorResource(R.color.colorPrimary),
                        contentColor = Color.White,
                        disabledContainerColor = Color.Gray,
                        disabledContentColor = Color.Gray
                    )
                ) {
                    Text(
                        text = "Finish",
                        fontSize = 18.sp
                    )
                }
            }
        }
    }
}
