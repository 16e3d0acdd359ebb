/*
 * Holds a product list response: account fields, the auto-renewal flag, datasets, modules and
 * optional applications.
 */
package com.torretro.android.core.utils

data class ProdListResponse(
    val email: String?,
    val name: String?,
    val login: String?,
    val autoRenewal: Boolean,
    val datasets: List<Dataset>,
    val modules: List<Module>,
    val applications: List<Application>?
)
