/*
 * Holds the string keys and event names used when recording usage, grouped by screen or feature,
 * plus a few source type labels. Event names carry an lmo- prefix, while keys are plain camelCase
 * words. Most fields are final. Several are plain static fields, so any code can reassign them at
 * runtime, and readers see whatever value was assigned last.
 */
package com.torretro.android.core.usage;

public class LexiUsageConstants {

	// Field info
	public static final String field_name = "fieldName";
	public static final String field_tag = "fieldTag";
	public final static String iapTransactionId = "iapTransactionId";
	public final static String isIAP = "isIAP";

	// Definitions
	//(Dataset interact)
	public static String interactAddDrug = "lmo-interact-adddrug";
	public static String interactAddAllergy = "lmo-interact-addallergy";
	public static String interactSearchDrug = "lmo-interact-searchdrug";
	public static String interactSearchAllergy = "lmo-interact-searchallergy";
	//(Dataset ivcompat)
	public static String ivcAddDrug = "lmo-ivc-adddrug";
	public static String ivcAddSolution = "lmo-ivc-addsolution";
	public static String ivcSearchDrug = "lmo-ivc-searchdrug";
	public static String ivcSearchSolution = "lmo-ivc-searchsolution";
	//(Module dataset interact)
	public static final String interactHomeTapped = "lmo-interact-home";
	public static final  String interactSingleDrugAnalysisTapped = "lmo-interact-single-drug-analysis";
	public static final  String interactSideBySideCompareTapped = "lmo-interact-side-by-side-compare";

	//(Module dataset pediatric)
	public static String calcSearch = "lmo-calc-search";
	public static final String drugidAnalyzeTapped = "lmo-drugid-analyze";
	public static final String fieldReorder = "lmo-field-reorder";
	public static final String ibnSearchTapped = "lmo-ibn-search";

	//Doc
    public static final String DOC_ID = "docId";
    public final static String docSectionExpanded = "lmo-doc-section-expanded";
    public final static String docSectionExpandedAll = "lmo-doc-section-expanded-all";
    public static final String jumpFieldTapped = "lmo-jump-fieldTapped";
    public static final String jumpButtonTapped = "lmo-jump-tapped";
	public static final String ivcAnalyzeTapped = "lmo-ivc-analyzeTapped";



