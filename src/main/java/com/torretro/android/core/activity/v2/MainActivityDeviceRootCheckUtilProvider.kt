/*
 * Resolves a DeviceRootCheckUtil from the Koin scope tied to the given ComponentCallbacks,
 * packaged as a function object that callers invoke whenever they need the instance.
 */
package com.torretro.android.core.activity.v2

import android.content.ComponentCallbacks
import com.torretro.android.core.utils.DeviceRootCheckUtil
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class MainActivityDeviceRootCheckUtilProvider(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters:(() -> ParametersHolder)?) : () -> DeviceRootCheckUtil {
    /**
     * Each call looks the instance up in the scope again, passing the optional qualifier and
     * parameter factory through unchanged.
     */
    override fun invoke(): DeviceRootCheckUtil = callbacks.getKoinScope().get<DeviceRootCheckUtil>(qualifier, parameters)
}
