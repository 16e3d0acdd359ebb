package com.torretro.android.core.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.torretro.android.core.PlatformTestBase
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.StartupActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (left out of the default test run): the host's part and no more. It starts the
 * stand-in server, points the app's settings at it (LexiAppTest), does what the device's start-up would (WorkManager,
 * the UpdateService binding: PlatformTestBase), launches the launcher intent as a device would,
 * follows the screens the app opens, and prints each screen with its visible texts and a PNG of it. Given
 * -Dstart.email and -Dstart.password it signs in on the login screen as a user would and goes on to home.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : PlatformTestBase() {

    @Test
    fun start() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = Robolectric.buildActivity(StartupActivity::class.java, launcher).setup().get()
        screen = follow(screen, 500) ?: screen
        show(screen)
        val email = System.getProperty("start.email") ?: return
        val password = System.getProperty("start.password") ?: ""
        type(screen, R.id.etloginEmail, email)
        click(screen, R.id.btnSignIn)
        waitFor { screen.findViewById<View>(R.id.password_layout)?.isShown == true || screen.isFinishing }
        type(screen, R.id.etloginPassword, password)
        click(screen, R.id.btnSignIn)
        var next: Activity? = null
        waitFor { next = follow(screen, 100); next != null }
        next?.let { screen = follow(it, 1000) ?: it; show(screen) } ?: show(screen)
    }

    /** The activity the given one started next, created and shown as the system would; null if none. */
    private fun follow(from: Activity, settleMillis: Long): Activity? {
        idle(settleMillis)
        val intent = nextStarted(from) ?: return null
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val next = Robolectric.buildActivity(type, intent).setup().get()
        idle(settleMillis)
        return next
    }

    private fun type(activity: Activity, id: Int, text: String) {
        activity.findViewById<TextView>(id)?.setText(text)
        idle()
    }

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id)?.performClick()
        idle()
    }

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle(50)
            Thread.sleep(50)
        }
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        val texts = mutableListOf<String>()
        collectTexts(root, texts)
        println("Screen: ${activity.javaClass.name}")
        texts.forEach { println("  text: $it") }
        val width = root.width.takeIf { it > 0 } ?: 480
        val height = root.height.takeIf { it > 0 } ?: 800
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/start/${activity.javaClass.simpleName}.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.absolutePath}")
    }

    /** A Compose screen's texts, from its semantics tree. */
    private fun collectTexts(node: SemanticsNode, out: MutableList<String>) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.isNotBlank()) out.add(it.text) }
        node.children.forEach { collectTexts(it, out) }
    }

    private fun collectTexts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is RootForTest) collectTexts(view.semanticsOwner.unmergedRootSemanticsNode, out)
        if (view is ViewGroup) for (i in 0 until view.childCount) collectTexts(view.getChildAt(i), out)
    }
}
