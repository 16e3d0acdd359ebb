/*
 * Builds analytics events for user actions. Each public static method creates a Usage under a
 * fixed event name or one the caller gives, stamps it with the time from getServerTime, adds
 * string attributes if any, and returns the built event without sending it. Document-based events
 * share one attribute set from fromDocument: docId, datasetName and datasetId. Search and view
 * events also add the data source from getSource. ssoChangeContent may return null instead of an
 * event.
 */
package com.torretro.android.core.usage;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.torretro.android.core.couchbase.data.model.LexiMonograph;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.managers.ServerTimeManager;
import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.InteractItem;
import com.torretro.android.core.utils.StringUtils;
import com.wk.usage.models.Usage;
import com.wk.usage.models.UsageBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state: every method reads the application and its managers when it is called, so the
 * LexiApplication instance must be available.
 */
public class LexiUsageEvents {

  /**
   * Supplies the application as the context for the server-time lookup.
   */
  public static Context getContext() {
    return LexiApplication.getApplication();
  }

  /**
   * Every event below is stamped with this value, taken from ServerTimeManager on each call rather
   * than cached here.
   */
  public static Long getServerTime() {
    return ServerTimeManager.Companion.getInstance(getContext()).getServerTime();
  }

  /**
   * Every overflow-menu event that takes a Document attaches the fromDocument attributes, so a
   * null document or one without a DAO fails before any event is built.
   */
  public static Usage menuEmailTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-email", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  /**
   * Has no attributes: only the opening of the menu is recorded.
   */
  public static Usage menuOverflowTapped(){
    return UsageBuilder.createEvent("lmo-overflow-menu", getServerTime()).build();
  }

  public static Usage menuPrintTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-print", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }


  public static Usage menuAdultTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-adult", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  public static Usage menuPediatricTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-pediatric", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  /**
   * Collects the identifying attributes shared by document events: the product name becomes
   * datasetName and the product id becomes datasetId. Values pass through String.valueOf, so a
   * null object is written as the text null rather than leaving the key out.
   */
  private static Map fromDocument(Document doc){
    Map map =  new HashMap<String,String>();
    UpdatableDatabase dao = doc.getDAO();
    map.put("docId", String.valueOf(doc.getDocId()));
    map.put("datasetName", String.valueOf(dao.getProductName()));
    map.put("datasetId", String.valueOf(dao.getProductId()));
    return map;
  }

