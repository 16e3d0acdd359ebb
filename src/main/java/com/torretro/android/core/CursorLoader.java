package com.torretro.android.core;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.AsyncTaskLoader;

import com.torretro.android.core.model.ErrorCursor;

import java.util.Locale;

/**
 * Loads, off the main thread, the rows of a filtered index that match a filter. When the index
 * refuses the filter because it matches too many rows, the result is an ErrorCursor of type
 * TOO_MANY_RESULTS instead.
 */
public class CursorLoader extends AsyncTaskLoader<Cursor> {

    /**
     * ErrorCursor type for a filter that matched more rows than the index returns.
     */
    private static final int TOO_MANY_RESULTS = 1;

    private final String mFilter;
    private final FilteredTableDataSource mDataSource;
    private Cursor mCursor;

    public CursorLoader(Context context, String filter, FilteredTableDataSource dataSource) {
        super(context);
        mFilter = filter;
        mDataSource = dataSource;
    }

    @Override
    public Cursor loadInBackground() {
        if (mDataSource == null) {
            return null;
        }
        try {
            Cursor cursor = mDataSource.getIndexItemsCursor(mFilter == null ? "" : mFilter);
            if (cursor != null) {
                // Runs the query here, on the loader's thread, rather than on first use.
                cursor.getCount();
            }
            return cursor;
        } catch (SearchResultsToBigException e) {
            return new ErrorCursor(TOO_MANY_RESULTS);
        }
    }

    /**
     * The position of the first row whose name starts with the filter, ignoring case, or 0 when
     * no row does (or there is no filter or cursor). The cursor's position is left unchanged.
     */
    public int getFirstBeginsWithPosition(Cursor cursor) {
        if (cursor == null || cursor.isClosed() || mFilter == null || mFilter.isEmpty()
                || cursor instanceof ErrorCursor) {
            return 0;
        }
        String prefix = mFilter.toLowerCase(Locale.getDefault());
        int nameColumn = mDataSource.getNameColumnIndex();
        int savedPosition = cursor.getPosition();
        try {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(nameColumn);
                    if (name != null && name.toLowerCase(Locale.getDefault()).startsWith(prefix)) {
                        return cursor.getPosition();
                    }
                } while (cursor.moveToNext());
            }
            return 0;
        } finally {
            cursor.moveToPosition(savedPosition);
        }
    }

    @Override
    public void deliverResult(Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
