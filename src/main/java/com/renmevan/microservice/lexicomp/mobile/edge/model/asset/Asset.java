package com.renmevan.microservice.lexicomp.mobile.edge.model.asset;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.EnumSet;
import java.util.Set;

/**
 * This is a generic object for representation of assets from storage. It may be
 * content or metadata.
 * 
 * This structure standardizes the form in which the raw assets is passed
 * between various Edge components
 *
 */
public class Asset {

	// assetKey of the asset
	private AssetKey assetKey;

	// encoding
	private Set<AssetEncoding> assetEncoding;

	// Data of the asset, e.g. String or byte[]
	private Object data;

	/**
	 * A null encoding becomes an empty set, so the is* checks below never see null. A non-null set
	 * is kept as given.
	 */
	public Asset(AssetKey assetKey, Set<AssetEncoding> encoding, Object data) {
		this.assetKey = assetKey;
		this.assetEncoding = encoding != null ? encoding : EnumSet
				.noneOf(AssetEncoding.class);
		this.data = data;
	}

	/**
	 * The key and its asset type must be non-null, because the encoding comes from the type. A key
	 * built from an unknown type name has a null type.
	 */
	public Asset(AssetKey key, Object data) {
		this(key, key.getAssetType().getAssetEncoding(), data);
	}

	/**
	 * len is the String length or byte count, and -1 for any other data, including null.
	 */
	public String toString() {
		int len = -1;
		if (data instanceof String)
			len = ((String) data).length();
		if (data instanceof byte[])
			len = ((byte[]) data).length;
		return "[Asset key=" + assetKey + " encoding=" + assetEncoding
				+ " data=" + data + " len=" + len + "]";
	}

	public AssetKey getAssetKey() {
		return assetKey;
	}

	public Set<AssetEncoding> getAssetEncoding() {
		return assetEncoding;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	// Excluded from JSON serialization
	@JsonIgnore
	public boolean isCompressed() {
		return assetEncoding.contains(AssetEncoding.COMPRESSED);
	}

	@JsonIgnore
	public boolean isEncrypted() {
		return assetEncoding.contains(AssetEncoding.ENCRYPTED);
	}
	
	@JsonIgnore
	public boolean isBase64(){
		return assetEncoding.contains(AssetEncoding.BASE64);
	}
	
	@JsonIgnore
	public boolean isJson() {
		return assetEncoding.contains(AssetEncoding.JSON);
	}

}
