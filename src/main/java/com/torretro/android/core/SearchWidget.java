/*
 * Home-screen widget provider that, on each update, binds the widget's search box so a tap opens
 * SearchResultsActivity on top of MainActivity. Each widget id in the update gets its own
 * RemoteViews and PendingIntent, built and pushed in turn. The deleted, disabled and enabled hooks
 * only defer to the AppWidgetProvider defaults.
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

public class SearchWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // One pass per widget instance; an empty id array leaves every widget untouched.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int widgetId = appWidgetIds[i];

            // Get the layout for the widget and attach an on-click
            // listener.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_layout);

            // Stacking MainActivity below the search screen means back from search returns to the
            // main activity rather than leaving the app.
            TaskStackBuilder builder = TaskStackBuilder.create(context);

            Intent intent = new Intent(context, MainActivity.class);
            builder.addNextIntent(intent);

            intent = new Intent(context, SearchResultsActivity.class);
            Bundle extras = new Bundle();
            // SearchResultsActivity reads this flag to open with the search view already showing.
            extras.putBoolean(SearchResultsActivity.kOpenSearchInitially, true);
            intent.putExtras(extras);

            builder.addNextIntent(intent);

            // The widget id as request code keeps a distinct PendingIntent per widget, and
            // FLAG_CANCEL_CURRENT replaces any earlier one so the new intents take effect.
            PendingIntent pendingIntent = builder.getPendingIntent(widgetId, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE, extras);
            views.setOnClickPendingIntent(R.id.widgetSearchBox, pendingIntent);

            // Without this push the built views and click handler never reach the widget.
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
