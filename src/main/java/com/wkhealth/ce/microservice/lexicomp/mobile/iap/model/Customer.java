package com.wkhealth.ce.microservice.lexicomp.mobile.iap.model;

/**
 * The buyer of a new in-app purchase as registered with the edge service: the store purchase
 * token, name, email, country code and the chosen specialty and discipline codes.
 */
public class Customer {

	private String purchaseToken;
	private String firstName;
	private String lastName;
	private String email;
	private String country;
	private String specialty;
	private String discipline;

	public Customer(String purchaseToken, String firstName, String lastName, String email,
			String country, String specialty, String discipline) {
		this.purchaseToken = purchaseToken;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.country = country;
		this.specialty = specialty;
		this.discipline = discipline;
	}
}
