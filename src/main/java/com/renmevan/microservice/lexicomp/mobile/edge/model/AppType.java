/*
 * Maps client app type names to constants, each flagging whether the platform is Android; every
 * constant not flagged Android counts as iOS.
 */
package com.renmevan.microservice.lexicomp.mobile.edge.model;

import org.apache.commons.lang3.StringUtils;

public enum AppType {
	
	LOCAL_IPHONE(false),
	LOCAL_IPAD(false),
	LOCAL_IPOD(false),
	LOCAL_ANDROID_PHONE(true),
	LOCAL_ANDROID_TABLET(true);
	
	
	private boolean android;
	
	
	public boolean isAndroid(){
		
		return this.android;
				
	}
	
	public boolean isiOS(){
		return !android;
	}

	private AppType(boolean android){
		this.android = android;
		
	}

	/**
	 * Matches names case-insensitively, so "local_iphone" yields LOCAL_IPHONE; null, empty or
	 * unknown input yields null.
	 */
	public static AppType getAppType(String appType){
		if(StringUtils.isEmpty(appType)){
			return null;
		}
		for(AppType type:AppType.values()){
			if(type.name().equalsIgnoreCase(appType)){
				return type;
			}
		}
		return null;
	}

}
