package com.wkhealth.ce.microservice.lexicomp.mobile.iap.model;

/**
 * The device an in-app purchase is made or restored on: its id, app type name (for example
 * LOCAL_ANDROID_PHONE) and model.
 */
public class Device {

	private String deviceId;
	private String type;
	private String model;

	public Device(String deviceId, String type, String model) {
		this.deviceId = deviceId;
		this.type = type;
		this.model = model;
	}

	public String getDeviceId() {
		return deviceId;
	}
}
