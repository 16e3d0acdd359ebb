package com.torretro.android.core.network.general.utils

/**
 * A singleton, so the counter and flag are shared by every caller in the process.
 */
object ProdListRequestHandler {

    private var prodListRequestTryCounter = 0
    /**
     * Independent of the counter; callers set and clear it themselves.
     */
    private var retryingCurrently = false

    /**
     * This method should be called when a ProdList request fails.
     *
     * The method logs the failed Prodlist request by increasing the prodListRequestTryCounter
     * by 1 and returns true or false based on whether the ProdList request should be tried again.
     *
     */
    fun shouldRetryProdListRequest(): Boolean {
        // Only the first failure after a reset returns true. Example: fail gives true, fail gives
        // false, success resets to 0, fail gives true again.
        saveRequestFailed()

        // we can try the ProdList request again, if the property (counter) 'prodListRequestTryCounter' is exactly 1
        return prodListRequestTryCounter == 1
    }

    /**
     * Calling this method tells the ProdListRequestHandler that a ProdList request was successful. This causes the property (counter)
     * 'prodListRequestTryCounter' to be reset,
     */
    fun saveRequestSucceeded() {
        prodListRequestTryCounter = 0
    }

    /**
     * Calling this method tells the ProdListRequestHandler that a ProdList request has been failed. This causes the property (counter)
     * 'prodListRequestTryCounter' to be incremented by 1.
     */
    private fun saveRequestFailed() {
        prodListRequestTryCounter++
    }


    fun isRetryingCurrently(): Boolean {
        return retryingCurrently
    }

    fun setIsRetryingCurrently(isRetryingCurrently: Boolean) {
        retryingCurrently = isRetryingCurrently
    }
}
