/*
 * Callback receiving an EventObject through its single method canApplyUpdate.
 */
package com.torretro.android.core.service;

import java.util.EventObject;

public interface ApplyUpdateEventListener {

	public void canApplyUpdate(EventObject eventObject);
}
