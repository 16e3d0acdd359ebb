/*
 * Checked exception that FilteredTableDataSource.getIndexItemsCursor(String) declares, with an
 * optional detail message.
 */
package com.torretro.android.core;

public class SearchResultsToBigException extends Exception {
    private static final long serialVersionUID = 1L;

    public SearchResultsToBigException() {
	super();
    }

    public SearchResultsToBigException(String detailMessage) {
	super(detailMessage);
    }
}
