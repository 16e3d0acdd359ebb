/*
 * Reports an IDP request's outcome: a response code with a parsed object, or an error.
 */
package com.torretro.android.core.service.edge

import com.torretro.android.core.utils.sso.IDPResponseObject

interface IDPResponseCallback {
    fun onSuccess(responseCode: Int, idpResponseObject: IDPResponseObject)
    fun onFailure(t: Throwable)
}
