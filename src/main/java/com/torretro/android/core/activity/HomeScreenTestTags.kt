package com.torretro.android.core.activity

/**
 * A singleton utils class, which contains test tags for Compose UI elements used in the HomeActivity class  used
 * only in test cases.
 */
@Suppress("ConstPropertyName")
object HomeScreenTestTags {
    const val DOWNLOAD_OFFLINE_CONTENT_BUTTON = "downloadOfflineContentButton"
    const val DOWNLOAD_OFFLINE_CONTENT_TITLE = "downloadOfflineContentTitle"
    const val DOWNLOAD_OFFLINE_CONTENT_CLOSE_ICON = "downloadOfflineContentCloseIcon"
    const val DOWNLOAD_REQUIRED_MESSAGE = "downloadRequiredMessage"
    const val NETWORK_REQUIRED_MESSAGE = "networkRequiredMessage"

    const val LEXI_LOGO_NEW = "lexiLogoNew"
    const val SEARCH_BOX = "searchView"
    /**
     * Its value is the SEARCH_BOX value with "_text" appended, so change the two together.
     */
    const val SEARCH_TEXT = "searchView_text"

    const val HISTORY_LINK = "historyLink"
    const val BOOKMARKS_LINK = "bookmarksLink"

    //Below constants should have the same values as the Modules names
    const val DRUG_ID_BUTTON = "Drug ID"
    const val INTERACTIONS_BUTTON = "Interactions"
    const val CALCULATORS_BUTTON = "Calculators"
    /**
     * The apostrophe and spaces are required because the value must match the module name exactly.
     */
    const val TRISSELS_BUTTON = "Trissel's IV Compatibility"
    const val KIDNEY_DOSING_BUTTON = "Kidney Dosing Tool"

    /**
     * This is a view tag, not a module name, so it does not follow the module-name rule above.
     */
    const val KIDNEY_DOSING_VIEW = "KidneyDosingWebView"

    const val QNF_LOGO_NEW = "lexiLogoQnf"}
