package com.torretro.android.core.model;

import android.database.MatrixCursor;

/**
 * An empty cursor a search loader hands back instead of results when the search failed; type tells
 * why (1: too many results). Receivers check for it before reading rows.
 */
public class ErrorCursor extends MatrixCursor {

    private final int type;

    public ErrorCursor(int type) {
        super(new String[0]);
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
