package com.wkhealth.ce.microservice.lexicomp.mobile.iap.model;

/**
 * The in-app-purchase account the edge service returns (asset "iap-info") after a new purchase, a
 * restore or an info request: who bought it, where, until when, and the store transaction.
 */
public class IAPInfo {

	// purchase transaction (store purchase token)
	private String transactionId;
	private String email;
	// country code of the customer
	private String country;
	// subscription expiry, epoch milliseconds
	private long expireDateMs;

	public String getTransactionId() {
		return transactionId;
	}

	public String getEmail() {
		return email;
	}

	public String getCountry() {
		return country;
	}

	public long getExpireDateMs() {
		return expireDateMs;
	}
}
