/*
 * Contract for refreshing account data, offered both as a suspend call returning a
 * RegistrationResult and as a callback-based call.
 */
package com.torretro.android.core.domain.usecase

import com.torretro.android.core.model.RegistrationResult
import java.util.function.Consumer

interface RefreshAccountDataUseCase {
    suspend operator fun invoke(
        onComplete: Consumer<Boolean>
    ): RegistrationResult?

    operator fun invoke(
        onComplete: Consumer<Boolean>,
        onResult: (RegistrationResult?) -> Unit = {}
    )
}
