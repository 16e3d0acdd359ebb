/*
 * Lists the client app kinds, flagging each as Android or not, and can return a cached set of
 * their constant names.
 */
package com.torretro.android.core.model;

import java.util.HashSet;
import java.util.Set;

/**
 * Enumeration of the different client app types
 * 
 */
public enum AppType {
	LOCAL_IPHONE(false), LOCAL_IPAD(false), LOCAL_IPOD(false), LOCAL_ANDROID_PHONE(true), LOCAL_ANDROID_TABLET(true);

	private boolean android;
	static Set appTypeSetNames = new HashSet();

	AppType(boolean isAndroid) {
		this.android = isAndroid;
	}

	/**
	 * Fills the static set only while it is empty, normally on the first call. Every call returns
	 * that same set instance, not a copy.
	 */
	public static Set allTypesNames() {
		if (appTypeSetNames.isEmpty()) {
			for (AppType appType : values()) {
				appTypeSetNames.add(appType.name());
			}
		}
		return appTypeSetNames;
	}

	public boolean isAndroid() {
		return android;
	}

}
