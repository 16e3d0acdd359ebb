package com.torretro.android.core.service;

import java.util.EventObject;

/**
 * Interface used to update Indicator progress 
 * 
 */
public interface ProgressIndicatorEventListener {

	/**
	 * Update UI with Web Request progress indication 
	 * 
	 * @param event
	 */
	void onUpdateIndicator(EventObject event);
	
	/**
	 * Update UI at the end of Web Request
	 * 
	 * @param event
	 */
	void onFinishedDownloading(EventObject event);
	
}
