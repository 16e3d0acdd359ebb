/*
 * Holds process-wide state for the app: a static instance set in the constructor, a lazily built
 * account manager, lazily loaded analysis selections, per-intent maps that pass objects between
 * screens, and the list of home tabs. onCreate starts Koin, loads the native sqlcipher library,
 * sets up Firebase, notification channels, HTTP, usage logging, MSAL and Pendo, trims the cache,
 * and then runs metadata sync and index creation on a background thread. Lifecycle callbacks count
 * started activities to track foreground state, and run version and server-info checks each time
 * the app comes to the foreground. Analysis selections can be cleared into temp snapshots and
 * later restored from section lists, after which the snapshot is dropped.
 */
package com.torretro.android.core.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.torretro.android.core.FilteredTableDataSource;
import com.torretro.android.core.R;
import com.torretro.android.core.app.NotificationChannels;
import com.torretro.android.core.auth.msal.MsalAuthenticationManager;
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource;
import com.torretro.android.core.couchbase.di.AuthModuleKt;
import com.torretro.android.core.couchbase.di.BaseModuleKt;
import com.torretro.android.core.couchbase.di.IndexModuleKt;
import com.torretro.android.core.couchbase.di.LibraryModuleKt;
import com.torretro.android.core.couchbase.di.MonographModuleKt;
import com.torretro.android.core.couchbase.di.SearchModuleKt;
import com.torretro.android.core.couchbase.entities.DownloadableModule;
import com.torretro.android.core.couchbase.libraryrewrite.DownloadProgressListener;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.CalcDatabase;
import com.torretro.android.core.dao.FavoritesDatabase;
import com.torretro.android.core.dao.HistoryDatabase;
import com.torretro.android.core.dao.InteractDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.http.HttpRequest;
import com.torretro.android.core.managers.NavigationManager;
import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.analysis.AllergySection;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.InteractAnalysisSelections;
import com.torretro.android.core.model.analysis.InteractItem;
import com.torretro.android.core.model.drugid.DrugIdDescriptionSelection;
import com.torretro.android.core.model.drugid.DrugIdGlobalIDSelection;
import com.torretro.android.core.model.drugid.DrugIdIdentifierSelection;
import com.torretro.android.core.model.drugid.DrugIdSelection;
import com.torretro.android.core.service.edge.ServerInfoDataManager;
import com.torretro.android.core.service.edge.VersionCheckDataManager;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.usage.LexiUsageManager;
import com.torretro.android.core.utils.AppUtil;
import com.torretro.android.core.utils.DialogUtils;
import com.torretro.android.core.utils.FileUtils;
import com.torretro.android.core.utils.FirebaseRemoteConfigUtil;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.OSThemeFunctions;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.koin.android.java.KoinAndroidApplication;
import org.koin.core.context.DefaultContextExtKt;
import org.koin.core.logger.Level;

import sdk.pendo.io.Pendo;

/**
 * Application class holding the app-wide state and services.
 */
public class LexiApplication extends MultiDexApplication{

