/*
 * Identifies an asset by its type and id, joined as type/id for display and hashing; equality
 * compares the two fields.
 */
package com.renmevan.microservice.lexicomp.mobile.edge.model.asset;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class AssetKey {

	// asset type
	private AssetType assetType;
	// asset identity
	private String assetId;

	/**
	 * Called first by both public constructors, which then assign both fields.
	 */
	private AssetKey() {
	}

	public AssetKey(AssetType assetType, String assetId) {
		this();
		this.assetType = assetType;
		this.assetId = assetId;
	}

	/**
	 * The type name matches case-insensitively; an unknown name leaves the type null, giving a key
	 * such as null/abc.
	 */
	public AssetKey(String assetType, String assetId) {
		this();
		this.assetType = AssetType.getAssetType(assetType);
		this.assetId = assetId;
	}

	public AssetType getAssetType() {
		return assetType;
	}

	public String getAssetId() {
		return assetId;
	}

	public String toString() {
		return assetType + "/" + assetId;
	}

	public @JsonIgnore String getKey() {
		return assetType + "/" + assetId;
	}

	/**
	 * Keys equal field by field give equal type/id strings, so this stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AssetKey other = (AssetKey) obj;
		if (assetId == null) {
			if (other.assetId != null)
				return false;
		} else if (!assetId.equals(other.assetId))
			return false;
		if (assetType == null) {
			if (other.assetType != null)
				return false;
		} else if (!assetType.equals(other.assetType))
			return false;
		return true;
	}

}
