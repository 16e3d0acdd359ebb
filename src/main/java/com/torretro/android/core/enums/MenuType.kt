/*
 * Enumerates the kinds of menu row that a Module entry can declare.
 */
package com.torretro.android.core.enums

enum class MenuType {
    Basic_Badge,
    Basic_Link,
    Seperator,
    Basic_Switch
}
