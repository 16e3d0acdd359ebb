package com.wkhealth.ce.microservice.lexicomp.mobile.iap.model;

/**
 * Body of the restore-purchase call: the product and store purchase token of an active
 * subscription, and the device it is restored on.
 */
public class IAPRestorePurchaseRequest {

	private String productId;
	private String purchaseToken;
	private Device device;

	public IAPRestorePurchaseRequest(String productId, String purchaseToken, Device device) {
		this.productId = productId;
		this.purchaseToken = purchaseToken;
		this.device = device;
	}
}
