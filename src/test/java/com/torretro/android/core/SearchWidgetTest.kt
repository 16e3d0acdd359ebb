package com.torretro.android.core

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Both home-screen widgets inflate their layouts and a tap opens the search screen with search showing. */
class SearchWidgetTest : PlatformTestBase() {
    @Test
    fun tapOnEitherWidgetOpensSearch() {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        for ((provider, layout) in listOf(SearchWidget::class.java to R.layout.widget_layout,
                SearchWidgetMini::class.java to R.layout.widget_layout_mini)) {
            val id = widgets.createWidget(provider, layout)
            widgets.getViewFor(id).findViewById<View>(R.id.widgetSearchBox).performClick()
            idle()
            val started = generateSequence { shadowOf(app).nextStartedActivity }.toList().reversed()
            assertEquals(provider.simpleName, listOf(MainActivity::class.java.name, SearchResultsActivity::class.java.name),
                started.map { it.component?.className })
            val search: Intent = started.last()
            // The flag SearchResultsFragment reads to open on the search history instead of searching.
            assertTrue(search.getBooleanExtra(SearchResultsActivity.kOpenSearchInitially, false))
        }
    }
}
