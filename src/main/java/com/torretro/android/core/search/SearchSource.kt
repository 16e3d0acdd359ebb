/*
 * Fourteen search sources whose constant names keep their lowercase, underscore spelling.
 */
package com.torretro.android.core.search

enum class SearchSource {
    search_result,
    outline_link,
    see_link,
    history,
    bookmark,
    related_topic,
    related_calculator,
    toggle,
    back_button,
    related_link,
    icg,
    voice,
    auto_complete,
    user_input
}
