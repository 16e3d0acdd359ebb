/*
 * Enumerates the five kinds a SearchSuggestion can report through getSearchSuggestionType.
 */
package com.ce.view.floatingsearchview.suggestions.model;

public enum SearchSuggestionType {
    Bookmark,
    History,
    MostViewed,
    SearchResult,
    Suggestion
}
