/*
 * Keeps process-wide state in one singleton: two lateinit references, which throw if read before
 * assignment, and a flag.
 */
package com.torretro.android.core.managers

import com.torretro.android.core.interfaces.OnCompleteListener

object IAPManagerHolder {
    lateinit var register: Register
    var isCustomerCreationStarted = false

    lateinit var onClickProductListener: OnCompleteListener<Any?>
}
