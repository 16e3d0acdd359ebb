package com.torretro.android.core

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import java.lang.reflect.InvocationTargetException

/** Every view binding of core/databinding inflates its own layout with the app's theme (issue 3). */
class BindingInflationTest : LexiAppTest() {
    @Test
    fun everyBindingInflatesItsLayout() {
        val names = File("src/main/java/com/torretro/android/core/databinding").list()!!
            .filter { it.endsWith("Binding.java") }.map { it.removeSuffix(".java") }.sorted()
        val inflater = LayoutInflater.from(ContextThemeWrapper(app, R.style.AppThemeV2))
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