	/**
	 * Only the lifecycle callbacks below write this flag. It becomes true when the count of
	 * started activities rises to 1 and false when it drops back to 0, except during configuration
	 * changes.
	 */
	public boolean isAppInForeground = false;
	private boolean mIsUpdating;
	private boolean onceUpdated = false;
	/**
	 * Maps an intent id to the Params stored by setParam. getParams removes the entry it returns,
	 * so each entry can be read only once.
	 */
	private Map<Long, Params> mParams;
	private AccountManager mAccountMgr = null;
	private List<UpdatableDatabase> mBookList;
	private List<LibraryDocument> mDocumentsByGlobalId;
	/**
	 * Works like mParams but holds Document objects keyed by intent id. getSelectedDocument
	 * removes each entry as it reads it.
	 */
	private Map<Long, Document> mDocumentMap;
	private String mCurrentFields;
	/**
	 * Held weakly, so getSelectedBook returns null once the book object has been collected.
	 */
	private WeakReference<UpdatableDatabase> mSelectedBook;
	private AnalysisSelection mAnalysisSelection;
	private AnalysisSelection mInteractAnalysisSelection;
	private DrugIdDescriptionSelection mDrugIdDescriptionSelection;
	private DrugIdGlobalIDSelection mDrugIdGlobalIDSelection;
	private DrugIdIdentifierSelection mDrugIdIdentifierSelection;
	private DownloadProgressListener mDownloadProgressListener;
	/**
	 * Set in the constructor rather than in onCreate, so getApplication and the static online
	 * helpers work as soon as the object exists.
	 */
	private static LexiApplication lexiApplication;
	private List<String> mActiveTabs;
	/**
	 * Stays true until the first transition to the foreground, which keeps the resumed usage event
	 * from being logged at launch.
	 */
	private Boolean isFreshLaunch = true;
	/**
	 * Used as the maximum size of the bitmap LruCache built in the constructor. resetPhoneState
	 * evicts every entry.
	 */
	private static final int DRUGID_BITMAP_CACHE_SIZE = 4 * 1024 * 1024; // 4MB
	/**
	 * Snapshot filled by clearInteractAnalysisSelection and set back to null by
	 * clearTmpInteractSelection, which restoreInteractSelections calls.
	 */
	public InteractAnalysisSelections tempInteractAnalysisSelection;
	/**
	 * Snapshot filled by clearAnalysisSelection and set back to null by clearTmpTrisselsSelection,
	 * which restoreTrisselsSelections calls.
	 */
	public InteractAnalysisSelections tempAnalysisSelection;
	private List<DownloadableModule> queuedModules = new ArrayList<>();
	/**
	 * Equals 52,428,800. trimAppCache compares FileUtils.size of the cache directory against this
	 * value.
	 */
	private static final long MAX_APP_CACHE_SIZE = 50 * 1024 * 1024;
	private static final String PENDO_APP_KEY = "YOUR_PENDO_APP_KEY";
	/**
	 * Counts activities that have started and not yet stopped. onActivityStarted increments it and
	 * onActivityStopped decrements it.
	 */
	private int activityReferences = 0;
	/**
	 * Recorded on every stop, so the stop/start pair caused by a configuration change neither
	 * flips foreground state nor reruns the foreground checks.
	 */
	private boolean isActivityChangingConfigurations = false;
	private LruCache<String, Bitmap> mDrugIdBitmapLruCache;
	private LexiUsageManager mLexiUsageManager;
	public MsalAuthenticationManager msalAuthenticationManager = null;
	/**
	 * Replaced on every onActivityResumed. Being weak, it does not keep a finished activity alive.
	 */
	private WeakReference<Activity> mCurrentActivityReference;

	/**
	 * Assigned in onCreate. shouldPerformOnline falls back to the shared instance if it is still
	 * null.
	 */
	private SharedPreferencesManager sharedPrefs = null;

	/**
	 * A non-null context is attached as the base context at once. The no-argument constructor
	 * passes null, which leaves attachment to normal Application startup.
	 */
	public LexiApplication(Context context) {
		super();
		if(context != null) {
			super.attachBaseContext(context);
		}
		// The static instance is set before any other field, so getApplication already returns
		// this object while the rest of setup runs.
		lexiApplication = this;
		mParams = new HashMap<>();
		mDocumentMap = new HashMap<>();
		mAccountMgr = null;
		mIsUpdating = false;
		mDrugIdBitmapLruCache = new LruCache<>(DRUGID_BITMAP_CACHE_SIZE);
	}

	public LexiApplication() {
		this(null);
	}

	/**
	 * Subclasses override this to supply the label that setAppLabel writes during onCreate.
	 */
	protected String getAppLabel(){
		return "Default Label";
	}

	private void setAppLabel() {
		ApplicationInfo applicationInfo = getApplicationInfo();
		if(null != applicationInfo) {
			// When nonLocalizedLabel is not null, the platform's label loading returns it in place
			// of the label resource.
			applicationInfo.nonLocalizedLabel = getAppLabel();
		}
	}

	public static LexiApplication getApplication() {
		return lexiApplication;
	}

	/**
	 * Returns whether an active network is connected. If it is not, the generic network error
	 * dialog is shown on the given activity and false is returned.
	 */
	public static boolean isOnlineWithDialog(Activity activity){
		ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if (!isConnected){
			DialogUtils.Companion.showDefaultErrorDialog(activity, R.string.error_connecting_network);
		}
		return isConnected;
	}

	/**
	 * Performs the same check as isOnlineWithDialog, but the dialog shows the string resource the
	 * caller passes in.
	 */
	public static boolean isOnlineWithDialogMsg(Activity activity, int resId){
		ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

		if (!isConnected){
			DialogUtils.Companion.showDefaultErrorDialog(activity, resId);
		}
		return isConnected;
	}

