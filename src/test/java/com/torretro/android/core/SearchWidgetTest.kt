package com.torretro.android.core

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Job 62: both home-screen widgets inflate their layouts and a tap opens the search screen with search showing. */
class SearchWidgetTest : PlatformTestBase() {
    @Test
    fun tapOnEitherWidgetOpensSearch() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        for ((provider, layout) in listOf(SearchWidget::class.java to R.layout.widget_layout,
                SearchWidgetMini::class.java to R.layout.widget_layout_mini)) {
            val id = widgets.createWidget(provider, layout)
            widgets.getViewFor(id).findViewById<View>(R.id.widgetSearchBox).performClick()
            idle()
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList()
            assertEquals(provider.simpleName, listOf(MainActivity::class.java.name, SearchResultsActivity::class.java.name),
                started.map { it.component?.className })
            val search: Intent = started.last()
            assertTrue(search.getBooleanExtra(SearchResultsActivity.kOpenSearchInitially, false))
            if (provider == SearchWidget::class.java) {
                // The search screen takes the extra: it opens on the search history instead of searching.
                val activity = Robolectric.buildActivity(SearchResultsActivity::class.java, search).setup().get()
                idle(200)
                assertFalse(activity.intent.hasExtra(SearchResultsActivity.kOpenSearchInitially))
            }
        }
    }
}
