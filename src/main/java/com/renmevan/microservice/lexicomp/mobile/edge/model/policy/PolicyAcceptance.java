package com.renmevan.microservice.lexicomp.mobile.edge.model.policy;

/**
 * The user's acceptance of one policy document (for example MOBILE_PP or MOBILE_EULA) at one
 * version.
 */
public class PolicyAcceptance {

	// id of the accepted document
	private String documentId;
	// version of the document that was accepted
	private String version;

	public String getDocumentId() {
		return documentId;
	}

	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
