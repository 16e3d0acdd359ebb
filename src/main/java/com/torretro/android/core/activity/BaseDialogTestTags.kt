package com.torretro.android.core.activity

/**
 * A singleton utils class, which contains test tags for Compose UI elements used in the BaseDialog class  used
 * only in test cases.
 */
@Suppress("ConstPropertyName")
object BaseDialogTestTags {
    /**
     * Tests find dialog nodes by these exact strings, so changing a value breaks lookups.
     */
    const val BASE_DIALOG_TITLE = "baseDialogTitle"
    const val BASE_DIALOG_MESSAGE = "baseDialogMessage"
    const val BASE_DIALOG_OK_BUTTON = "baseDialogOkButton"
}
