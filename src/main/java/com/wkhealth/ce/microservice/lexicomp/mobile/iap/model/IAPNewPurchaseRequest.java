package com.wkhealth.ce.microservice.lexicomp.mobile.iap.model;

/**
 * Body of the new-purchase call: the purchased product, the customer who bought it and the device.
 */
public class IAPNewPurchaseRequest {

	private String productId;
	private Customer customer;
	private Device device;

	public IAPNewPurchaseRequest(String productId, Customer customer, Device device) {
		this.productId = productId;
		this.customer = customer;
		this.device = device;
	}
}
