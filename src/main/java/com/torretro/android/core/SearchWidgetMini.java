/*
 * Same behaviour as SearchWidget but with the compact widget_layout_mini layout: each update binds
 * the search box of every listed widget to a tap that opens SearchResultsActivity with
 * MainActivity beneath it. Views and the PendingIntent are rebuilt per widget id, then handed to
 * AppWidgetManager. The deleted, disabled and enabled hooks add nothing beyond the
 * AppWidgetProvider defaults.
 */
package com.torretro.android.core;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.TaskStackBuilder;

import com.torretro.android.core.activity.v2.MainActivity;
import com.torretro.android.core.couchbase.search.SearchResultsActivity;

public class SearchWidgetMini extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Each widget id is handled on its own; an empty array updates nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];

            // Get the layout for the widget and attach an on-click
            // listener.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout_mini);

            // The synthesized back stack places MainActivity under the search screen, so back
            // navigation lands in the main activity.
            TaskStackBuilder builder = TaskStackBuilder.create(context);

            Intent intent = new Intent(context, MainActivity.class);
            builder.addNextIntent(intent);

            intent = new Intent(context, SearchResultsActivity.class);
            Bundle extras = new Bundle();
            // SearchResultsActivity reads this flag to open with the search view already showing.
            extras.putBoolean(SearchResultsActivity.kOpenSearchInitially, true);
            intent.putExtras(extras);

            builder.addNextIntent(intent);

            // Using the widget id as request code gives every widget its own PendingIntent;
            // FLAG_CANCEL_CURRENT discards a prior one so the fresh intents apply, and
            // FLAG_IMMUTABLE stops receivers altering it.
            PendingIntent pendingIntent = builder.getPendingIntent(widgetId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE, extras);

            views.setOnClickPendingIntent(R.id.widgetSearchBox, pendingIntent);

            // Applies the views to this widget; skipping it leaves the tap unbound.
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }
}
