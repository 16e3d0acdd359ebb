/*
 * Holds top-level constants: key strings, interface label strings, lowercase module codes, and
 * numeric search and timing limits.
 */
package com.torretro.android.core.utils

const val kCreateAccountType = "kCreateAccountType"
const val kProdList = "ProdList"
const val kUserFeatures = "UserFeatures"
const val kTrialAccount = "kTrialAccount"
const val kIAPAccount = "kIAPAccount"
const val kMinimalDataChunkBarrier = 300

// Interface contants
const val kSeparator = "Separator"
const val kLogin = "Login"
const val kMyAccount = "My Account"
const val kMySubscriptions = "My Subscriptions"
const val kContactUs = "Contact Us"
const val kSignout = "Sign Out"
const val kUpdate = "Update"
const val kTextSize = "Text Size"
const val kHome = "Home"
const val kHistory = "History"
const val kBookmarks = "Bookmarks"
const val kManageNotes = "Manage Notes"
const val kCalculators = "Calculators"
const val kDatabases = "Databases"
const val kDrugId = "Drug ID"
const val kInteract = "Interactions"
const val kIVCompat = "Trissel's IV Compatibility"
const val kKidneyDosing = "Kidney Dosing Tool"
const val kSettings = "Settings"
const val kPreferences = "Preferences"
const val kTheme = "Theme"
const val kWorkOffline = "Work Offline"
const val kOffline = "Offline Databases"
const val kContentPolicy = "Content Policy"
const val kPrivacyPolicy = "Privacy Policy"
const val kLicense = "Terms of Use"
const val kAppInfo = "App Info"
const val kDevelopers = "Developers"
const val kMergeAccount = "Merge Account"

/**
 * Short lowercase codes kept separate from the display labels above, so editing a label leaves the
 * codes unchanged.
 */
const val kKidneyDosingCode = "kidneydosing"
const val drugIdCode = "drugid"
const val interactCode = "interact"

// Misc
const val kMinimumSearchCharacters = 2
/**
 * 5000 ms is five seconds. This one is an Int while SEARCH_DELAY_MS is a Long, so callers needing
 * a Long must convert it.
 */
const val kUndoTimeMilliseconds = 5000
/**
 * Declared as 300L so it can be passed directly wherever a Long millisecond delay is expected.
 */
const val SEARCH_DELAY_MS = 300L // 300ms
