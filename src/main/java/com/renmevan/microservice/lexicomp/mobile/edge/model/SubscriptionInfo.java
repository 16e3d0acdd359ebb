/*
 * Holds one subscription of a user with its expiry time in epoch milliseconds, and derives from it
 * whether the subscription has lapsed.
 */
package com.renmevan.microservice.lexicomp.mobile.edge.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class SubscriptionInfo {

	
	// subscription id
	private String sub;
	// product id of the subscription
	private String productId;
	// expire date for subscription
	private long expireDateMs;
	// pre-authorization code
	private String preAuthCode;
	
	public String getSub() {
		return sub;
	}

	public void setSub(String sub) {
		this.sub = sub;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public long getExpireDateMs() {
		return expireDateMs;
	}

	public void setExpireDateMs(long expireDateMs) {
		this.expireDateMs = expireDateMs;
	}

	public String getPreAuthCode() {
		return preAuthCode;
	}

	public void setPreAuthCode(String preAuthCode) {
		this.preAuthCode = preAuthCode;
	}

	/**
	 * Compares against the clock at call time, so the result can change between calls; an unset
	 * expiry of 0 counts as expired. JsonIgnore keeps this derived flag out of JSON.
	 */
	@JsonIgnore
	public boolean isExpired(){
		return expireDateMs < System.currentTimeMillis();
	}
	@Override
	public String toString() {
		return String
				.format("{sub: %s, productId: %s, expireDateMs:%d, preAuthCode: %s}",
						sub, productId, expireDateMs, preAuthCode);
	}
}
