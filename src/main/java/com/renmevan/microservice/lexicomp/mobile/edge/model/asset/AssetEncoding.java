package com.renmevan.microservice.lexicomp.mobile.edge.model.asset;

import java.util.EnumSet;

/**
 * Encoding associated with individual AssetTypes. 
 * 
 * AssetType enumeration declarations must refer to encodings supported by
 * this enumeration. 
 *
 */
public enum AssetEncoding {
	/**
	 * EnumSet iterates in this declaration order, whatever order the sets below list their
	 * members.
	 */
	COMPRESSED, ENCRYPTED, BASE64, JSON; 
	/**
	 * Content assets carry every encoding.
	 */
	public static EnumSet<AssetEncoding> CONTENT_ENCODING = EnumSet.of(
			AssetEncoding.ENCRYPTED, AssetEncoding.JSON,
			AssetEncoding.COMPRESSED, AssetEncoding.BASE64);

	/**
	 * Metadata is only JSON.
	 */
	public static EnumSet<AssetEncoding> SMALLSTUFF_ENCODING = EnumSet
			.of(AssetEncoding.JSON);

	/**
	 * Default encoding: compressed and base64.
	 */
	public static EnumSet<AssetEncoding> DEFAULT_ENCODING = EnumSet.of(
			AssetEncoding.COMPRESSED, AssetEncoding.BASE64);

	// Used for contentType without specific encoding.
	public static EnumSet<AssetEncoding> NO_ENCODING = EnumSet
			.noneOf(AssetEncoding.class);
}
