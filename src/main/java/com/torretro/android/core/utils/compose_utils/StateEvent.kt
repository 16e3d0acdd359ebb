package com.torretro.android.core.utils.compose_utils

/**
 * A state event that can be triggered and later marked as consumed by its receiver.
 */
sealed interface StateEvent {

    /**
     * Signifies the event was just fired and has not yet been received
     */
    object Triggered : StateEvent {
        /**
         * Lowercase names appear wherever the event is logged or turned into a string.
         */
        override fun toString(): String = "triggered"
    }

    /**
     * Signifies the event has been received and that no further action needs to be taken
     */
    object Consumed : StateEvent {
        override fun toString(): String = "consumed"
    }
}

/**
 * Shorthands for the two states, e.g. `copy(openAutoUpdateInfo = triggered)`.
 */
val triggered: StateEvent = StateEvent.Triggered

val consumed: StateEvent = StateEvent.Consumed