	/**
	 * The ungrouped strings below mix lmo- prefixed event names with camelCase keys such as
	 * globalId, searchQuery and numHits.
	 */
	public static String autoComplete = "lmo-autocomplete";
	public static final String autoUpdatesTapped = "lmo-pref-settings-autoupdates";
	public static final String autoUpdateInfoTapped = "lmo-i-button";
	public static final String contactUsTapped = "lmo-appinfo-contactus";
	public static final String contentPolicyTapped = "lmo-appinfo-contentpolicy";
	public static final String downloadTapped = "lmo-download-tapped";
	public static final String cancelDownloadTapped = "lmo-download-cancel-tapped";
	public static final String globalId = "globalId";
	public static final String historySizeTapped = "lmo-pref-settings-historysize";
	/**
	 * Home and tab variants share the lmo-info- prefix.
	 */
	public final static String infoViewedFromHome ="lmo-info-home";
	public final static String infoViewedTab ="lmo-info-tab";
	/**
	 * The overflow menu strings share the value of menuTapped as a prefix, while the top menu
	 * strings use lmo-top-menu-.
	 */
	public final static String menuAddFavoriteTapped ="lmo-overflow-menu-bookmark";
	public final static String menuAdultTapped ="lmo-overflow-menu-adult";
	public final static String menuBookmark ="lmo-top-menu-bookmarks";
	public final static String menuDrugIdTapped ="lmo-overflow-menu-drugid";
	public final static String menuEmailTapped ="lmo-overflow-menu-email";
	public final static String menuHistory ="lmo-top-menu-history";
	public final static String menuHome ="lmo-top-menu-home";
	public final static String menuIVCompatTapped ="lmo-overflow-menu-ivcompat";
	public final static String menuInfo ="lmo-top-menu-info";
	public final static String menuInteractTapped ="lmo-overflow-menu-interact";
	public final static String menuMyAccount ="lmo-top-menu-my-account";
	public final static String menuPediatricTapped ="lmo-overflow-menu-pediatric";
	public final static String menuPreferencesTapped ="lmo-top-menu-preferences";
	public final static String menuPrintTapped ="lmo-overflow-menu-print";
	public final static String menuRemoveFavoriteTapped ="lmo-overflow-menu-unbookmark";
	public final static String menuTapped ="lmo-overflow-menu";
	public static final String monoOpenInteractions = "lmo-mono-openinteractions";
	public static final String monoIVCompatibilityTapped = "lmo-mono-iv-compatibility";
	public static final String monoCalculations = "lmo-mono-calculations";
	public static final String monographViewed = "lmo-doc";
	public static final String monoPronunciation = "lmo-mono-pronunciation";
	public static final String mySubscriptionsTapped = "lmo-pref-mysubscriptions";
	public static final String privacyPolicyTapped = "lmo-appinfo-privacypolicy";
	public static final String searchDatabase = "lmo-search-database";
	/**
	 * searchQuery, searchTerm and numHits are final, while searchLibrary, searchTermComplete and
	 * indexName are not.
	 */
	public final static String searchQuery ="searchQuery";
	public static String searchLibrary = "lmo-search-library";
	public final static String searchTerm ="searchTerm";
	public static String searchTermComplete = "searchTermComplete";
	public static String indexName = "indexName";
	public final static String numHits ="numHits";
	/**
	 * The tab strings share the lmo-top-menu- prefix with the top menu entries above.
	 */
	public static final String drugidTabTapped = "lmo-top-menu-drugid";
	public static final String interactTabTapped = "lmo-top-menu-interact";
	public static final String interactAnalyzeTapped = "lmo-interact-analyze";
	public static final String interactCompareTapped = "lmo-interact-compare";
	public static final String interactMonoTapped = "lmo-interact-mono";
	public static final String ivcHomeTapped = "lmo-ivc-home";
	public static final String ivcStudyTapped = "lmo-ivc-study-tapped";
	public static final String ivcDetailTapped = "lmo-ivc-detail-tapped";
	public static final String ivcTabTapped = "lmo-top-menu-ivc";
	public static final String settingsTapped = "lmo-pref-settings";
	public static final String termsOfUseTapped = "lmo-appinfo-termsofuse";
	/**
	 * The home and menu variants differ only in their suffix.
	 */
	public final static String kidneyDosingTappedFromHome ="lmo-kidney-home";
	public final static String kidneyDosingTappedFromMenu ="lmo-kidney-menu";
	public final static String calcViewed ="lmo-calcdisp";
	public static final String drugidViewedfromHome = "lmo-drugid-home";
	public final static String calcViewedFromHome ="lmo-calc-home";
	public final static String calcViewedTab ="lmo-top-menu-calc";
	public final static String login ="lmo-login";
	public final static String logout ="lmo-logout";
	public final static String textSizeTapped ="lmo-pref-textsize";
    /**
     * The dataset keys are camelCase, and dataSetId differs in case from its value datasetId.
     */
    public final static String dataSetId ="datasetId";
    public final static String datasetName ="datasetName";
    public final static String datasetCode ="datasetCode";
	/**
	 * These source type labels have no lmo- prefix, and each value differs from its field name.
	 */
	public final static String lexiLibrarySourceType = "Library";
	public final static String lexiModuleSourceType = "local";
	public final static String lexiDatasetSourceType = "local-cb";
	public static final String libraryLoaded = "lmo-mcd-library-screen-loaded";
	/**
	 * The enabled and disabled pair share the lmo-show-outline-toggle- prefix.
	 */
	public final static String outlineToggleEnabled ="lmo-show-outline-toggle-enabled";
	public final static String outlineToggleDisabled ="lmo-show-outline-toggle-disabled";
	/**
	 * camelCase keys for account, section, country and dataset values.
	 */
	public final static String emailAddress ="emailAddress";
	public final static String sectionTitle ="sectionTitle";
	public final static String sectionId ="sectionId";
	public final static String name ="name";
	public final static String customerId ="customerId";
	public final static String order = "order";
	public final static String source = "source";
	public final static String isIndividual = "isIndividual";
	public final static String isEnterprise = "isEnterprise";
	public final static String countryName = "countryName";
	public final static String countryCode = "countryCode";
	public final static String preAuthCodes = "preAuthCodes";
	public final static String datasets = "datasets";

	/**
	 * The offline toggle, SSO and pin strings are not final.
	 */
	public static String offlineToggleSetupClicked = "lmo-offline-toggle-setup";
	public static String offlineToggleEnabled = "lmo-offline-toggle-enabled";
	public static String offlineToggleDisabled = "lmo-offline-toggle-disabled";
	public static String ssoChangeContent = "lmo-sso-changecontent";
	public static String pinDatasets = "lmo-pin-dataset";
	/**
	 * The app resume and launch strings are final event names.
	 */
	public static final String lmoAppResumed = "lmo-app-resumed";
	public static final String lmoAppLaunched = "lmo-app-launched";
	public static final String searchIndex = "lmo-search-index";
	public static final String searchMonograph = "lmo-search-monograph";
	public static final String loadingTime = "loadingTime";
	//Update
	public static final String updateUpdateButtonTapped = "lmo-update-updateTapped";
	public static final String updateCancelButtonTapped = "lmo-update-cancelTapped";
  public static final String executionTime = "executionTime ";
  
	/**
	 * The oldEntitlement field holds the value previousEntitlement, so matching must use the
	 * value, not the field name.
	 */
	public static String newEntitlement = "newEntitlement";
	public static String oldEntitlement = "previousEntitlement";
	public static String reorderDatabase = "lmo-edit-databaseorder";
	/**
	 * DB_Name holds databaseName, a key separate from datasetName.
	 */
	public final static String DB_Name = "databaseName";

	/**
	 * This value has neither the lmo- prefix nor the camelCase key form.
	 */
	public static final String lexiSSOLogin = "EmrLogin";
}
