package com.renmevan.microservice.lexicomp.mobile.edge.model.policy;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the policy-acceptance acknowledge call: the accepted documents, when they were accepted
 * and, for in-app-purchase customers, the purchase transaction they belong to.
 */
public class PolicyAcceptanceAcknowledgeRequest {

	private List<PolicyAcceptance> policyAcceptances = new ArrayList<PolicyAcceptance>();
	// acceptance time, epoch milliseconds
	private long acceptanceDateMs;
	// purchase token of an in-app-purchase customer; absent for other users
	private String iapTransactionId;

	public void addPolicyAcceptance(PolicyAcceptance policyAcceptance) {
		policyAcceptances.add(policyAcceptance);
	}

	public long getAcceptanceDateMs() {
		return acceptanceDateMs;
	}

	public void setAcceptanceDateMs(long acceptanceDateMs) {
		this.acceptanceDateMs = acceptanceDateMs;
	}

	public String getIapTransactionId() {
		return iapTransactionId;
	}

	public void setIapTransactionId(String iapTransactionId) {
		this.iapTransactionId = iapTransactionId;
	}
}
