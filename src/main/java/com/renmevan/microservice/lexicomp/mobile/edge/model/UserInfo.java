/*
 * Holds a user's profile fields and subscriptions, and filters those subscriptions down to the
 * ones not yet expired.
 */
package com.renmevan.microservice.lexicomp.mobile.edge.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	
	// name
	private String name;
	// email address of user
	private String email;
	// country
	private String country;
	// customer id
	private String customerId;
	// all the subscriptions for this user
	private List<SubscriptionInfo> subscriptionInfos;
	// auto renewal 
	private boolean autoRenewal;
		
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getCustomerId() {
		return customerId;
	}
	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	/**
	 * Returns the live list, or null when no subscription has been added.
	 */
	public List<SubscriptionInfo> getSubscriptionInfos() {
		return subscriptionInfos;
	}
	
	/**
	 * Creates the list on first use, so a user with no subscriptions keeps a null list.
	 */
	public void addSubscriptionInfo(SubscriptionInfo info) {
		if(subscriptionInfos == null){
			subscriptionInfos = new ArrayList<>();
		}
		this.subscriptionInfos.add(info);
	}
	
	public boolean isAutoRenewal() {
		return autoRenewal;
	}
	
	public void setAutoRenewal(boolean autoRenewal) {
		this.autoRenewal = autoRenewal;
	}

	/**
	 * Builds a new list on each call using isExpired as of now, so it is never null and is empty
	 * when there are no subscriptions; an expiry of 1000 is kept while the clock reads 1000 and
	 * dropped from 1001 on.
	 */
	@JsonIgnore
	public List<SubscriptionInfo> getActiveSubscriptionInfos(){
		if(subscriptionInfos != null){
			List<SubscriptionInfo> subscriptions = new ArrayList<>();
			for(SubscriptionInfo subscriptionInfo : subscriptionInfos){
				if(!subscriptionInfo.isExpired()){
					subscriptions.add(subscriptionInfo);
				}
			}
			return subscriptions;
		}
		return new ArrayList<>();
	}
	/**
	 * Leaves out name, email and auto-renewal.
	 */
	@Override
	public String toString() {
		return String.format(
				"{ customerId: %s, country:%s, subscriptionInfos: %s }",
				customerId, country, subscriptionInfos);
	}
	
	
	

}
