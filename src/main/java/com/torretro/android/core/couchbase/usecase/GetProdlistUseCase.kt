package com.torretro.android.core.couchbase.usecase

/**
 * Fetches the account's product list from the edge service and stores the databases it grants,
 * then reports the outcome to onComplete when one is given.
 */
interface GetProdlistUseCase {
    operator fun invoke(onComplete: ((Boolean) -> Unit)?)

    /**
     * The same for the product list of the given entitlement.
     */
    fun invokeWithEntitlement(entitlement: String, onComplete: ((Boolean) -> Unit)?)
}