	/**
	 * getActiveNetworkInfo returns null when there is no active network, and that case counts as
	 * offline.
	 */
	public static boolean isOnline(){
		ConnectivityManager cm = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnected());
	}

	/**
	 * Returns true only when a network is connected and offline mode is off. For example, a
	 * connected device with offline mode enabled gives false.
	 */
	public static boolean shouldPerformOnline(){
		// Uses the preferences cached in onCreate, or fetches the shared instance if this is
		// called before onCreate has set them.
		SharedPreferencesManager sharedPrefs = (getApplication().sharedPrefs != null) ? getApplication().sharedPrefs : SharedPreferencesManager.Companion.getInstance(getApplication());
		if(isOnline() && !sharedPrefs.isOfflineModeEnabled()){
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Koin starts first, logging only errors, so the six modules can be resolved by the rest
		// of onCreate and by the rest of the app.
		DefaultContextExtKt.startKoin(KoinAndroidApplication.create(this, Level.ERROR)
				.modules(
						LibraryModuleKt.getLibraryModule(),
						MonographModuleKt.getMonographModule(),
						SearchModuleKt.getSearchModule(),
						IndexModuleKt.getIndexModule(),
						BaseModuleKt.getBaseModule(),
						AuthModuleKt.getAuthModule()));

		// The native SQLCipher library has to be loaded before the first encrypted database is
		// opened.
		System.loadLibrary("sqlcipher");
		setAppLabel();

		// Resetting these flags here makes the first onActivityStarted treat this as a fresh
		// launch.
		isFreshLaunch = true;
		isAppInForeground = false;
		sharedPrefs = SharedPreferencesManager.Companion.getInstance(this);

		Log.d("tst", "Application started");
		// FirebaseApp is initialised before the Crashlytics and Analytics instances are requested
		// below.
		FirebaseApp.initializeApp(getApplicationContext());
		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
		FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
		// Registered before any activity starts, so the first activity's start is counted.
		activityLifeCycleCallBacks();

		// Initialize Firebase RemoteConfig
		new FirebaseRemoteConfigUtil().initializeRemoteConfig();

		// Register the notification channels
		NotificationChannels.init(this);

		HttpRequest.init(this);

		mLexiUsageManager = new LexiUsageManager(this);
		// The launch event is logged once per process. Later resume events come from
		// onActivityStarted.
		mLexiUsageManager.logUsage(LexiUsageEvents.lmoAppLaunched());
		// Runs on the main thread, so measuring a large cache delays startup.
		trimAppCache();
		OSThemeFunctions.Companion.applyDefaultTheme(this);

		msalAuthenticationManager = new MsalAuthenticationManager(this, SharedPreferencesManager.Companion.getInstance(this));
		// setupMSAL is called right after construction, on the same instance that the public field
		// exposes.
		msalAuthenticationManager.setupMSAL();

		// Setup Pendo
		Pendo.setup(this, PENDO_APP_KEY, null, null);
		// Sync and index creation run on a plain background thread so onCreate returns without
		// waiting. Exceptions are caught inside createIndexesAndSync.
		new Thread(this::createIndexesAndSync).start();
	}

	/**
	 * Syncs the metadata for the authorized MCDs and creates the Couchbase indexes.
	 */
	private void createIndexesAndSync() {
		try {
			// Metadata sync is called first and finishes before createIndexes is called, because
			// both run in sequence on this thread.
			CouchbaseLexiDataSource couchbaseLexiDataSource = new CouchbaseLexiDataSource(this, sharedPrefs);
			// Sync the metadata for all the authorized mcd
			couchbaseLexiDataSource.syncMetadataForAuthorizedMCD();
			// Creating the indexes; the result is not awaited
			couchbaseLexiDataSource.createIndexes(new Continuation<Unit>() {
				@Override
				public CoroutineContext getContext() {
					// EmptyCoroutineContext supplies no dispatcher and no job for the suspended
					// call.
					return EmptyCoroutineContext.INSTANCE;
				}

				// Whatever createIndexes resumes with, whether a result or an exception, is
				// discarded here. Failures reported that way never reach the catch below.
				@Override
				public void resumeWith(Object o) {
				}
			});
		} catch (Exception e) {
			// Exceptions thrown synchronously by the data source are only printed, and the app
			// carries on.
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the cache directory once it grows beyond MAX_APP_CACHE_SIZE (50MB)
	 */
	private void trimAppCache() {
		File cacheDir = this.getCacheDir();
		long size = FileUtils.size(cacheDir);
		// Example: if FileUtils.size reports 60 MB for the cache, that exceeds the 50 MB limit,
		// and the whole cache directory is passed to FileUtils.delete rather than only some of its
		// files.
		if (size > MAX_APP_CACHE_SIZE) {
			new Date().getTime();
			FileUtils.delete(cacheDir);
		}
	}

	/**
	 * The updating flag is only stored here. Callers decide when to set it and clear it.
	 */
	public boolean isUpdating() {
		return mIsUpdating;
	}

	public void setUpdating(boolean isUpdating) {
		this.mIsUpdating = isUpdating;
	}

	public boolean getOnceUpdated() {
		return this.onceUpdated;
	}

	public void setOnceUpdated(boolean onceUpdated){
		this.onceUpdated = onceUpdated;
	}

	public List<DownloadableModule> getQueuedModules(){
		return this.queuedModules;
	}

	/**
	 * Removes every queued module whose toString contains productCode as a substring. Removing
	 * through the iterator lets entries be dropped during the traversal.
	 */
	public void removeQueuedModules(String productCode){
		Iterator<DownloadableModule> iter = queuedModules.iterator();
		while (iter.hasNext()) {
			String currModule = iter.next().toString();
			if (currModule.contains(productCode)) {
				iter.remove();
			}
		}
	}

	/**
	 * The manager is created and initialised on the first call, then reused. Most database getters
	 * in this class go through this method.
	 */
	public AccountManager getAccountManager() {
		if(mAccountMgr==null){
			mAccountMgr = new AccountManager(this, getApplicationContext());
			mAccountMgr.init();
		}
		return mAccountMgr;
	}

	@Override   // Only called for the Emulator
	public void onTerminate(){
		this.onClose();
		super.onTerminate();
	}

	/**
	 * getAccountManager builds a manager when none exists, so this check passes and closeAll runs
	 * on that instance. The selections are cleared in place but the objects are kept.
	 */
	public void onClose() {
		if(getAccountManager()!=null) {
			mAccountMgr.closeAll();
		}
		mDocumentMap.clear();
		mParams.clear();

		if (null != mAnalysisSelection) {
			mAnalysisSelection.clear();
		}
		if (null != mInteractAnalysisSelection) {
			mInteractAnalysisSelection.clear();
		}
		// mLexiUsageManager is assigned in onCreate, so this call depends on onCreate having run.
		mLexiUsageManager.stopRecordingUsage();
	}

	public HistoryDatabase getHistoryDb() {
		AccountManager amgr = getAccountManager();
		return amgr.getHistoryDb();
	}

	public FavoritesDatabase getFavoritesDb() {
		AccountManager amgr = getAccountManager();
		return amgr.getFavoritesDb();
	}

	/**
	 * Stores the index together with the book's product id rather than the database object.
	 * Params.getDatabase looks the database up again through the account manager.
	 */
	public void setParam(Long intentId, UpdatableDatabase db, FilteredTableDataSource index) {
		Params p = new Params(index, db.getProductId());
		mParams.put(intentId, p);
	}

	/**
	 * The entry is removed as it is returned, so a second call with the same id returns null.
	 */
	public Params getParams(Long intentId) {

		if(mParams.containsKey(intentId)) {
			Params p = mParams.get(intentId);
			mParams.remove(intentId);
			return p;
		}
		return null;
	}

	/**
	 * Returns the calculatorDatabase
	 *
	 */
	public CalcDatabase getCalcDatabase() {
		AccountManager amgr = getAccountManager();
		return amgr.getCalcDatabase();
	}

	/**
	 * Returns the Record for current Selection
	 *
	 */
	public AnalysisSelection getAnalysisSelection() {
		// Loaded from the IVC database's selection on first use, then reused until
		// clearAnalysisSelection sets it back to null.
		if (mAnalysisSelection == null) {
			AccountManager mgr = getAccountManager();
			mAnalysisSelection = mgr.getIVCDatabase().getSelection();
		}
		return mAnalysisSelection;
	}

	/**
	 * Returns true until getAnalysisSelection or restoreTrisselsSelections fills the selection,
	 * and true again after clearAnalysisSelection.
	 */
	public Boolean isIVCompatSelectionNull() {
		return mAnalysisSelection == null ? true : false;
	}

	/**
	 * Returns the Record for current Selection
	 *
	 */
	public AnalysisSelection getInteractAnalysisSelection() {
		// Stays null when the account manager has no interact database, so callers can receive
		// null.
		if (mInteractAnalysisSelection == null) {
			AccountManager mgr = getAccountManager();
			InteractDatabase interactDb = mgr.getInteractDatabase();
			if (interactDb != null) {
				mInteractAnalysisSelection = interactDb.getSelection();
			}
		}
		return mInteractAnalysisSelection;
	}

	/**
	 * Rebuilds each section with fresh InteractItem copies and clones the allergy sections into
	 * tempInteractAnalysisSelection. It then drops the live selection so the next get reloads it.
	 * With no items, no snapshot is taken and any earlier temp value stays.
	 */
	public void clearInteractAnalysisSelection() {
		if (null != mInteractAnalysisSelection) {
			if (mInteractAnalysisSelection.hasItems()) {
				List<AnalysisSection> analysisSections = new ArrayList<>();
				for (AnalysisSection analysisSection : mInteractAnalysisSelection.getSections()) {
					AnalysisSection analysisSelection = new AnalysisSection();
					analysisSelection.setSectionTitle(analysisSection.getSectionTitle());
					analysisSelection.setSearchTitle(analysisSection.getSearchTitle());
					analysisSelection.setSectionId(analysisSection.getSectionID());
					analysisSelection.setItemsAreSelectable(analysisSection.getItemsAreSelectable());

					List<InteractItem> items = new ArrayList<>();
					for (AnalysisItem analysisItem : analysisSection.getSelection()) {
						if (analysisItem instanceof InteractItem) {
							InteractItem interactItem = (InteractItem)analysisItem;
							items.add(new InteractItem(interactItem.getDAO(), interactItem.getRowId(), interactItem.getGenericId(), interactItem.getBrandId(), interactItem.getName(), interactItem.getGlobalId()));
						} else {
							// Items that are not InteractItem are converted into one, with -1 as
							// their global id.
							items.add(new InteractItem(analysisItem.getDAO(), analysisItem.getRowId(), analysisItem.getGenericId(), analysisItem.getmBrandId(), analysisItem.getName(), -1));
						}
					}
					for (InteractItem analysisItem : items) {
						analysisSelection.addItem(analysisItem);
					}
					analysisSections.add(analysisSelection);
				}

				List<AllergySection> allergySections = new ArrayList<>();
				for (AllergySection allergySection : mInteractAnalysisSelection.getAllergySections()) {
					AllergySection clonedAllergySection = (AllergySection) allergySection.clone();
					allergySections.add(clonedAllergySection);
				}
				this.tempInteractAnalysisSelection = new InteractAnalysisSelections(analysisSections, allergySections);
			}
			// Runs whether or not a snapshot was taken, so getInteractAnalysisSelection reloads
			// from the database afterwards.
			mInteractAnalysisSelection = null;
		}
	}

	/**
	 * Mirrors clearInteractAnalysisSelection for the IV selection. Here each section is cloned
	 * whole, and the snapshot's allergy list is empty.
	 */
	public void clearAnalysisSelection() {
		if (null != mAnalysisSelection) {
			if (mAnalysisSelection.hasItems()) {
				List<AnalysisSection> analysisSections = new ArrayList<>();
				for (AnalysisSection analysisSection : mAnalysisSelection.getSections()) {
					AnalysisSection analysisSelection = (AnalysisSection) analysisSection.clone();
					analysisSections.add(analysisSelection);
				}
				this.tempAnalysisSelection = new InteractAnalysisSelections(analysisSections, new ArrayList<>());
			}
			mAnalysisSelection = null;
		}
	}

	/**
	 * Loads the selection if needed, replaces its sections with the given list, then drops
	 * tempAnalysisSelection. Without an IVC database nothing is restored, but the snapshot is
	 * still dropped.
	 */
	public void restoreTrisselsSelections(List<AnalysisSection> analysisSections) {

		if (null == mAnalysisSelection) {
			AccountManager mgr = getAccountManager();
			if (mgr.getIVCDatabase() != null) {
				mAnalysisSelection = mgr.getIVCDatabase().getSelection();
			}
		}

		if (null != mAnalysisSelection) {
			// The list is cleared before the new sections are added, so a restore replaces the old
			// sections rather than adding to them.
			mAnalysisSelection.getSections().clear();
			for (AnalysisSection analysisSection : analysisSections) {
				mAnalysisSelection.addSection(analysisSection);
			}
		}

		this.clearTmpTrisselsSelection();
	}

	/**
	 * Works like restoreTrisselsSelections for the interact selection, and also replaces its
	 * allergy sections with the given list.
	 */
	public void restoreInteractSelections(List<AnalysisSection> analysisSections, List<AllergySection> allergySections) {

		if (null == mInteractAnalysisSelection) {
			AccountManager mgr = getAccountManager();
			InteractDatabase interactDb = mgr.getInteractDatabase();
			if (interactDb != null) {
				mInteractAnalysisSelection = interactDb.getSelection();
			}
		}

		if (null != mInteractAnalysisSelection) {
			mInteractAnalysisSelection.getSections().clear();
			for (AnalysisSection analysisSection : analysisSections) {
				mInteractAnalysisSelection.addSection(analysisSection);
			}

			mInteractAnalysisSelection.getAllergySections().clear();
			mInteractAnalysisSelection.getAllergySections().addAll(allergySections);
		}

		this.clearTmpInteractSelection();
	}

	public void clearTmpInteractSelection () {
		tempInteractAnalysisSelection = null;
	}

	public void clearTmpTrisselsSelection () {
		tempAnalysisSelection = null;
	}

	/**
	 * Returns the selected book, or null if no book has been set
	 *
	 */
	public UpdatableDatabase getSelectedBook() {
		if(mSelectedBook!=null) {
			return mSelectedBook.get();
		}
		else{
			return null;
		}
	}

	/**
	 * Returns and removes the document stored for the given intent id
	 */
	public Document getSelectedDocument(Long intentId) {
		if(mDocumentMap==null&&!mDocumentMap.containsKey(intentId)){
			return null;
		}
		// The entry is removed after it is read, so each document is handed over only once.
		Document d = mDocumentMap.get(intentId);
		mDocumentMap.remove(intentId);
		return d;
	}

	public void setSelectedDocument(Long intentId, Document document) {
		if(mDocumentMap.containsKey(intentId)) {
			// A duplicate intent id is logged as a warning, and the new document replaces the old
			// one.
			Log.w("Lexicomp", "intent already exist in document map, override item");
		}
		mDocumentMap.put(intentId, document);
	}

	/**
	 * Stores the selection in one of three fields according to its runtime type. A null or any
	 * other type matches no branch and changes nothing.
	 */
	public void setDrugIdSelection(DrugIdSelection selection) {

		if(selection instanceof DrugIdDescriptionSelection) {
			mDrugIdDescriptionSelection = (DrugIdDescriptionSelection)selection;
		}
		else if (selection instanceof DrugIdIdentifierSelection) {
			mDrugIdIdentifierSelection = (DrugIdIdentifierSelection) selection;
		}
		else if (selection instanceof DrugIdGlobalIDSelection) {
			mDrugIdGlobalIDSelection = (DrugIdGlobalIDSelection) selection;
		}
	}

	public DrugIdIdentifierSelection getDrugIdIdentifierSelection() {
		return mDrugIdIdentifierSelection;
	}

	public DrugIdDescriptionSelection getDrugIdDescriptionSelection() {
		return mDrugIdDescriptionSelection;
	}

	public void setDrugIdDescriptionSelection(DrugIdDescriptionSelection drugIdDescriptionSelection) {
		this.mDrugIdDescriptionSelection = drugIdDescriptionSelection;
	}

	public DrugIdGlobalIDSelection getDrugIdGlobalIDSelection() {
		return this.mDrugIdGlobalIDSelection;
	}

	public void setDrugIdGlobalIDSelection(DrugIdGlobalIDSelection drugIdGlobalIDSelection) {
		this.mDrugIdGlobalIDSelection = drugIdGlobalIDSelection;
	}


	/**
	 * Return a list of books available to user fro the monograph
	 *
	 */
	public List<UpdatableDatabase> getBookList() {
		// Cached after the first load. Passing null to setBookList makes the next call reload the
		// list from the account manager.
		if (mBookList == null) {
			AccountManager amgr = getAccountManager();
			mBookList = amgr.getUnexpiredBookList(false, false);
		}
		return mBookList;
	}

	public void setBookList(List<UpdatableDatabase> books) {
		mBookList = books;
	}

	public List<LibraryDocument> getDocumentsByGlobalId(){
		return mDocumentsByGlobalId;
	}

	public void setDocumentsByGlobalId(List<LibraryDocument> docs) {
		mDocumentsByGlobalId = docs;
	}

	public List<String> getSupportedTabs() {

		// Fetched from the account manager on every call, unlike the cached book list.
		AccountManager mgr = this.getAccountManager();
		return mgr.getDefaultTabs();
	}

	public String getCurrentLibraryField(){
		return mCurrentFields;
	}

	public void setCurrentLibraryField(String searchFields){
		mCurrentFields = searchFields;
	}

	/*
	 * Method to close the databases and reset the document and params maps and the selections
	 */
	public void resetPhoneState() {
		// Does more than onClose: it also drops the selected book, evicts every cached bitmap and
		// rebuilds the active tabs.
		AccountManager _accountMgr = getAccountManager();
		_accountMgr.closeAll();

		mDocumentMap.clear();
		mParams.clear();
		if (null != mAnalysisSelection) {
			mAnalysisSelection.clear();
		}
		if (null != mInteractAnalysisSelection) {
			mInteractAnalysisSelection.clear();
		}
		if (null != mSelectedBook && null != mSelectedBook.get()) {
			mSelectedBook = null;
		}
		mDrugIdBitmapLruCache.evictAll();

		// Rebuilds the tabs from the account manager's current default tabs.
		initActiveModules();
	}

	/**
	 * Builds tab labels in the order given by the moduleOrder array. A module is kept only if it
	 * matches an authorised tab, ignoring case, and that tab equals one of the six module strings.
	 * Example: an order of Interact then Library, with Library and Interact authorised, gives the
	 * interact label followed by the library label.
	 */
	public void initActiveModules() {

		if (null == mActiveTabs) {
			mActiveTabs = new ArrayList<>();
		} else {
			mActiveTabs.clear();
		}

		String Library = getString(R.string.library);
		String Interact = getString(R.string.interact);
		String Calc = getString(R.string.calc);
		String Update = getString(R.string.update);
		String DrugID = getString(R.string.drugid);
		String IVCompat = getString(R.string.ivcompat);

		String[] moduleList = (getResources().getStringArray(R.array.moduleOrder));
		List<String> supportedTabsAuthorised = getSupportedTabs();
		for (String module : moduleList) {
			for (String supportedTab : supportedTabsAuthorised) {
				if ((supportedTab.equals(Library)) && (module.equalsIgnoreCase(supportedTab))) {
					mActiveTabs.add(getResources().getString(R.string.home_library_button_text));
					break;
				} else if ((supportedTab.equals(Interact)) && (module.equalsIgnoreCase(supportedTab))) {
					mActiveTabs.add(getResources().getString(R.string.home_interact_button_text));
					break;
				} else if ((supportedTab.equals(Calc)) && (module.equalsIgnoreCase(supportedTab))) {
					mActiveTabs.add(getResources().getString(R.string.home_calc_button_text));
					break;
				} else if ((supportedTab.equals(DrugID)) && (module.equalsIgnoreCase(supportedTab))) {
					mActiveTabs.add(getResources().getString(R.string.home_drugid_button_text));
					break;
				} else if ((supportedTab.equals(Update)) && (module.equalsIgnoreCase(supportedTab))) {
					mActiveTabs.add(getResources().getString(R.string.home_update_button_text));
					break;
				} else if ((supportedTab.equals(IVCompat)) && (module.equalsIgnoreCase(supportedTab))) {
					mActiveTabs.add(getResources().getString(R.string.home_ivc_button_text));
				}
			}
		}

		// Info button will always be the last one in the list
		mActiveTabs.add(getResources().getString(R.string.home_info_button_text));
	}

	/**
	 * Rebuilds only when the list is null or empty. After initActiveModules the list holds at
	 * least the info label, so later calls reuse it.
	 */
	public List<String> getActiveModules() {
		if (null == mActiveTabs || mActiveTabs.isEmpty()) {
			initActiveModules();
		}

		return mActiveTabs;
	}

	//Update server host based on app's environment
	public String getUpdateServerHostName() {
		// Each host and key getter below reads environment-specific values from AppUtil on every
		// call.
		return AppUtil.Companion.getInstance(this).updateServer();
	}

	public String getCouchBaseGatewayServerHostName() {
		return AppUtil.Companion.getInstance(this).couchBaseAdminGateway();
	}

	public String getCouchBaseGatewaySigningKey() {
		return AppUtil.Companion.getInstance(this).couchBaseGatewaySigningKey();
	}

	public String getEdgeServiceHostName(){
		return AppUtil.Companion.getInstance(this).edgeServer();
	}

	public String getEnvironment() { return AppUtil.Companion.getInstance(this).environmentType(); }

	public Boolean isDevelopersMenuEnabled(){
		return AppUtil.Companion.getInstance(this).isDevelopersMenuEnabled();
	}

	//Construct mobile services url on the update server
	public String getMobileServicesAddress(String query) {
		// The query is inserted directly after /mobile-services. For example, host H and query Q
		// produce H/mobile-servicesQ.
		return String.format(getUpdateServerHostName() + "/mobile-services%s", query);
	}

	public String getServicesAddress(String command){
		// The edge host is joined straight to services/ with no separator in between.
		return String.format(getEdgeServiceHostName() + "services/%s", command);
	}

	/**
	 * An inner class, so getDatabase can call the enclosing application's getAccountManager.
	 */
	public class Params {
		private int mProductId;
		private FilteredTableDataSource mIndex;

		Params(FilteredTableDataSource index, int productId) {
			mIndex = index;
			mProductId = productId;
		}

		public FilteredTableDataSource getIndex() {
			return mIndex;
		}

		public UpdatableDatabase getDatabase() {
			AccountManager mgr = getAccountManager();
			return mgr.getUpdatableDatabaseByProductId(mProductId);
		}
	}

	public WeakReference<Activity> getCurrentActivityReference() {
		return this.mCurrentActivityReference;
	}

	public LexiUsageManager getLexiUsageManager() {
		return this.mLexiUsageManager;
	}

	/**
	 * @return the listener registered for module download progress
	 */
	public DownloadProgressListener getModuleDownloadProgressListener() {
		return this.mDownloadProgressListener;
	}

	public void setModuleDownloadProgressListener(DownloadProgressListener listener) {
		this.mDownloadProgressListener = listener;
	}

	private void activityLifeCycleCallBacks() {
		// Counts the started activities to track when the app enters and leaves the foreground
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {

				// Passes only on the count going from 0 to 1. During rotation the old activity
				// stops with the flag set, so the count falls to 0 without leaving the foreground,
				// and the new activity's start from 0 to 1 is skipped.
				if (++activityReferences == 1 && !isActivityChangingConfigurations) {

					VersionCheckDataManager versionCheckDataManager = new VersionCheckDataManager(activity);
					// The version check runs with a null callback on every entry to the
					// foreground.
					versionCheckDataManager.checkVersion(null);

					ServerInfoDataManager dataManager = ServerInfoDataManager.Companion.getInstance(activity);
					if (sharedPrefs.isLoggedIn()) {
						//Fetching the latest assetInfo
						dataManager.getAssetInfo(null);
						// Once the edge info arrives, this navigates to the main screen if content
						// delivery is enabled and the what's-new page has not been shown.
						dataManager.getInfoFromEdgeService(() -> {
							// Go to the main screen if the what's new page was not shown yet
							if(dataManager.isContentDeliveryFeatureEnabled() && Boolean.FALSE.equals(SharedPreferencesManager.Companion.getInstance(activity).isWhatsNewShown())) {
								NavigationManager.Companion.goToMain(activity);
							}
						});
					}
					// The resumed event is logged only when the app returns to the foreground, not
					// on the first foreground entry after launch.
					if(!isFreshLaunch) {
						mLexiUsageManager.logUsage(LexiUsageEvents.lmoAppResumed());
					}
					if(isFreshLaunch) {
						isFreshLaunch = false;
					}
					isAppInForeground = true;
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Tracks the most recently resumed activity for getCurrentActivityReference.
				mCurrentActivityReference = new WeakReference<>(activity);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				// Recorded before the decrement, so the check below and the next start both see
				// whether this stop came from a configuration change.
				isActivityChangingConfigurations = activity.isChangingConfigurations();
				if (--activityReferences == 0 && !isActivityChangingConfigurations) {
					isAppInForeground = false;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}
		});
	}
}
