package com.renmevan.microservice.lexicomp.mobile.edge.model.asset;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.EnumSet;

/**
 * Types of assets handled in the Edge storage layer (not to be confused with
 * AssetKey or AssetEncoding). Each asset type declares its associated
 * encoding here.
 *
 */
public enum AssetType {

	METADATA(AssetEncoding.SMALLSTUFF_ENCODING), CONTENT(
			AssetEncoding.CONTENT_ENCODING);

	private AssetType(EnumSet<AssetEncoding> encoding) {
		this.encoding = encoding;
	}

	/**
	 * The set is shared by every asset of this type.
	 */
	private transient EnumSet<AssetEncoding> encoding;

	public @JsonIgnore EnumSet<AssetEncoding> getAssetEncoding() {
		return encoding;
	}

	/**
	 * Case-insensitive match on the constant name. Returns null for null or unknown input.
	 */
	public static AssetType getAssetType(String assetType) {
		for (AssetType at : AssetType.values()) {
			if (at.name().equalsIgnoreCase(assetType)) {
				return at;
			}
		}
		return null;
	}
}
