/*
 * Tracks an estimate of server time. startTimer seeds it and a Timer adds delayInMilliSeconds on
 * each tick. getServerTime reads it, falling back to the device clock while it is unset. One fair
 * lock guards both the value and the current timer.
 */
package com.torretro.android.core.managers

import android.content.Context
import com.torretro.android.core.utils.SingletonHolder
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.locks.ReentrantLock

class ServerTimeManager(context: Context) {
    companion object:SingletonHolder<ServerTimeManager, Context>(::ServerTimeManager) {
        internal val TAG = ServerTimeManager::class.java.name
        internal var delayInMilliSeconds : Long = 1
    }

    private var timer: Timer? = null
    private val lock: ReentrantLock = ReentrantLock(true)
    private var serverTime: Long = 0
    private val contextWeakReference: WeakReference<Context> = WeakReference(context)

    @Synchronized
    fun startTimer(serverReceivedTime: Long) {
        lock.lock()
        if(timer != null && timer != null) timer!!.cancel()
        timer = Timer()
        serverTime = serverReceivedTime
        val currentTimer = timer
        lock.unlock()

        // Advance the cached server time on every tick
        timer!!.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                lock.lock()
                // A tick from a replaced timer leaves the value alone. For example, after
                // startTimer(1000) and five 1 ms ticks, the value is 1005.
                if (timer === currentTimer) serverTime += delayInMilliSeconds
                lock.unlock()
            }
        }, 0L, delayInMilliSeconds)
    }

    fun getServerTime(): Long {
        val currentTimeStamp = System.currentTimeMillis()
        val sTime: Long

        lock.lock()
        // Zero means no server time has been set, so the device clock is returned instead.
        sTime = if(serverTime != 0L) {
            serverTime
        } else {
            currentTimeStamp
        }
        lock.unlock()

        return sTime
    }
}
