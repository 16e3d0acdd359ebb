/*
 * Data record for one subscription row; expiration may be null, and both expiry flags are stored
 * as given rather than derived from it.
 */
package com.torretro.android.core.model

import com.torretro.android.core.utils.TextValue

import java.util.Date

data class SubscriptionItem(val title: TextValue,
                            val expiration: Date?,
                            val isExpired: Boolean,
                            val showExpiredText: Boolean)