  public static Usage menuFavoriteTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-bookmark", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  public static Usage menuRemoveFavoriteTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-unbookmark", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  public static Usage menuIVCTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-ivcompat", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  public static Usage menuInteractTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-interact", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  public static Usage menuDrugIdTapped(Document doc){
    return UsageBuilder.createEvent("lmo-overflow-menu-drugid", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  /**
   * Records both the typed term and the complete term, the latter under the searchTermComplete
   * key. A null searchTerm becomes the text null through String.valueOf, while docId, the dataset
   * values and fullSearchTerm are passed as given. For example, hits 12 gives numHits "12".
   */
  public static Usage searchLibrary(String searchTerm, int hits, String fullSearchTerm, String docId, String dataSetId, String dataSetName, String executionTime){
    UsageBuilder builder = UsageBuilder.createEvent(LexiUsageConstants.searchLibrary, getServerTime())
            .addAttribute("numHits", String.valueOf(hits))
            .addAttribute("searchTerm", String.valueOf(searchTerm))
            .addAttribute("docId", docId)
            .addAttribute("datasetName", dataSetName)
            .addAttribute("datasetId", dataSetId)
            .addAttribute(LexiUsageConstants.searchTermComplete, fullSearchTerm)
            .addAttribute("source", getSource());

    // Execution time is optional: the attribute is added only when the caller measured one, so a
    // null leaves it out instead of recording it.
    if(executionTime != null){
      builder.addAttribute("executionTime ", executionTime);
    }
    return builder.build();
  }

  /**
   * Covers a search inside one open monograph. Unlike the library and database searches, it
   * records neither the data source nor a complete term.
   */
  public static Usage findInMonograph(String searchTerm, int hits, String dataSetName, String dataSetId, String docId){
    return UsageBuilder.createEvent("lmo-search-monograph", getServerTime())
            .addAttribute("searchTerm", String.valueOf(searchTerm))
            .addAttribute("datasetId", dataSetId)
            .addAttribute("docId", docId)
            .addAttribute("datasetName", dataSetName)
            .addAttribute("numHits", String.valueOf(hits))
            .build();
  }

  /**
   * Carries the same attributes as searchLibrary, but under a literal event name instead of the
   * constant.
   */
  public static Usage searchDatabase(String searchTerm, int hits, String dataSetName, String dataSetId, String fullSearchTerm, String docId, String executionTime){

    UsageBuilder builder = UsageBuilder.createEvent("lmo-search-database", getServerTime())
            .addAttribute("numHits", String.valueOf(hits))
            .addAttribute("datasetName", dataSetName)
            .addAttribute("datasetId", dataSetId)
            .addAttribute("docId", docId)
            .addAttribute("searchTerm", String.valueOf(searchTerm))
            .addAttribute("source", getSource())
            .addAttribute(LexiUsageConstants.searchTermComplete, fullSearchTerm);

    if(executionTime != null){
      builder.addAttribute("executionTime ", executionTime);
    }

    return builder.build();
  }

  /**
   * Reports where content comes from at the moment of the call: online when the application
   * reports a connection, otherwise local-cb. The same kind of search can therefore be tagged
   * differently as connectivity changes.
   */
  public static String getSource(){
    return LexiApplication.isOnline() ? "online" : "local-cb";
  }

  /**
   * Records which index was searched under the indexName key. No hit count or source is attached.
   */
  public static Usage searchIndex(String searchTerm, String dataSetName, String dataSetId, String fullSearchTerm, String docId, String indexName){
    return UsageBuilder.createEvent("lmo-search-index", getServerTime())
            .addAttribute("datasetName", dataSetName)
            .addAttribute("datasetId", dataSetId)
            .addAttribute("searchTerm", String.valueOf(searchTerm))
            .addAttribute(LexiUsageConstants.searchTermComplete, fullSearchTerm)
            .addAttribute(LexiUsageConstants.indexName, indexName)
            .addAttribute("docId", docId)
            .build();
  }

  /**
   * Update dialog buttons record only the tap and its timestamp.
   */
  public static Usage updateUpdateButtonClick(){
    return UsageBuilder.createEvent("lmo-update-updateTapped", getServerTime()).build();
  }

  public static Usage cancelUpdateButtonClick(){
    return UsageBuilder.createEvent("lmo-update-cancelTapped", getServerTime()).build();
  }

  /**
   * The offline toggle events take their names from LexiUsageConstants, unlike the literal names
   * used by most events here.
   */
  public static Usage offlineToggleEnabled(){
    return UsageBuilder.createEvent(LexiUsageConstants.offlineToggleEnabled, getServerTime()).build();
  }

  public static Usage offlineToggleDisabled(){
    return UsageBuilder.createEvent(LexiUsageConstants.offlineToggleDisabled, getServerTime()).build();
  }

  public static Usage offlineToggleSetup(){
    return UsageBuilder.createEvent(LexiUsageConstants.offlineToggleSetupClicked, getServerTime()).build();
  }

  public static Usage interactHomeTapped(){
    return UsageBuilder.createEvent("lmo-interact-home", getServerTime()).build();
  }

  /**
   * The duration is sent as text with its unit; for example, 250 becomes "250 milliseconds". The
   * caller does the measuring.
   */
  public static Usage libraryLoaded(long loadingTime){
    return UsageBuilder.createEvent("lmo-mcd-library-screen-loaded", getServerTime()).addAttribute("loadingTime", loadingTime + " milliseconds").build();
  }

  public static Usage interactTabTapped(){
    return UsageBuilder.createEvent("lmo-top-menu-interact", getServerTime()).build();
  }

  public static Usage interactCompareTapped(){
    return UsageBuilder.createEvent("lmo-interact-compare", getServerTime()).build();
  }

  public static Usage interactAnalyzeTapped(){
    return UsageBuilder.createEvent("lmo-interact-analyze", getServerTime()).build();
  }

  public static Usage IVCHomeTapped(){
    return UsageBuilder.createEvent("lmo-ivc-home", getServerTime()).build();
  }

  public static Usage IVCTabTapped(){
    return UsageBuilder.createEvent("lmo-top-menu-ivc", getServerTime()).build();
  }

  public static Usage IVCAnalyzeTapped(){
    return UsageBuilder.createEvent("lmo-ivc-analyzeTapped", getServerTime()).build();
  }

  /**
   * Both jumpButtonTapped overloads emit the same event name. This one derives the attributes from
   * the document; the other takes them as strings.
   */
  public static Usage jumpButtonTapped(Document doc){
    return UsageBuilder.createEvent("lmo-jump-tapped", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  public static Usage jumpButtonTapped(String dataSetName, String dataSetId, String docId){
    return UsageBuilder.createEvent("lmo-jump-tapped", getServerTime())
            .addAttribute("docId", docId)
            .addAttribute("datasetName", dataSetName)
            .addAttribute("datasetId", dataSetId)
            .build();
  }


  /**
   * Identifies the field by fieldTag, while the Document overload below records fieldName, so the
   * two overloads of one event carry different keys.
   */
  public static Usage jumpFieldTapped(String dataSetName, String dataSetId, String docId, String fieldTag){
    return UsageBuilder.createEvent("lmo-jump-fieldTapped", getServerTime())
            .addAttribute("docId", docId)
            .addAttribute("datasetName", dataSetName)
            .addAttribute("datasetId", dataSetId)
            .addAttribute("fieldTag", fieldTag)
            .build();
  }

  public static Usage jumpFieldTapped(Document doc, String fieldName){
    return UsageBuilder.createEvent("lmo-jump-fieldTapped", getServerTime())
            .addAttributes(fromDocument(doc))
            .addAttribute("fieldName", fieldName)
            .build();
  }

  public static Usage infoViewedFromHome(){
    return UsageBuilder.createEvent("lmo-info-home", getServerTime()).build();
  }

  public static Usage infoViewedTab(){
    return UsageBuilder.createEvent("lmo-info-tab", getServerTime()).build();
  }

  public static Usage calcViewedFromHome(){
    return UsageBuilder.createEvent("lmo-calc-home", getServerTime()).build();
  }

  public static Usage kidneyDosingTappedFromHome(){
    return UsageBuilder.createEvent("lmo-kidney-home", getServerTime()).build();
  }

  public static Usage calcViewedTab(){
    return UsageBuilder.createEvent("lmo-top-menu-calc", getServerTime()).build();
  }

  /**
   * Source is fixed to local here instead of coming from getSource.
   */
  public static Usage calcViewed(Document doc){
    return UsageBuilder.createEvent("lmo-calcdisp", getServerTime())
            .addAttributes(fromDocument(doc))
            .addAttribute("source", "local")
            .build();
  }

  /**
   * Shares its event name with downloadModuleTapped but always reports the source as Library;
   * downloadModuleTapped lets the caller choose the source.
   */
  public static Usage downloadFromLibraryTapped(String dataSetId, String dataSetName){
    return UsageBuilder.createEvent("lmo-download-tapped", getServerTime())
            .addAttribute("datasetName", dataSetName)
            .addAttribute("source", "Library")
            .addAttribute("datasetId", dataSetId)
            .build();
  }

  public static Usage cancelDownloadTapped(){
    return UsageBuilder.createEvent("lmo-download-cancel-tapped", getServerTime())
            .build();
  }


  public static Usage downloadModuleTapped(String source, String dataSetName, String dataSetId){
    return UsageBuilder.createEvent("lmo-download-tapped", getServerTime())
            .addAttribute("datasetId", dataSetId)
            .addAttribute("datasetName", dataSetName)
            .addAttribute("source", source)
            .build();
  }


  /**
   * Both this method and monographViewed emit lmo-doc. This one takes its identifiers from the
   * document.
   */
  public static Usage moduleMonographViewed(Document doc, String searchTerm){

    UsageBuilder builder = UsageBuilder.createEvent("lmo-doc", getServerTime())
            .addAttributes(fromDocument(doc));

    // StringUtils.isEmpty leaves out both null and empty terms, which covers a view reached
    // without a search.
    if(!StringUtils.isEmpty(searchTerm)){
      builder.addAttribute("searchTerm", searchTerm);
    }
    // Source is read at build time, so it reflects connectivity at the moment the view is logged.
    builder.addAttribute("source",getSource());
    return builder.build();
  }



  /**
   * Takes its identifiers as plain strings and may also carry an execution time, which the
   * Document version never adds.
   */
  public static Usage monographViewed(String searchTerm, String docId, String dataSetName, String dataSetId, String executionTime){
    UsageBuilder builder = UsageBuilder.createEvent("lmo-doc", getServerTime())
            .addAttribute("docId", docId)
            .addAttribute("datasetName", dataSetName)
            .addAttribute("source",getSource())
            .addAttribute("datasetId", dataSetId);

    if(!StringUtils.isEmpty(searchTerm)){
      builder.addAttribute("searchTerm", searchTerm);
    }
    if(executionTime != null){
      builder.addAttribute("executionTime ", executionTime);
    }
    return builder.build();
  }

  public static Usage lmoAppLaunched(){
    return UsageBuilder.createEvent("lmo-app-launched", getServerTime()).build();
  }

  public static Usage lmoAppResumed(){
    return UsageBuilder.createEvent("lmo-app-resumed", getServerTime()).build();
  }

  public static Usage drugidViewedfromHome(){
    return UsageBuilder.createEvent("lmo-drugid-home", getServerTime()).build();
  }

  public static Usage drugidTabTapped(){
    return UsageBuilder.createEvent("lmo-top-menu-drugid", getServerTime()).build();
  }

  public static Usage drugidAnalyzeTapped(){
    return UsageBuilder.createEvent("lmo-drugid-analyze", getServerTime()).build();
  }

  public static Usage interactMonoTapped(Document doc){
    return UsageBuilder.createEvent("lmo-interact-mono", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  /**
   * Builds its own map instead of using fromDocument. globalId is added only when the item is an
   * InteractItem, and datasetName comes from the DAO title rather than its product name. Values go
   * through String.valueOf, so nulls appear as the text null. The item and its DAO must be
   * non-null.
   */
  public static Usage interactSingleDrugAnalysisTapped(AnalysisItem item){
    Map map =  new HashMap<String,String>();

    if (item instanceof InteractItem) {
      InteractItem interactItem = (InteractItem) item;
      map.put("globalId", String.valueOf(interactItem.getGlobalId()));
    }
    map.put("datasetName", String.valueOf(item.getDAO().getTitle()));
    map.put("datasetId", String.valueOf(item.getDAO().getProductId()));

    return UsageBuilder.createEvent("lmo-interact-single-drug-analysis", getServerTime())
            .addAttributes(map)
            .build();
  }

  public static Usage ivcDetailTapped(Document doc){
    return UsageBuilder.createEvent("lmo-ivc-detail-tapped", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  public static Usage ivcStudyTapped(Document doc){

    return UsageBuilder.createEvent("lmo-ivc-study-tapped", getServerTime())
            .addAttributes(fromDocument(doc))
            .build();
  }

  /**
   * Flattens the field order into one comma-separated string; for example, ["Dosing", "Warnings"]
   * becomes "Dosing,Warnings". The monograph id must be non-null because toString is called on it.
   */
  public static Usage saveFieldOrderAction(LexiMonograph model, List<String> fieldNameOrder){
    Map<String,String> map = new HashMap<String,String>();
    map.put("docId", model.getId().toString());
    map.put("order", TextUtils.join(",", fieldNameOrder));
    setDatasetDetails(map, model.getDatasetCode());
    return UsageBuilder.createEvent("lmo-field-reorder", getServerTime())
            .addAttributes(map)
            .build();
  }

  // Resolves the dataset id by matching the dataset code against the product names of the account's update items
  private static void setDatasetDetails(Map<String,String> map, String datasetCode){
    map.put("datasetName", datasetCode);

    // The first update item whose product name equals the code supplies datasetId, and the loop
    // stops there. With no match, the map keeps only datasetName. A null product name on any item
    // checked before a match would throw.
    for(UpdatableDatabase dao : LexiApplication.getApplication().getAccountManager().getUpdateItems()) {
      if(dao.getProductName().equals(datasetCode)){
        map.put("datasetId", String.valueOf(dao.getProductId()));
        break;
      }
    }
  }

  /**
   * The section-expansion and IBN search events forward the caller's map as their whole attribute
   * set, with no fixed keys added here.
   */
  public static Usage docSectionExpanded(Map<String,Object> map){
    return UsageBuilder.createEvent("lmo-doc-section-expanded", getServerTime())
            .addAttributes(map)
            .build();
  }

  public static Usage docSectionExpandedAll(Map<String,Object> map){
    return UsageBuilder.createEvent("lmo-doc-section-expanded-all", getServerTime())
            .addAttributes(map)
            .build();
  }

  public static Usage ibnSearchTapped(Map<String,Object> map){
    return UsageBuilder.createEvent("lmo-ibn-search", getServerTime())
            .addAttributes(map)
            .build();
  }

  public static Usage userLoggedOut() {
    return UsageBuilder.createEvent("lmo-logout", getServerTime()).build();
  }

  public static Usage userLoggedIn() {
    return UsageBuilder.createEvent("lmo-login", getServerTime()).build();
  }


  public static Usage SSOLogin() {
    return UsageBuilder.createEvent("EmrLogin", getServerTime()).build();
  }

  /**
   * These generic builders serve callers that supply their own event name. This one adds nothing
   * but the timestamp.
   */
  public static Usage globalUsageWithTime(String event){
    return UsageBuilder.createEvent(event, getServerTime()).build();
  }

  /**
   * Puts the dataset code under datasetName, the same key fromDocument uses for the product name.
   */
  public static Usage basicDocUsage(String event, String docId, String datasetId, String datasetCode){
    return UsageBuilder.createEvent(event, getServerTime())
            .addAttribute("datasetName", datasetCode)
            .addAttribute("datasetId", datasetId)
            .addAttribute("docId", docId).build();
  }

  public static Usage basicSearchUsage(String event, String searchTerm, String fullSearchTerm, String dataSetId, String dataSetName){
    return UsageBuilder.createEvent(event, getServerTime())
            .addAttribute("datasetName", dataSetName)
            .addAttribute("datasetId", dataSetId)
            .addAttribute("searchTerm", searchTerm)
            .addAttribute(LexiUsageConstants.searchTermComplete, fullSearchTerm).build();
  }

  /**
   * Compares the stored current entitlement with the new one and returns null when they are equal,
   * so callers must check for null before logging. The stored entitlement must be non-null for the
   * comparison to run. When the two differ, the event records both the old and the new value.
   */
  public static Usage ssoChangeContent(Activity activity, String newContent){
    String oldContent = SharedPreferencesManager.Companion.getInstance(activity)
            .getCurrentEntitlement();
    if(oldContent.equals(newContent)){
      return null;
    }else{
      return UsageBuilder.createEvent(LexiUsageConstants.ssoChangeContent, getServerTime())
              .addAttribute(LexiUsageConstants.oldEntitlement, oldContent)
              .addAttribute(LexiUsageConstants.newEntitlement, newContent).build();

    }
  }

  /**
   * The list is recorded through its toString, which for the standard list types gives a bracketed
   * form such as "[A, B]".
   */
  public static Usage datasetsPinned(List<String> datasets){
    return UsageBuilder.createEvent(LexiUsageConstants.pinDatasets, getServerTime())
            .addAttribute("datasets", datasets.toString()).build();
  }

  /**
   * Unlike the search events, this one adds the execution time unconditionally, whatever value the
   * caller passes.
   */
  public static Usage autocomplete(String searchTerm, String executionTime){
    return UsageBuilder.createEvent(LexiUsageConstants.autoComplete, getServerTime())
            .addAttribute("source", getSource())
            .addAttribute("searchTerm", searchTerm)
            .addAttribute("executionTime ", executionTime).build();
  }
}
