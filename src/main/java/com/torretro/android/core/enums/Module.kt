/*
 * Lists the app's modules and menu entries. Each has a display label, an optional drawable
 * resource for its icon, a menu row kind and a priority number. A companion map keyed by label
 * lets callers find an icon from the label alone, so labels also serve as lookup keys.
 */
package com.torretro.android.core.enums

import com.torretro.android.core.R

enum class Module(
    val displayName: String,
    val iconDrawable: Int?,
    val menuType: MenuType,
    val priority: Int
) {
    /**
     * Priorities do not follow declaration order and are not unique: 10, 13 and 19 are each shared
     * by two entries, and 18 by six.
     */
    Databases("Databases", R.drawable.ic_content_set_icon, MenuType.Basic_Badge, 1),
    DrugId("Drug ID", R.drawable.ic_drug_id_icon_light, MenuType.Basic_Badge, 4),
    Calculator("Calculators", R.drawable.ic_calculators_icon, MenuType.Basic_Badge, 5),
    Interact("Interactions", R.drawable.ic_interactions_icon, MenuType.Basic_Badge, 2),
    IVCompat("Trissel's IV Compatibility", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 3),
    KidneyDosing("Kidney Dosing Tool", R.drawable.home_kidney_dosage, MenuType.Basic_Badge, 6),
    Home("Home", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 0),


    AppInfo("App Info", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 9),
    Update("Update", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 10),
    Preferences("Preferences", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 10),
    /**
     * The only entry without an icon, so iconFromDisplayName("Sign Out") throws.
     */
    Signout("Sign Out", null, MenuType.Basic_Badge, 11),
    ContactUs("Contact Us", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 12),
    License("Terms of Use", R.drawable.ic_trissels_icon, MenuType.Basic_Link, 13),
    PrivacyPolicy("Privacy Policy", R.drawable.ic_trissels_icon, MenuType.Basic_Link, 13),
    ContentPolicy("Content Policy", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 14),
    MySubscriptions("My Subscriptions", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 15),
    TextSize("Text Size", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 17),
    Settings("Settings", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 18),
    Theme("Theme", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 19),

    Developers("Developers", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 18),
    UserFeatures("UserFeatures", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 18),
    ProdList("ProdList", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 18),
    ManageNotes("Manage Notes", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 18),
    UpdateHistory("Update History", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 18),

    History("History", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 8),
    Bookmarks("Bookmarks", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 7),

    /**
     * The only entry using Seperator; WorkOffline is the only Basic_Switch entry.
     */
    Separator("Separator", R.drawable.ic_trissels_icon, MenuType.Seperator, 19),

    MergeAccount("Merge Account", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 20),
    MyAccount("My Account", R.drawable.ic_trissels_icon, MenuType.Basic_Badge, 21),

    OfflineScreen("Offline Databases", R.drawable.ic_content_set_icon, MenuType.Basic_Badge, 22),

    WorkOffline("Work Offline", R.drawable.ic_content_set_icon, MenuType.Basic_Switch, 23);

    fun menuType(): MenuType {
        return menuType
    }

    companion object {
        /**
         * Built once from all entries. Every label is distinct, so no entry overwrites another.
         */
        private val map: Map<String, Module> = values().associateBy { it.displayName }
        fun iconFromDisplayName(displayName: String): Int {
            // Matches the label exactly and case-sensitively. An unknown label or a null icon
            // throws NullPointerException through !!; for example, "Drug ID" returns
            // ic_drug_id_icon_light, while "drug id" throws.
            return map[displayName]?.iconDrawable!!
        }
    }
}
