/*
 * Parcelable suggestion contract exposing body text, its SearchSuggestionType, a typed item, a
 * narrative flag and a language code.
 */
package com.ce.view.floatingsearchview.suggestions.model;

import android.os.Parcelable;

public interface SearchSuggestion<T> extends Parcelable{
    String getBody();
    SearchSuggestionType getSearchSuggestionType();


    T getItemInfo();

    boolean hasNewNarrative();
    String getLanguageCode();
}
