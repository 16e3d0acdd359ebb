package com.torretro.android.core

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File
import java.lang.reflect.InvocationTargetException

/** Every view binding of core/databinding inflates its own layout in an activity with the app's theme. */
class BindingInflationTest : LexiAppTest() {
    @Test
    fun everyBindingInflatesItsLayout() {
        val names = File("src/main/java/com/torretro/android/core/databinding").list()!!
            .filter { it.endsWith("Binding.java") }.map { it.removeSuffix(".java") }.sorted()
            // Its layout holds DisclaimerFragment, out of the build with EulaActivity, its only user (README).
            .minus("ActivityEulaBinding")
        // An activity with the app's theme, so that <fragment> and FragmentContainerView find their host.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppThemeV2)
        val inflater = controller.create().start().get().layoutInflater
        val failures = names.mapNotNull { name ->
            val type = Class.forName("com.torretro.android.core.databinding.$name")
            try {
                val single = type.methods.firstOrNull { it.name == "inflate" && it.parameterTypes.size == 1 }
                if (single != null) single.invoke(null, inflater)
                else type.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java)
                    .invoke(null, inflater, FrameLayout(inflater.context))
                null
            } catch (e: InvocationTargetException) {
                var cause: Throwable = e.targetException
                while (cause.cause != null && cause.cause !== cause) cause = cause.cause!!
                "$name: ${e.targetException}  <- $cause"
            }
        }
        assertTrue("${names.size} bindings, failing:\n" + failures.joinToString("\n"), failures.isEmpty())
    }
}
