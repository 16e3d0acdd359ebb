/*
 * Holds shared string constants: request header names, JSON and request keys, asset ids, feature
 * codes and Java type names.
 */
package com.renmevan.microservice.lexicomp.mobile.edge.model;

public class MobileEdgeConstants {

	public static final String AUTHORIZATION = "Authorization";

	public static final String SERVICE_ERROR = "ServiceError";

	public static final String VERSION = "version";

	public static final String ACCEPTANCE_DATE_MS = "acceptance-date-ms";

	public static final String POLICY_ACCEPTANCES = "policy-acceptances";

	public static final String DOCUMENT_ID = "document-id";

	public static final String MONOGRAPH_ID = "monographId";
	
	/**
	 * Sample values for the Authorization and X-App-Version headers.
	 */
	public static final String AUTHORIZATION_TOKEN_EXAMPLE = "Bearer ANb5fe264a-5dc8-42d2-a717-7fcf69eeb6e3";
	
	public static final String APP_VERSION_EXAMPLE = "5.5.0";
	
	/**
	 * The X-App-Type header carries an AppType constant name; these header names also appear as
	 * element names in MobileAppStatusValidationError.
	 */
	public static final String X_APP_TYPE = "X-App-Type";
	
	public static final String X_APP_VERSION = "X-App-Version";
	
	public static final String IAP_SHARED_DEVICE_ID = "1EC8F4C7-F6E0-40A3-83EC-E4D2519EBF64";
	
	/**
	 * Asset id strings; paired with an AssetType in an AssetKey they form keys such as
	 * METADATA/user-info.
	 */
	public static final String ASSET_ID_USER_INFO = "user-info";
	
	public static final String ASSET_ID_USER_FEATURES = "user-features";
	
	public static final String ASSET_ID_APP_FEATURES = "app-features";
	
	public static final String ASSET_ID_AUTH_TOKEN = "auth-token";
	
	public static final String ASSET_ID_IAP_INFO = "iap-info";
	
	public static final String ASSET_ID_APP_VERSION = "app-version";
	
	/**
	 * The app-level feature code adds an _INDIVIDUAL suffix to the user-level one.
	 */
	public static final String MCD_APP_FEATURE_CODE_INDIVIDUAL = "CONTENT_DELIVERY_INDIVIDUAL";	

	public static final String MCD_USER_FEATURE_CODE = "CONTENT_DELIVERY";
	
	public static final String DATASET = "dataset";
	
	public static final String USAGE_LIST = "usageList";

	public static final String KEY_TOKEN = "token";

	public static final String KEY_DATASETS = "datasets";
	
	/**
	 * Type name constants
	 */
	public static final String TYPE_INTEGER = "java.lang.Integer";
	public static final String TYPE_FLOAT = "java.lang.Float";
	public static final String TYPE_STRING = "java.lang.String";
	public static final String TYPE_BOOLEAN = "java.lang.Boolean";
	public static final String TYPE_LONG = "java.lang.Long";
	/**
	 * Unlike the fully qualified names above, the array and map entries use bracket and brace
	 * notation, so they describe shapes rather than loadable class names.
	 */
	public static final String TYPE_ARRAY = "[java.lang.Object]";
	public static final String TYPE_MAP = "{java.lang.String:java.lang.Object}";
	public static final String REQUEST = "request";
	
}
