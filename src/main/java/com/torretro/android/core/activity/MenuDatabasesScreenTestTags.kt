package com.torretro.android.core.activity

/**
 * A singleton utils class, which contains test tags for Compose UI elements of the menu databases screen, used
 * only in test cases.
 */
@Suppress("ConstPropertyName")
object MenuDatabasesScreenTestTags {
    /**
     * The trailing hyphen marks this as a prefix to which a per-database suffix is appended.
     */
    const val DATABASES_IMAGE_NAME = "DatabasesImageName-"
    const val DATABASES_LIST = "databaseList"
}
