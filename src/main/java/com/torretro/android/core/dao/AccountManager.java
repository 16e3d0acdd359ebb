/*
 * Keeps the user's content databases grouped by module name, along with the shared favorites,
 * history and notes databases, and runs the account and device registration requests. The module
 * map lives in mDatabaseMap. loadAllModules rebuilds it from a set of JSON strings kept in shared
 * preferences, and most lookups reach it through getAllModules, which loads it on first use.
 * updateRegisteredProductList merges server product codes into the map, writes it back and reloads
 * it, so stored JSON and memory stay in step. The registration methods post an XML body, parse the
 * XML reply with DeviceIDResponseHandler and turn the status header into a RegistrationResult
 * code. init must run before anything that uses refreshAccountDataUseCase, because that field is
 * set nowhere else.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torretro.android.core.R;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.domain.usecase.RefreshAccountDataUseCase;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.http.HttpException;
import com.torretro.android.core.http.HttpRequest;
import com.torretro.android.core.http.HttpStringResponse;
import com.torretro.android.core.interfaces.OnCompleteListener;
import com.torretro.android.core.managers.IAPManager;
import com.torretro.android.core.managers.SharedPreferencesManager;
import com.torretro.android.core.model.AuthCodeData;
import com.torretro.android.core.model.Bookplate;
import com.torretro.android.core.model.ForgotPasswordResult;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.RegistrationResult;
import com.torretro.android.core.service.edge.ServerInfoDataManager;
import com.torretro.android.core.utils.AESEncryption;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.AppUtil;
import com.torretro.android.core.utils.DeviceUtils;
import com.torretro.android.core.utils.FileUtils;
import com.torretro.android.core.utils.FirebaseAnalyticsManager;
import com.torretro.android.core.utils.IOUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.StringExtensionsKt;
import com.torretro.android.core.utils.StringUtils;
import com.torretro.android.core.utils.parser.DeviceIDResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.koin.java.KoinJavaComponent;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AccountManager {
    public static final String NOTESDB = "notes.db";
    private static final String TAG = "AccountManager";
    /**
     * The relative path under book roots that we used to place media files in.
     */
    private static final String OBSOLETE_MEDIA_REL_PATH = "/media";
    /**
     * Used to resolve the module-name string resources. The keys of mDatabaseMap are compared
     * against those resolved strings, so this context has to resolve them the same way the stored
     * data was written.
     */
    private Context mContext;
    /**
     * Maps a module name to its content databases. It stays null until loadAllModules first runs,
     * and each load replaces the whole map rather than editing it. Favorites and history never
     * appear here after a load, because the preference reader stores them in their own fields
     * instead.
     */
    public Map<String, List<UpdatableDatabase>> mDatabaseMap = null;
    public boolean updateOnly = true;
    /**
     * The DeleteExpiredTask that is currently registered, if any. A task registers itself in
     * onPreExecute and clears the field in onPostExecute, and stopDeleteTasks also clears it.
     * While the field is set, a newly started task cancels itself instead of running alongside the
     * registered one.
     */
    private DeleteExpiredTask deleteExpiredTask = null;
    /**
     * Flat snapshot of every module's databases, rebuilt by loadUpdates after each map load or
     * item replacement, so it can lag behind direct edits to the lists inside mDatabaseMap.
     */
    private List<UpdatableDatabase> mUpdateItems = null;

    /**
     * These three are created lazily by their getters. mHistory and mFavorites can also be filled
     * earlier, while stored database JSON is being parsed.
     */
    private HistoryDatabase mHistory;
    private NotesDatabase mNotes;
    private FavoritesDatabase mFavorites;
    private SharedPreferencesManager sharedPrefs;
    private LexiApplication mApplication;
    /**
     * Per module, the expired databases whose product code is not yet in the stored set of
     * expirations already shown. loadAllModules rebuilds it from scratch on each load.
     */
    private Map<String, List<UpdatableDatabase>> mNewlyExpired = new HashMap<>();

    /**
     * A single-thread scheduler that runs RunnableRefreshIAPInfo periodically once init has
     * scheduled it.
     */
    private ScheduledExecutorService scheduledPool = Executors.newScheduledThreadPool(1);
    private IAPManager iapManager;
    private AppUtil appUtil;
    private RefreshAccountDataUseCase refreshAccountDataUseCase;

    /**
     * The constructor does not load modules or fetch refreshAccountDataUseCase; init does both, so
     * the account-refresh paths need init to have run first.
     */
    public AccountManager(LexiApplication app, Context context) {
        mContext = context;
        sharedPrefs = SharedPreferencesManager.Companion.getInstance(mContext);
        mApplication = app;
        iapManager = new IAPManager(mContext);
        appUtil = new AppUtil(mContext);

    }

    /**
     * Reloads the preferences helper, fetches the refresh use case from Koin, loads the module map
     * and lets the application set up its active modules. It then starts the in-app purchase
     * check: the first run comes 20 seconds later and then one every 30 seconds, so the second
     * check falls at 50 seconds. Each call to init adds another repeating schedule on the same
     * pool.
     */
    public synchronized void init() {
        sharedPrefs = SharedPreferencesManager.Companion.getInstance(mContext);
        this.refreshAccountDataUseCase = KoinJavaComponent.get(RefreshAccountDataUseCase.class);
        loadAllModules();
        mApplication.initActiveModules();
        scheduledPool.scheduleAtFixedRate(new RunnableRefreshIAPInfo(), 20, 30, TimeUnit.SECONDS);
    }

    /**
     * Returns true as soon as one non-null database in any module is not expired. For example,
     * library [A expired, B active] gives true, and a map whose databases are all expired gives
     * false. An empty map also gives false. While the map is still null, before any load, the
     * answer is true.
     */
    public boolean hasActiveSubscription() {
        if (mDatabaseMap == null) {
            return true;
        }

        for (String modName : mDatabaseMap.keySet()) {
            List<UpdatableDatabase> dbList = mDatabaseMap.get(modName);
            for (UpdatableDatabase db : dbList) {
                if (db == null) {
                    continue;
                }
                if (!db.isExpired()) {
                    return true;
                }
            }
        }
        // if all are expired return false
        return false;
    }

    /**
     * True if there are any products in a module that are about to expire
     *
     * @return boolean
     */
    public boolean hasProductsAboutToExpire() {
        // As in hasActiveSubscription, the answer is true before the map is loaded. Null entries
        // are skipped, and the first database reporting isAboutToExpire ends the scan.
        if (mDatabaseMap == null) {
            return true;
        }

        for (String modName : mDatabaseMap.keySet()) {
            List<UpdatableDatabase> dbList = mDatabaseMap.get(modName);
            for (UpdatableDatabase db : dbList) {
                if (db == null) {
                    continue;
                }
                if (db.isAboutToExpire()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean downloadedDatabasesExist() {
        // Only the library module is checked, and getAllModules loads the map first if it is still
        // null.
        List<UpdatableDatabase> dblist = getAllModules().get(mContext.getString(R.string.library));
        if (dblist != null) {
            for (UpdatableDatabase book : dblist) {
                // Consider the user to have databases if there is one existing.
                if (book.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean getUpdateOnly() {
        return updateOnly;
    }

    public void setUpdateOnly(boolean updateOnly) {
        this.updateOnly = updateOnly;
    }

    /**
     * Merges server product codes, keyed by module name, into the module map, writes the result to
     * preferences and reloads it. It returns display lines of the form "title - short date" for
     * products that were newly added and are not expired, or whose expiry moved to a time still in
     * the future. Being synchronized, it cannot interleave with init or loadAllModules on this
     * instance.
     */
    public synchronized List<String> updateRegisteredProductList(Map<String, List<AuthCodeData>> productCodesByModule) {
        List<String> newProducts = new ArrayList<>();
        // This is the live mDatabaseMap rather than a copy, so the clear and remove below change
        // the loaded map itself.
        Map<String, List<UpdatableDatabase>> databaseList = getAllModules();
        // check for deletes before updating new prodlist
        if (sharedPrefs.getProdlistJson().isEmpty()) {
            databaseList.clear();
        }

        Map<String, List<UpdatableDatabase>> newDatabaseMap = new HashMap<>();

        // A null input returns an empty list at once, after the possible clear above, so nothing
        // is written or reloaded.
        if (productCodesByModule == null) {
            return newProducts;
        }

        // An empty map means the account holds no products. Each existing database gets an
        // expiration of one millisecond after the epoch, which lies in the past, and has its
        // tracked bookplate versions reset. The unchanged map is then written back.
        if (productCodesByModule.isEmpty()) {
            for (String modName : databaseList.keySet()) {
                if (databaseList.get(modName) == null ||
                        databaseList.get(modName).isEmpty()) {
                    continue;
                }
                List<UpdatableDatabase> dbList = databaseList.get(modName);
                for (UpdatableDatabase db : dbList) {
                    if (db == null) {
                        continue;
                    }
                    db.setExpiration(new Date(1));
                    clearBookplatesDownloaded(db.getProductCode());
                }
            }
        } else {
            // here we need to update our databases with the data from the auth codes

            sharedPrefs.storeProdListCodes(productCodesByModule);

            DateFormat dateInstance = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

            // Entries under an empty module name are dropped before the rebuild, so they do not
            // carry over into newDatabaseMap.
            if (databaseList.keySet().contains("")) {
                databaseList.remove("");
            }

            // Rebuilds each existing module's list. A database the server still lists takes the
            // server's expiry and title. One the server no longer lists is expired and its
            // bookplates are reset. Because the inner search does not stop at a match, the last
            // AuthCodeData with the same id wins.
            for (String moduleName : databaseList.keySet()) {
                newDatabaseMap.put(moduleName, new ArrayList<>());
                for (UpdatableDatabase updatableDatabase : databaseList.get(moduleName)) {
                    AuthCodeData multiProductCodes = null;
                    if (productCodesByModule.containsKey(moduleName)) {
                        List<AuthCodeData> authCodeDataList = productCodesByModule.get(moduleName);
                        for (AuthCodeData authCodeData : authCodeDataList) {
                            if (updatableDatabase.getProductId().equals(authCodeData.getId())) {
                                multiProductCodes = authCodeData;
                            }
                        }
                    }

                    if (multiProductCodes != null) {
                        long oldExpiry = updatableDatabase.getExpiration().getTime();
                        long newExpiry = multiProductCodes.getExpiration().getTime();
                        // The expiry is changed only when it differs. For example, with an old
                        // expiry of 1000 ms, a new expiry of 5000 ms and the current time at 3000
                        // ms, the database is updated and reported. A new expiry of 2000 ms would
                        // be updated but not reported, and an equal expiry does neither.
                        if (oldExpiry != newExpiry) {
                            updatableDatabase.setExpiration(multiProductCodes.getExpiration());
                            if (newExpiry > new Date().getTime()) {
                                newProducts.add(multiProductCodes.getTitle() + " - " + dateInstance.format(multiProductCodes.getExpiration()));
                            }
                        }

                        if (!multiProductCodes.getTitle().equals(updatableDatabase.getTitle())) {
                            updatableDatabase.setTitle(multiProductCodes.getTitle());
                        }
                    } else {
                        updatableDatabase.setExpiration(new Date(1));
                        clearBookplatesDownloaded(updatableDatabase.getProductCode());
                    }
                    newDatabaseMap.get(moduleName).add(updatableDatabase);
                }
            }

            // now we want to find any newly added products and add them to the newDatabaseMap
            for (String moduleName : productCodesByModule.keySet()) {
                // skip anything that isn't a module
                if (moduleName.equals("options")) { // check for cloud backup flag
                    List<AuthCodeData> authCodeDataList = productCodesByModule.get(moduleName);
                    for (AuthCodeData authCodeData : authCodeDataList) {
                        if (authCodeData.getTitle().equals("optionNoCloudBackup")) {
                            sharedPrefs.setCloudBackup(String.valueOf(!authCodeData.doesExist()));
                        } else {
                            sharedPrefs.setDynamicPrepend(String.valueOf(authCodeData.doesExist()));
                        }
                    }
                    continue;
                }
                if (!newDatabaseMap.containsKey(moduleName)) {
                    newDatabaseMap.put(moduleName, new ArrayList<>());
                }

                List<AuthCodeData> authCodeDataList = productCodesByModule.get(moduleName);
                for (AuthCodeData authCodeData : authCodeDataList) {
                    // Only ids that the current map does not resolve, and that are not expired,
                    // are added. The lookup routes some ids to fixed modules, as
                    // getUpdatableDatabaseByProductId shows. For an unrecognised module name the
                    // factory returns null; that null is added here, and the writer skips null
                    // entries.
                    if (getUpdatableDatabaseByProductId(authCodeData.getId()) == null &&
                            authCodeData.isNotExpired()) {

                        UpdatableDatabase db = getUpdatableDatabaseForAuthCodeData(authCodeData, moduleName);

                        newDatabaseMap.get(moduleName).add(db);
                        newProducts.add(authCodeData.getTitle() + " - " + dateInstance.format(authCodeData.getExpiration()));

                    }
                }
            }

            databaseList = newDatabaseMap;
        }
        // Written before the reload, because loadAllModules rebuilds mDatabaseMap from this stored
        // JSON. Favorites and history are added to the stored set by the writer itself.
        writeDatabaseMapToSharedPreferences(databaseList);

        List<UpdatableDatabase> additionalDBs =
                Arrays.asList(getFavoritesDb(), getNotesDb(), getHistoryDb());
        databaseList.put("additionalDBs", additionalDBs);

        // The reload creates fresh database objects from the stored JSON, recomputes the
        // newly-expired map and may start a DeleteExpiredTask.
        loadAllModules();
        mApplication.initActiveModules();
        return newProducts;
    }

    /**
     * Closes the shared databases that have been created, then every module database. If the map
     * was never loaded, getAllModules parses the stored JSON first just so it can close the
     * result.
     */
    public synchronized void closeAll() {
        if (mHistory != null) {
            mHistory.close();
        }
        if (mNotes != null) {
            mNotes.close();
        }
        if (mFavorites != null) {
            mFavorites.close();
        }
        closeAllModuleDatabases();
    }

    private void closeAllModuleDatabases() {
        Map<String, List<UpdatableDatabase>> databaseList = getAllModules();
        if (databaseList != null) {
            for (String module : databaseList.keySet()) {
                for (UpdatableDatabase db : databaseList.get(module)) {
                    db.close();
                }
            }
        }
    }

    /**
     * Deletes depth-first, so a directory's children go before the directory itself. The first
     * file that fails to delete throws FileNotFoundException naming it, and whatever remains is
     * left in place.
     */
    private void deleteRecursively(File file) throws IOException {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            throw new FileNotFoundException(String.format("Failed to delete file: %s", file.getName()));
        }
    }

    /**
     * Keeps every database in the "ivcompat" module except expired ones with product id 200. For
     * example, [1504 expired, 200 expired, 200 active] gives [1504 expired, 200 active].
     */
    public List<UpdatableDatabase> getIVCompatModuleBooks() {
        List<UpdatableDatabase> databases = new ArrayList<>();
        for (UpdatableDatabase db : getDatabasesByModuleName("ivcompat")) {
            if (db.getProductId() != 200) {
                databases.add(db);
            } else if (db.getProductId() == 200 && !db.isExpired()) {
                databases.add(db);
            }
        }
        return databases;
    }

    /**
     * Builds the module-specific database for a granted product, with its folder at the managed
     * path plus "/" plus the product code, for example "<managed>/ABC". The module name is matched
     * against the five module string resources; any other name returns null.
     */
    private UpdatableDatabase getUpdatableDatabaseForAuthCodeData(AuthCodeData authCode, String moduleName) {

        int productId = authCode.getId();
        Date expiration = authCode.getExpiration();
        String productCode = authCode.getCode();
        String path = String.format(Locale.US, "%s/%s", appUtil.getAndroidManagedPath(), productCode);
        String productName = authCode.getTitle();

        if (moduleName.equals(mContext.getString(R.string.library))) {
            return LibraryDatabase.getInstance(mApplication, mContext, productId, productCode, path, productName, expiration);
        } else if (moduleName.equals(mContext.getString(R.string.interact))) {
            return InteractDatabase.getInstance(mApplication, mContext, productId, productCode, path, productName, expiration);
        } else if (moduleName.equals(mContext.getString(R.string.drugid))) {
            return DrugIdDatabase.getInstance(mApplication, mContext, productId, productCode, path, productName, expiration);
        } else if (moduleName.equals(mContext.getString(R.string.calc))) {
            return CalcDatabase.getInstance(mApplication, mContext, productId, productCode, path, productName, expiration);
        } else if (moduleName.equals(mContext.getString(R.string.ivcompat))) {
            return IVCDatabase.getInstance(mApplication, mContext, productId, productCode, path, productName, expiration);
        }

        return null;
    }

    /**
     * Rebuilds the module map from preferences. It reads the JSON product list first and falls
     * back to the older string set when that is empty. If reading the JSON throws
     * ClassCastException, json stays "" and the fallback applies. The result is a
     * ConcurrentHashMap keyed by module resource name.
     */
    public Map<String, List<UpdatableDatabase>> getUpdatableDatabaseListFromSharedPreferences() {
        Map<String, List<UpdatableDatabase>> databaseList = new ConcurrentHashMap<>();

        // it might be a class cast exception here, check for it
        String json = "";
        try {
            json = sharedPrefs.getProdListJson();
        } catch (ClassCastException ignored) {

        }
        LinkedHashSet<String> databases;
        // Fall back to the older stored database set if there is no prodlist json
        if (json.isEmpty()) {
            Set<String> oldDbList = sharedPrefs.getDatabaseMap();
            if (oldDbList.isEmpty()) {
                databases = new LinkedHashSet<>();
            } else {
                databases = new LinkedHashSet<>(oldDbList);
            }


        } else {
            // Gson parses the stored JSON array into a LinkedHashSet, so the entries are read in
            // their stored order.
            databases = new Gson().fromJson(json, new TypeToken<LinkedHashSet<String>>() {
            }.getType());
        }


        if (!databases.isEmpty()) {
            UpdatableDatabase db;
            Database favDb, histDb;
            String module;
            for (String database : databases) {
                try {
                    // DatabaseJSONFactory turns each stored string into a database object. Its
                    // concrete class, not a stored tag, decides which module it joins.
                    db = DatabaseJSONFactory.databaseForJSON(database, mApplication, mContext);
                    module = null;
                    if (db instanceof CalcDatabase) {
                        module = mContext.getString(R.string.calc);
                    } else if (db instanceof LibraryDatabase) {
                        module = mContext.getString(R.string.library);
                    } else if (db instanceof DrugIdDatabase) {
                        module = mContext.getString(R.string.drugid);
                    } else if (db instanceof InteractDatabase) {
                        module = mContext.getString(R.string.interact);
                    } else if (db instanceof IVCDatabase) {
                        module = mContext.getString(R.string.ivcompat);
                    } else if (db instanceof FavoritesDatabase) {
                        // Favorites and history are captured into their fields and kept out of the
                        // map, so the module lists hold only content databases.
                        favDb = db;
                        mFavorites = (FavoritesDatabase) favDb;
                        continue;
                    } else if (db instanceof HistoryDatabase) {
                        histDb = db;
                        mHistory = (HistoryDatabase) histDb;
                        continue;
                    }

                    if (!databaseList.containsKey(module)) {
                        databaseList.put(module, new ArrayList<>());
                    }
                    databaseList.get(module).add(db);
                } catch (JSONException e) {
                    Log.e(TAG, String.format("Could not parse JSON for database '%s'",
                            database));
                }
            }
        }
        return databaseList;
    }

    /**
     * Each database becomes one JSONObject string tagged with its module name, and favorites and
     * history are added under their own tags. A JSONException stops collecting, but entries
     * already gathered are still saved. When nothing was collected, both stored values are left
     * unchanged.
     */
    private void writeDatabaseMapToSharedPreferences(Map<String, List<UpdatableDatabase>> databaseList) {
        JSONObject array;
        LinkedHashSet<String> databases = new LinkedHashSet<>();
        try {
            for (String modName : databaseList.keySet()) {
                List<UpdatableDatabase> dbList = databaseList.get(modName);
                for (UpdatableDatabase db : dbList) {
                    if (db == null) {
                        continue;
                    }
                    array = DatabaseJSONFactory.jsonForDatabase(db, modName);
                    databases.add(array.toString());
                }
            }
            if (getFavoritesDb() != null) {
                JSONObject favoriteJSON = DatabaseJSONFactory.jsonForDatabase(getFavoritesDb(), "favorites");
                databases.add(favoriteJSON.toString());
            }
            if (getHistoryDb() != null) {
                JSONObject historyJSON = DatabaseJSONFactory.jsonForDatabase(getHistoryDb(), "history");
                databases.add(historyJSON.toString());
            }

        } catch (JSONException e) {
            Log.e(TAG, "Could not generate JSON for database - %s", e);
        }

        if (!databases.isEmpty()) {
            // The same set is stored twice: as a Gson JSON array string, which the reader tries
            // first, and as a string set, which it falls back to when the JSON is empty.
            String prodList = new Gson().toJson(databases);
            sharedPrefs.setProdlistJson(prodList);
            sharedPrefs.setDatabaseMap(databases);
        }
    }

    /**
     * Objects.requireNonNull makes this throw NullPointerException if the preferences return no
     * set, rather than treating that as "not shown".
     */
    private boolean getExpirationAlreadyShown(String productCode) {
        Set<String> expirationItems = Objects.requireNonNull(sharedPrefs.getDatabaseExpiration());
        return expirationItems.contains(productCode);
    }

    /**
     * Order matters here. Stopping the delete task first keeps it from working on databases from
     * the map being replaced. The map is then parsed, legacy titles renamed and newly expired
     * databases collected. The update list is refreshed, and the delete task may start last.
     */
    private synchronized void loadAllModules() {
        // delete tasks can be messing with us
        stopDeleteTasks();
        mDatabaseMap = getUpdatableDatabaseListFromSharedPreferences();
        List<UpdatableDatabase> modList;
        mNewlyExpired = new HashMap<>();

        for (String modName : mDatabaseMap.keySet()) {
            List<UpdatableDatabase> dbList = mDatabaseMap.get(modName);
            for (UpdatableDatabase db : dbList) {
                // Migrates legacy display titles. The calc title must match exactly, while the
                // interact title is compared ignoring case.
                if (db.getTitle().equals(mContext.getString(R.string.old_lexi_calc_title)))
                    db.setTitle(mContext.getString(R.string.lexi_calc_title));
                if (db.getTitle().equalsIgnoreCase(mContext.getString(R.string.old_interact_title)))
                    db.setTitle(mContext.getString(R.string.interact_title));

                // A database counts as newly expired only while its product code is missing from
                // the stored set of expirations already shown.
                if (db.isExpired()) {
                    if (!getExpirationAlreadyShown(db.getProductCode())) {
                        if (!mNewlyExpired.containsKey(modName)) {
                            mNewlyExpired.put(modName, new ArrayList<>());
                        }
                        modList = mNewlyExpired.get(modName);
                        modList.add(db);
                    }
                }
            }
        }

        loadUpdates();

        boolean bRequiresReg = mApplication.getResources().getBoolean(R.bool.requires_registration);

        // if not CDS, then delete expired books only if registered (or not required reg)
        if (ServerInfoDataManager.Companion.getInstance(mContext).isContentDeliveryFeatureEnabled()) {
            // Do not run deleteExpiredTask if CDS Enabled
        } else if (sharedPrefs.getRegistrationCompleted() ||
                !bRequiresReg) {
            new DeleteExpiredTask().executeOnThreadPool();
        }
    }

    /**
     * Cancelling with true allows the running background thread to be interrupted. Clearing the
     * field lets the next task's onPreExecute register that task instead of cancelling itself.
     */
    public void stopDeleteTasks() {
        if (deleteExpiredTask != null) {
            deleteExpiredTask.cancel(true);
        }
        deleteExpiredTask = null;
    }

    /**
     * Runs the deletion over the given databases on the task's pool. If another delete task is
     * still registered, this one cancels itself in onPreExecute and deletes nothing.
     */
    public void deleteBooks(List<Database> dbList) {
        new DeleteExpiredTask().executeOnThreadPool(dbList.toArray(new UpdatableDatabase[dbList.size()]));
    }

    /**
     * Precondition: mDatabaseMap must already be loaded, because this reads the field directly
     * instead of going through getAllModules. Every entry in any module with the same product id
     * is replaced by dbItem. The update list and the stored JSON are then refreshed.
     */
    public void updateDatabaseMapItem(UpdatableDatabase dbItem) {
        for (List<UpdatableDatabase> dbList : mDatabaseMap.values()) {
            for (UpdatableDatabase db : dbList) {
                if (db.getProductId().equals(dbItem.getProductId())) {
                    dbList.set(dbList.indexOf(db), dbItem);
                }
            }
        }
        loadUpdates();
        writeDatabaseMapToSharedPreferences(mDatabaseMap);
    }

    /**
     * Stores the order the user arranged the library in: each book's position in the list
     * becomes its library order, and the map is persisted so the order survives a restart.
     */
    public void updateOrderFromLibrary(List<UpdatableDatabase> books) {
        for (int i = 0; i < books.size(); i++) {
            books.get(i).setLibraryOrder(i);
        }
        // The whole map is written, so the new order is stored only if the books passed in are the
        // same instances held in the module map.
        writeDatabaseMapToSharedPreferences(getAllModules());
    }

    public void setRegistrationCompleted(boolean completed) {
        sharedPrefs.setRegistrationCompleted(completed);
    }

    /**
     * Loads lazily on first access; later calls return the current map until a reload replaces it.
     */
    private Map<String, List<UpdatableDatabase>> getAllModules() {
        if (mDatabaseMap == null) {
            loadAllModules();
        }
        return mDatabaseMap;
    }

    /**
     * Flattens the module lists in the map's iteration order into a new list. Favorites, history
     * and notes are not part of the map, so they are not included.
     */
    public List<UpdatableDatabase> getAllModulesBooks() {
        Map<String, List<UpdatableDatabase>> databaseList = getAllModules();
        List<UpdatableDatabase> books = new ArrayList<>();

        if (databaseList != null) {
            for (String module : databaseList.keySet()) {
                List<UpdatableDatabase> moduleBooks = databaseList.get(module);
                if (moduleBooks != null) {
                    books.addAll(moduleBooks);
                }
            }
        }
        return books;
    }

    /**
     * Removes legacy media directories, located at DB_ROOT + "/media". These directories are
     * (recursively) deleted if found.
     */
    public void cleanupLegacyDatabaseMediaFiles() {
        final List<UpdatableDatabase> books = getAllModulesBooks();
        if (books.size() == 0)
            return;

        for (UpdatableDatabase book : books) {
            // For example, a product path "<root>/ABC" is checked at "<root>/ABC/media".
            String mediaPath = book.getProductPath() + OBSOLETE_MEDIA_REL_PATH;
            File mediaDir = new File(mediaPath);
            if (mediaDir.exists()) {
                try {
                    deleteRecursively(mediaDir);
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Created lazily in the managed path, unless parsing the stored JSON already filled mHistory.
     */
    public HistoryDatabase getHistoryDb() {
        if (mHistory == null) {
            mHistory = HistoryDatabase.getInstance(mApplication,
                    mContext, appUtil.getAndroidManagedPath());
        }
        return mHistory;
    }

    public String getDeviceId() {
        return sharedPrefs.getDeviceIdKeychain();
    }

    public String getRegisteredEmail() {
        return sharedPrefs.getEmail();
    }

    public boolean hasConnection() {
        return LexiApplication.isOnline();
    }

    /**
     * Refreshes the registered product list from the server, as the update service does.
     */
    public void loadRegisteredProductList() throws DeviceNotRegisteredException {
        // Both callbacks discard their values, so the caller gets no result or error from the
        // refresh.
        refreshAccountDataUseCase.invoke(error -> {}, result -> Unit.INSTANCE);
    }

    /**
     * True if a library database the user is registered for is not downloaded.
     */
    public boolean hasUndownloadedDatabases() {
        List<UpdatableDatabase> dblist = getAllModules().get(mContext.getString(R.string.library));
        if (dblist != null) {
            for (UpdatableDatabase book : dblist) {
                if (!book.exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The database's branding image (a bookplate) of the given name, or null when it has none.
     */
    public Bitmap getImageForDatabaseBrandingNamed(String name, UpdatableDatabase db) {
        return BitmapFactory.decodeFile(db.getBookplatePath(name, true));
    }

    public boolean isIAPCustomer() {
        return sharedPrefs.isIAPCustomer();
    }

    /** Epoch milliseconds; 0 when none is stored. */
    public Long getIAPExpiration() {
        return sharedPrefs.getExpirationForIAP();
    }

    /**
     * Opens the notes database in the first location that exists: the external path, then the old
     * internal path, then the managed path. A closed instance is reopened the same way. If
     * creation throws, the error is logged and the previous value of mNotes is returned, which may
     * be null or closed.
     */
    public NotesDatabase getNotesDb() {
        try {
            if (mNotes == null || !mNotes.isOpen()) {
                try {
                    File externalDir = new File(appUtil.getExternalPath());
                    if (externalDir.exists()) {
                        mNotes = NotesDatabase.getInstance(mApplication,
                                mContext, externalDir.getAbsolutePath());
                        return mNotes;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "External path not available: " + e.getMessage());
                }

                try {
                    File internalDir = new File(appUtil.getOldInternalPath());
                    if (internalDir.exists()) {
                        mNotes = NotesDatabase.getInstance(mApplication,
                                mContext, internalDir.getAbsolutePath());
                        return mNotes;
                    }
                } catch (Exception e) {
                    Log.w(TAG, "Old internal path not available: " + e.getMessage());
                }

                mNotes = NotesDatabase.getInstance(mApplication,
                        mContext, appUtil.getAndroidManagedPath());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize NotesDatabase: " + e.getMessage());
        }
        return mNotes;
    }

    /**
     * Created lazily in the managed path, unless parsing the stored JSON already filled
     * mFavorites.
     */
    public FavoritesDatabase getFavoritesDb() {
        if (mFavorites == null) {
            mFavorites = FavoritesDatabase.getInstance(mApplication,
                    mContext, appUtil.getAndroidManagedPath());
        }
        return mFavorites;
    }

    /**
     * Collects databases from all modules that exist on disk, are not being updated, and are
     * either unexpired or kept because content delivery is enabled. History and favorites are
     * appended before sorting, so they take part in the sort.
     */
    public List<UpdatableDatabase> getUnexpiredBooksWithModules(final boolean addFavoritesAndHistory, boolean sort) {
        final List<UpdatableDatabase> dbList = new ArrayList<>();
        final List<UpdatableDatabase> allDbList = getAllModulesBooks();

        if (allDbList != null) {
            for (UpdatableDatabase db : allDbList) {
                if (db.exists() &&
                        (!db.isExpired() || ServerInfoDataManager.Companion.getInstance(mContext).isContentDeliveryFeatureEnabled())) {
                    if (!db.isBeingUpdated()) dbList.add(db);
                }
            }
        }

        if (addFavoritesAndHistory) {
            dbList.add(getHistoryDb());
            dbList.add(getFavoritesDb());
        }

        if (sort) {
            // A library database goes before a non-library one. Two of the same kind fall back to
            // compareTo.
            Collections.sort(dbList, new Comparator<UpdatableDatabase>() {
                @Override
                public int compare(UpdatableDatabase first, UpdatableDatabase second) {
                    int result = first.compareTo(second);
                    // For example, a LibraryDatabase compared with a CalcDatabase gives -1 and the
                    // reverse gives 1, whatever compareTo says. Two library databases use
                    // compareTo alone.
                    if (result < 1 || (first instanceof LibraryDatabase) != (second instanceof LibraryDatabase)) {
                        if ((first instanceof LibraryDatabase) && !(second instanceof LibraryDatabase)) {
                            return -1;
                        } else if (!(first instanceof LibraryDatabase) && (second instanceof LibraryDatabase)) {
                            return 1;
                        } else {
                            return first.compareTo(second);
                        }
                    } else {
                        return result;
                    }
                }
            });
        }
        return dbList;
    }

    /**
     * Only library databases that exist on disk and are not expired are included. History and
     * favorites are appended when addExtras is set, and they are sorted along with the books by
     * their natural order.
     */
    public List<UpdatableDatabase> getUnexpiredBookList(boolean addExtras, boolean sort) {
        List<UpdatableDatabase> books = new ArrayList<>();
        List<UpdatableDatabase> dblist = getAllModules().get(mContext.getString(R.string.library));
        if (dblist != null) {
            for (UpdatableDatabase book : dblist) {
                if (book.exists()) {
                    if (!book.isExpired()) {
                        books.add(book);
                    }
                }
            }
        }

        if (addExtras) {
            books.add(getHistoryDb());
            books.add(getFavoritesDb());
        }
        if (sort) {
            Collections.sort(books);
        }

        return books;
    }

    /**
     * Returns getProductName for each expired library database, including databases that were
     * never downloaded.
     */
    public List<String> getExpiredBookCodes() {
        List<String> books = new ArrayList<>();
        List<UpdatableDatabase> dblist = getAllModules().get(mContext.getString(R.string.library));
        if (dblist != null) {
            for (UpdatableDatabase book : dblist) {
                if (book.isExpired()) {
                    books.add(book.getProductName());
                }
            }
        }
        return books;
    }

    /**
     * Never returns null. When the library module exists, the list returned is the map's own list,
     * so changing it changes the module map.
     */
    public List<UpdatableDatabase> getAllDatabasesInLibraryModule() {
        Map<String, List<UpdatableDatabase>> dblist = getAllModules();
        List<UpdatableDatabase> dbs = new ArrayList<>();
        if (dblist != null) {
            dbs = dblist.get(mContext.getString(R.string.library));
        }

        if (dbs == null) dbs = new ArrayList<>();
        return dbs;
    }

    /**
     * Like getAllDatabasesInLibraryModule but for any module key, with an empty new list when the
     * key is absent.
     */
    private List<UpdatableDatabase> getDatabasesByModuleName(String modname) {
        Map<String, List<UpdatableDatabase>> dblist = getAllModules();
        List<UpdatableDatabase> dbs = null;
        if (dblist != null) {
            dbs = dblist.get(modname);
        }
        if (dbs == null) dbs = new ArrayList<>();
        return dbs;
    }

    /**
     * Matches the book code against the product code or product name, ignoring case. The loop does
     * not stop at a match, so the last match wins. A matching entry that is not a LibraryDatabase
     * throws RuntimeException.
     */
    public LibraryDatabase getLibraryDatabase(String bookCode) {
        List<UpdatableDatabase> dblist = getDatabasesByModuleName(mContext.getString(R.string.library));
        LibraryDatabase ldb = null;
        if (dblist == null || dblist.isEmpty()) {
            return ldb;
        }

        for (UpdatableDatabase db : dblist) {
            if (db.getProductCode().equalsIgnoreCase(bookCode) ||
                    db.getProductName().equalsIgnoreCase(bookCode)) {
                if (db instanceof LibraryDatabase) {
                    ldb = (LibraryDatabase) db;
                } else {
                    throw new RuntimeException(String.format("%s isn't of type LibraryDatabase", db.toString()));
                }
            }
        }

        return ldb;
    }

    /**
     * Takes the first entry of the calc module. It returns null when the module is missing or
     * empty and throws RuntimeException when that entry is of another type.
     */
    public CalcDatabase getCalcDatabase() {
        List<UpdatableDatabase> dblist = getDatabasesByModuleName(mContext.getString(R.string.calc));
        CalcDatabase db = null;
        if (dblist == null || dblist.isEmpty()) {
            return db;
        }

        if (dblist.get(0) instanceof CalcDatabase) {
            db = (CalcDatabase) dblist.get(0);
        } else {
            throw new RuntimeException(String.format("%s isn't of type CalcDatabase", dblist.get(0).toString()));
        }

        return db;
    }

    /**
     * Same rule as getCalcDatabase, applied to the interact module.
     */
    public InteractDatabase getInteractDatabase() {
        List<UpdatableDatabase> dblist = getDatabasesByModuleName(mContext.getString(R.string.interact));
        InteractDatabase db = null;
        if (dblist == null || dblist.isEmpty()) {
            return db;
        }

        if (dblist.get(0) instanceof InteractDatabase) {
            db = (InteractDatabase) dblist.get(0);
        } else {
            throw new RuntimeException(String.format("%s isn't of type InteractDatabase", dblist.get(0).toString()));
        }

        return db;
    }

    /**
     * Uses the stored IV compat id, or the resource default, and resolves it through
     * getUpdatableDatabaseByProductId. A null result passes through the cast as null, but a
     * non-null database of another class would throw ClassCastException.
     */
    public IVCDatabase getIVCDatabase() {
        Integer producyId = sharedPrefs.getIvcDatabaseId();
        // The preference reads 0 when nothing is stored (0 is the interact module's id, never an IV compat one).
        if (producyId == null || producyId == 0) {
            producyId = mApplication.getResources().getInteger(R.integer.ivcompat_default_db_id);
        }
        return (IVCDatabase) getUpdatableDatabaseByProductId(producyId);
    }

    /**
     * Same rule as getCalcDatabase, applied to the drugid module.
     */
    public DrugIdDatabase getDrugIdDatabase() {
        List<UpdatableDatabase> dblist = getDatabasesByModuleName(mContext.getString(R.string.drugid));
        DrugIdDatabase db = null;
        if (dblist == null || dblist.isEmpty()) {
            return db;
        }

        if (dblist.get(0) instanceof DrugIdDatabase) {
            db = (DrugIdDatabase) dblist.get(0);
        } else {
            throw new RuntimeException(String.format("%s isn't of type DrugIdDatabase", dblist.get(0).toString()));
        }

        return db;
    }

    /**
     * Searches library databases by title, product name or product code, then calc databases by
     * title only; the first match returns. Each entry examined is cast to LibraryDatabase, so an
     * entry of another class reached before a match throws ClassCastException.
     */
    public LibraryDatabase getDocumentDatabase(String title) {
        List<UpdatableDatabase> dblist = getDatabasesByModuleName(mContext.getString(R.string.library));
        LibraryDatabase ldb = null;
        for (UpdatableDatabase db : dblist) {
            LibraryDatabase candidate = (LibraryDatabase) db;
            if (candidate.getTitle().equals(title) || candidate.getProductName().equals(title) || candidate.getProductCode().equals(title)) {
                ldb = candidate;
                break;
            }
        }

        if (ldb == null) {
            dblist = getDatabasesByModuleName(mContext.getString(R.string.calc));
            for (UpdatableDatabase db : dblist) {
                LibraryDatabase candidate = (LibraryDatabase) db;
                if (candidate.getTitle().equals(title)) {
                    ldb = candidate;
                    break;
                }
            }
        }

        return ldb;
    }


    /**
     * Lazily builds the update list; after that it returns the snapshot taken by the last
     * loadUpdates.
     */
    public List<UpdatableDatabase> getUpdateItems() {
        if (mUpdateItems == null) {
            loadUpdates();
        }
        return mUpdateItems;
    }

    /**
     * Builds a new list on each call, so earlier snapshots handed out are not changed by a reload.
     */
    private void loadUpdates() {
        mUpdateItems = getAllModulesBooks();
    }

    /**
     * Sends a GET to the update host at "/iphone/update?op=resetPwd&email=" with the encoded
     * address. A 200 gives result code 200 with the body, code 0 or an HttpException gives 0 with
     * the can't-connect text, and any other code gives -1 with that code in the message. The
     * response is closed in every case.
     */
    public ForgotPasswordResult sendForgotPasswordRequest(String emailAddress) {
        StringBuilder url = new StringBuilder();
        url.append(mApplication.getUpdateServerHostName());
        url.append("/iphone/update");
        url.append("?op=resetPwd&email=").append(encodeQueryValue(emailAddress));

        HttpStringResponse resp = null;
        ForgotPasswordResult result = null;

        try {
            resp = new HttpRequest()
                    .url(url)
                    .toStringResponse();
            int code = resp.getCode();
            String content = resp.getContent();

            if (code == 200) {
                result = new ForgotPasswordResult(200, content);
            } else if (code == 0) {
                // "$1" in the support message is replaced with the toll-free number resource.
                String message = mContext.getResources().getString(R.string.cant_connect_to_server_error_with_support).replace("$1", mContext.getResources().getString(R.string.tollFreePhoneNumber));
                result = new ForgotPasswordResult(0, message);
                FirebaseAnalyticsManager.INSTANCE.logNetworkError(new Exception(content));
            } else {
                String message = mContext.getResources().getString(R.string.server_error_with_code).replace("$1", resp.getCode() + "").replace("$2", mContext.getResources().getString(R.string.tollFreePhoneNumber));
                result = new ForgotPasswordResult(-1, message);
            }

        } catch (HttpException e) {
            String message = mContext.getResources().getString(R.string.cant_connect_to_server_error_with_support).replace("$1", mContext.getResources().getString(R.string.tollFreePhoneNumber));
            result = new ForgotPasswordResult(0, message);
            FirebaseAnalyticsManager.INSTANCE.logNetworkError(e);
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(resp);
        }

        return result;
    }

    // URL-encode a query parameter value
    public static String encodeQueryValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * The folder that holds the app-managed content: the same one AppUtil gives.
     */
    public String getAndroidManagedPath() {
        return appUtil.getAndroidManagedPath();
    }

    /**
     * A two-column cursor over the stored device id and email, read from preferences each time
     * getString is called. getCount reports 2, and getString ignores the row position: column 0
     * gives the device id and any other column gives the email. The numeric getters return 0,
     * isNull is false, and getType returns 0, which is Cursor.FIELD_TYPE_NULL.
     */
    public Cursor getDeviceIdKeychainCursor() {
        return new AbstractCursor() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public String[] getColumnNames() {
                return new String[]{"deviceid_v2", "email"};
            }

            @Override
            public String getString(int column) {
                return column == 0 ? sharedPrefs.getDeviceIdKeychain() : sharedPrefs.getEmail();
            }

            @Override
            public short getShort(int column) {
                return 0;
            }

            @Override
            public int getInt(int column) {
                return 0;
            }

            @Override
            public long getLong(int column) {
                return 0;
            }

            @Override
            public float getFloat(int column) {
                return 0;
            }

            @Override
            public double getDouble(int column) {
                return 0;
            }

            @Override
            public boolean isNull(int column) {
                return false;
            }

            @Override
            public int getType(int column) {
                return 0;
            }
        };
    }

    /**
     * Queries each listed content provider and reads its first row. A device id is kept only when
     * it differs from the stored device id and the provider's email equals the given email,
     * ignoring case. Query errors are logged and that provider is skipped. A null email gives an
     * empty set. The TreeSet sorts the ids and merges duplicates.
     */
    public Set<String> getDeviceIdPasteboard(String email) {
        TreeSet<String> deviceNumbers = new TreeSet<>();

        List<String> deviceServers = new ArrayList<>();

        deviceServers.add("content://com.torretro.android.lexicomp.providers.id/idv2");

        for (String providerUri : deviceServers) {
            Uri uri = Uri.parse(providerUri);
            Cursor c = null;
            String deviceNumber = null;
            String emailAddress = null;

            try {
                // fetch the device credentials for the given credential provider
                c = mApplication.getContentResolver().query(uri,
                        null,
                        null,
                        null,
                        null);

                // if the find was successful then we should have a device number
                if (c != null && c.moveToFirst()) {
                    // fetch the device number
                    int deviceNumbColIndex = c.getColumnIndex("deviceid_v2");
                    if (deviceNumbColIndex != -1) {
                        deviceNumber = c.getString(deviceNumbColIndex);
                    }
                    // fetch the email
                    int emailColIndex = c.getColumnIndex("email");
                    if (emailColIndex != -1) {
                        emailAddress = c.getString(emailColIndex);
                    }
                }
            } catch (SQLException e) {
                ActivityUtils.logError(e);
            } catch (Exception e) {
                ActivityUtils.logError(e);
            } finally {
                // close the cursor if it is defined and is not already closed
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }

            // at this point we should have a raw device number, so we need to add it to the result list
            // only persist the pasteboard deviceId if it is different from the deviceId in the keychain
            if ((deviceNumber != null) &&
                    (!deviceNumber.equals(sharedPrefs.getDeviceIdKeychain())) &&
                    (email != null) &&
                    (emailAddress != null) &&
                    (email.toLowerCase().equals(emailAddress.toLowerCase())))
                deviceNumbers.add(deviceNumber);
        }
        return deviceNumbers;
    }

    /**
     * Called for its side effects: getNotesDb may open or reopen the notes database, and
     * getFileStorage forces its file storage to be set up.
     */
    public void ensureDeviceIdSyncedAcrossStorageLocation() {
        // Force initialization of the notes database's file storage.
        NotesDatabase db = getNotesDb();
        if (db != null) {
            db.getFileStorage();
        }
    }

    /**
     * Migrates using the first id in the set's iteration order, which for a TreeSet is the
     * smallest. A null or empty set returns null without any request.
     */
    public RegistrationResult replaceDeviceIdKeychainWithPasteboard(String keychainDeviceId,
                                                                    Set<String> pasteboardDeviceIds) {
        // just get the first entry in the set
        if ((pasteboardDeviceIds != null) && (!pasteboardDeviceIds.isEmpty())) {
            String email = sharedPrefs.getEmail();
            String pasteboardDeviceId = pasteboardDeviceIds.toArray()[0].toString();
            return migrateDeviceIdForEmail(email, keychainDeviceId, pasteboardDeviceId);
        }

        return null;
    }

    /**
     * Like replaceDeviceIdKeychainWithPasteboard, but it passes no current device id, so the
     * request lists only the one id taken from the set.
     */
    public RegistrationResult storeDeviceIdKeychainInPasteboard(Set<String> authorizedDeviceIds) {
        // just get the first entry in the set
        if ((authorizedDeviceIds != null) && (!authorizedDeviceIds.isEmpty())) {
            String email = sharedPrefs.getEmail();
            String pasteboardDeviceId = authorizedDeviceIds.toArray()[0].toString();
            return migrateDeviceIdForEmail(email, null, pasteboardDeviceId);
        }

        return null;
    }

    //returning an xml string for the deviceId List
    public String deviceInfoXML(String keychainDeviceId, String pasteboardDeviceId) {
        String deviceModel = StringUtils.stringByEncodingHTMLEntities(DeviceUtils.Companion.deviceModel());

        String xml = "";

        //add customer data if customer is IAP
        if (sharedPrefs.isIAPCustomer()) {
            String lang = sharedPrefs.getIapCountry();

            xml += "<deviceInfo>" +
                    "<customer>" +
                    "<login>" + StringExtensionsKt.sanitizeXMLInput(sharedPrefs.getEmail()) + "</login>" +
                    "<country>" + lang + "</country>" +
                    "<expiration>" + sharedPrefs.getIapExpiration() + "</expiration>" +
                    "</customer>";
        } else {
            xml += "<deviceInfo>";
        }

        //device model
        xml += "<deviceModel>" + deviceModel + "</deviceModel>";
        //device os
        xml += "<deviceOS>" + mContext.getResources().getString(R.string.device_os_type) + "</deviceOS>";

        //device os version
        xml += "<deviceOSVersion>" + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")</deviceOSVersion>";
        //device locale
        xml += "<deviceLocale>" + Locale.getDefault().getLanguage() + "</deviceLocale>";
        //device ids
        xml += "<deviceIds>";
        if (keychainDeviceId != null) {
            xml += "<deviceId>" + keychainDeviceId + "</deviceId>";
        }
        if (pasteboardDeviceId != null) {
            xml += "<deviceId>" + pasteboardDeviceId + "</deviceId>";
        }
        xml += "</deviceIds>";

        xml += "</deviceInfo>";

        return xml;
    }

    /**
     * Posts the credentials and device info, then maps the response to a RegistrationResult. On
     * HTTP 200 with status header 1, the device id is stored and registration is marked complete,
     * and the result code is 101. A network failure gives 102. A parse failure gives 0 with the
     * unexpected-error text.
     */
    public RegistrationResult deactivateAllDevicesAndLogin(String emailAddress, String password) {
        StringBuilder url = new StringBuilder()
                .append(mApplication.getUpdateServerHostName())
                .append("/myaccount/rest/accountManager/deactivateAllDevices");
        // The body is an XML declaration, then <customer> holding the sanitized email and
        // password, the deviceInfo fragment, and the closing </customer>.
        String xmlToSend = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><customer>";
        xmlToSend += "<email>" + StringExtensionsKt.sanitizeXMLInput(emailAddress) + "</email>";
        xmlToSend += "<password>" + StringExtensionsKt.sanitizeXMLInput(password) + "</password>";


        String pasteboardDeviceId = null;
        // A second device id is sent only when a provider reports a different id under the same
        // email.
        Set<String> accounts = getDeviceIdPasteboard(emailAddress);
        if (accounts.size() > 0) {
            pasteboardDeviceId = accounts.toArray()[0].toString();
        }


        xmlToSend += deviceInfoXML(sharedPrefs.getDeviceIdKeychain(), pasteboardDeviceId);
        xmlToSend += "</customer>";
        HttpStringResponse resp = null;

        try {
            //make rest request
            resp = new HttpRequest()
                    .addHeader("Accept", "application/xml")
                    .url(url)
                    .postXML(xmlToSend)
                    .toStringResponse();

            int responseCode = resp.getCode();
            // A header value outside 1 to 6, including the 0 passed as the fallback, leaves status
            // at 0.
            int statusHeader = resp.getHeader("X-Lexicomp-Status", 0);

            //parse the response body
            int status = 0;
            DeviceIDResponseHandler xmlHandler = new DeviceIDResponseHandler();
            if (HttpURLConnection.HTTP_OK == responseCode) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // never resolve external entities from the response
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                reader.setContentHandler(xmlHandler);
                String responseXML = resp.getContent();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                InputSource inputSource = new InputSource(new ByteArrayInputStream(responseXML.getBytes()));
                reader.parse(inputSource);

            }

            //200 is http 'OK'; map the status header to a registration result code
            if (HttpURLConnection.HTTP_OK == responseCode && 1 == statusHeader) {
                status = 101;
                sharedPrefs.setDeviceId(xmlHandler.getDeviceID());
                sharedPrefs.setRegistrationCompleted(true);
                refreshAccountDataUseCase.invoke((error) -> {
                }, (success) -> {
                    return Unit.INSTANCE;
                });
            } else if (HttpURLConnection.HTTP_OK == responseCode && 2 == statusHeader) {
                status = 107;
            } else if (HttpURLConnection.HTTP_OK == responseCode && 3 == statusHeader) {
                status = 105;
            } else if (HttpURLConnection.HTTP_OK == responseCode && 4 == statusHeader) {
                status = 103;
            } else if (HttpURLConnection.HTTP_OK == responseCode && 5 == statusHeader) {
                status = 108;
            } else if (HttpURLConnection.HTTP_OK == responseCode && 6 == statusHeader) {
                status = 109;
            }

            // The error text is built for every response. For example, code 500 with header 0
            // fills "$1" with 500 and "$2" with 0, and "$3" gets the support number.
            String err = mContext.getResources().getString(R.string.server_error_with_status_and_code);
            err = err.replace("$1", responseCode + "");
            err = err.replace("$2", statusHeader + "");
            err = err.replace("$3", mContext.getResources().getString(R.string.tollFreePhoneNumber));

            RegistrationResult result = new RegistrationResult(status, err);

            if (HttpURLConnection.HTTP_OK == responseCode) {
                // On HTTP 200 the message becomes the status text parsed from the body, whatever
                // the header says; the code chosen above is kept.
                result = new RegistrationResult(status, xmlHandler.getStatus());
            }


            return result;

        } catch (IOException | HttpException e) {
            ActivityUtils.logError(e);
            FirebaseAnalyticsManager.INSTANCE.logNetworkError(e);
            return new RegistrationResult(102,
                    mContext.getString(R.string.cant_connect_to_server_error_with_support)
                            .replace("$1", mContext.getResources().getString(R.string.tollFreePhoneNumber)));

        } catch (SAXException | ParserConfigurationException e) {
            ActivityUtils.logError(e);

        } finally {
            IOUtils.closeQuietly(resp);
        }

        return new RegistrationResult(0, mContext.getString(R.string.unexpected_error));
    }

    /**
     * Posts the email and device info to the migrate endpoint. Header values map to the same codes
     * as in deactivateAllDevicesAndLogin. On header 1 it stores the returned device id, marks
     * registration complete and returns 101 with an empty message, without starting an account
     * refresh.
     */
    private RegistrationResult migrateDeviceIdForEmail(String email, String keychainDeviceId, String pasteBoardDeviceID) {

        StringBuilder url = new StringBuilder()
                .append(mApplication.getUpdateServerHostName())
                .append("/myaccount/rest/accountManager/migrateDeviceId");
        String xmlToSend = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><customer>";
        xmlToSend += "<email>" + email + "</email>";

        xmlToSend += deviceInfoXML(keychainDeviceId, pasteBoardDeviceID);

        xmlToSend += "</customer>";
        HttpStringResponse resp = null;

        try {
            //make rest request
            resp = new HttpRequest()
                    .addHeader("Accept", "application/xml")
                    .url(url)
                    .postXML(xmlToSend)
                    .toStringResponse();

            int statusHeader = resp.getHeader("X-Lexicomp-Status", 0);

            //parse the response body
            int status = 0;
            DeviceIDResponseHandler xmlHandler = new DeviceIDResponseHandler();
            if (HttpURLConnection.HTTP_OK == resp.getCode()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // never resolve external entities from the response
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                reader.setContentHandler(xmlHandler);
                String responseXML = resp.getContent();
                InputSource inputSource = new InputSource(new ByteArrayInputStream(responseXML.getBytes()));
                reader.parse(inputSource);

            }

            //200 is http 'OK'; map the status header to a registration result code
            if (HttpURLConnection.HTTP_OK == resp.getCode() && 1 == statusHeader) {

                String deviceId = xmlHandler.getDeviceID();
                sharedPrefs.setDeviceId(deviceId);
                sharedPrefs.setRegistrationCompleted(true);

                return new RegistrationResult(101, "");
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 2 == statusHeader) {
                status = 107;
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 3 == statusHeader) {
                status = 105;
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 4 == statusHeader) {
                status = 103;
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 5 == statusHeader) {
                status = 108;
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 6 == statusHeader) {
                status = 109;
            }

            String err = mContext.getResources().getString(R.string.server_error_with_status_and_code);
            err = err.replace("$1", resp.getCode() + "");
            err = err.replace("$2", statusHeader + "");
            err = err.replace("$3", mContext.getResources().getString(R.string.tollFreePhoneNumber));

            RegistrationResult result = new RegistrationResult(status, err);

            if (HttpURLConnection.HTTP_OK == resp.getCode()) {
                result = new RegistrationResult(status, xmlHandler.getStatus());
            }


            return result;

        } catch (IOException | HttpException e) {
            ActivityUtils.logError(e);
            FirebaseAnalyticsManager.INSTANCE.logNetworkError(e);
            return new RegistrationResult(102,
                    mContext.getString(R.string.cant_connect_to_server_error_with_support)
                            .replace("$1", mContext.getResources().getString(R.string.tollFreePhoneNumber)));

        } catch (SAXException | ParserConfigurationException e) {
            ActivityUtils.logError(e);

        } finally {
            IOUtils.closeQuietly(resp);
        }

        return new RegistrationResult(0, mContext.getString(R.string.unexpected_error));
    }

    /**
     * Posts the account fields, with names, email and password sanitized, plus device info to the
     * create endpoint. On HTTP 200 with header 1 it stores the email and device id, marks
     * registration complete and starts an account refresh. Other headers map to codes as in
     * deactivateAllDevicesAndLogin, a network error gives 102 and a parse failure gives 0.
     */
    public RegistrationResult createAccount(String firstname, String lastname, String emailAddress,
                                            String password, int occupation, int setting, String country) {
        StringBuilder url = new StringBuilder()
                .append(mApplication.getUpdateServerHostName())
                .append("/myaccount/rest/accountManager/createCustomerAccount/v2");
        String xmlToSend = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?><customer>";
        xmlToSend += "<firstname>" + StringExtensionsKt.sanitizeXMLInput(firstname) + "</firstname>";
        xmlToSend += "<lastname>" + StringExtensionsKt.sanitizeXMLInput(lastname) + "</lastname>";
        xmlToSend += "<email>" + StringExtensionsKt.sanitizeXMLInput(emailAddress) + "</email>";
        xmlToSend += "<password>" + StringExtensionsKt.sanitizeXMLInput(password) + "</password>";
        xmlToSend += "<occupation>" + occupation + "</occupation>";
        xmlToSend += "<setting>" + setting + "</setting>";
        xmlToSend += "<country>" + country + "</country>";


        String pasteboardDeviceId = null;
        Set<String> accounts = getDeviceIdPasteboard(emailAddress);
        if (accounts.size() > 0) {
            pasteboardDeviceId = accounts.toArray()[0].toString();
        }

        xmlToSend += deviceInfoXML(sharedPrefs.getDeviceIdKeychain(), pasteboardDeviceId);
        xmlToSend += "</customer>";
        HttpStringResponse resp = null;

        try {
            //make rest request
            resp = new HttpRequest()
                    .url(url)
                    .addHeader("Accept", "application/xml")
                    .postXML(xmlToSend)
                    .toStringResponse();

            int statusHeader = resp.getHeader("X-Lexicomp-Status", 0);

            //parse the response body
            int status = 0;
            DeviceIDResponseHandler xmlHandler = new DeviceIDResponseHandler();
            if (HttpURLConnection.HTTP_OK == resp.getCode()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader reader = parser.getXMLReader();
                // never resolve external entities from the response
                reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
                reader.setContentHandler(xmlHandler);
                String responseXML = resp.getContent();
                InputSource inputSource = new InputSource(new ByteArrayInputStream(responseXML.getBytes()));
                reader.parse(inputSource);

            }

            //200 is http 'OK'; map the status header to a registration result code
            if (HttpURLConnection.HTTP_OK == resp.getCode() && 1 == statusHeader) {

                // account created and device registered, save updates to shared store
                sharedPrefs.setEmail(emailAddress);
                String deviceId = xmlHandler.getDeviceID();
                sharedPrefs.setDeviceId(deviceId);
                sharedPrefs.setRegistrationCompleted(true);
                refreshAccountDataUseCase.invoke((error) -> {
                }, (success) -> {
                    return Unit.INSTANCE;
                });

                String unaes256 = xmlHandler.getEncryptedKey();
                // When the reply carries an encrypted key, it is Base64-decoded and decrypted with
                // the account password. The extras array then holds the key and the managed path
                // joined to the bundle id with no separator added.
                if (unaes256 != null && unaes256.length() > 0) {
                    unaes256 = AESEncryption.decryptByteArray(password, Base64.decode(unaes256, Base64.DEFAULT));

                    // The code is 111 when hasActiveSubscription is false and 110 otherwise. Since
                    // that check returns true while the map is still null, an unloaded map gives
                    // 110.
                    if (!hasActiveSubscription()) {
                        return new RegistrationResult(111, "", new String[]{unaes256, String.format(Locale.US, "%s%s", appUtil.getAndroidManagedPath(), xmlHandler.getBundleId())});
                    }
                    return new RegistrationResult(110, "", new String[]{unaes256, String.format(Locale.US, "%s%s", appUtil.getAndroidManagedPath(), xmlHandler.getBundleId())});
                }

                // Without an encrypted key, success is reported as 101 with an empty message.
                return new RegistrationResult(101, "");
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 2 == statusHeader) {
                status = 107;
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 3 == statusHeader) {
                status = 105;
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 4 == statusHeader) {
                status = 103;
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 5 == statusHeader) {
                status = 108;
            } else if (HttpURLConnection.HTTP_OK == resp.getCode() && 6 == statusHeader) {
                status = 109;
            }

            String err = mContext.getResources().getString(R.string.server_error_with_status_and_code);
            err = err.replace("$1", resp.getCode() + "");
            err = err.replace("$2", statusHeader + "");
            err = err.replace("$3", mContext.getResources().getString(R.string.tollFreePhoneNumber));

            RegistrationResult result = new RegistrationResult(status, err);

            if (HttpURLConnection.HTTP_OK == resp.getCode()) {
                result = new RegistrationResult(status, xmlHandler.getStatus());
            }


            return result;

        } catch (IOException | HttpException e) {
            ActivityUtils.logError(e);
            FirebaseAnalyticsManager.INSTANCE.logNetworkError(e);
            return new RegistrationResult(102,
                    mContext.getString(R.string.cant_connect_to_server_error_with_support)
                            .replace("$1", mContext.getResources().getString(R.string.tollFreePhoneNumber)));

        } catch (SAXException e) {
            ActivityUtils.logError(e);

        } catch (ParserConfigurationException e) {
            ActivityUtils.logError(e);
        } finally {
            IOUtils.closeQuietly(resp);
        }

        return new RegistrationResult(0, mContext.getString(R.string.unexpected_error));
    }

    /**
     * Looks up the plain key first, then the key with a "sys_" prefix. For example,
     * "ABC_bookplates" is followed by "sys_ABC_bookplates". Objects.requireNonNull throws if the
     * preferences object is null.
     */
    public String getSysParam(String sysParamName) {
        String sysParamValue = Objects.requireNonNull(sharedPrefs.get()).getString(sysParamName, null);
        if (sysParamValue == null) {
            sysParamValue = Objects.requireNonNull(sharedPrefs.get()).getString("sys_" + sysParamName, null);
        }
        return sysParamValue;
    }

    /**
     * Every tracked bookplate of the product is set to version 0 and the list is written back. A
     * product with nothing tracked writes an empty list.
     */
    public void clearBookplatesDownloaded(String productCode) {
        List<Bookplate> productBookplates = getBookplates(productCode);
        for (Bookplate productBookplate : productBookplates) productBookplate.setVersion(0);
        trackBookplatesDownloaded(productCode, productBookplates);
    }

    /**
     * The serialized list is put into the editor under "<productCode>_bookplates", the key that
     * getBookplates reads back through getSysParam. A serialization error is logged and nothing is
     * put.
     */
    public void trackBookplatesDownloaded(String productCode, Collection<Bookplate> bookplates) {
        String sysParamName = String.format(Locale.US, "%s_bookplates", productCode);

        try {
            Objects.requireNonNull(sharedPrefs.getEditor()).putString(sysParamName, Bookplate.serialize(bookplates));
        } catch (JSONException e) {
            Log.e("Lexicomp", "trackBookplatesDownloaded: Error parsing JSON");
        }
    }

    /**
     * Tracked bookplates are indexed by token, so stored duplicates collapse to the last one. A
     * known token gets the new version and an unknown token is added. Because the values are
     * written from a HashMap, the stored order can change.
     */
    public void trackBookplateDownloaded(String productCode, String bookplateToken, int version) {
        Map<String, Bookplate> trackedBookplateMap = new HashMap<>();
        List<Bookplate> trackedBookplates = getBookplates(productCode);
        for (Bookplate trackedBookplate : trackedBookplates) {
            trackedBookplateMap.put(trackedBookplate.getToken(), trackedBookplate);
        }
        if (trackedBookplateMap.containsKey(bookplateToken)) {
            trackedBookplateMap.get(bookplateToken).setVersion(version);
        } else {
            trackedBookplateMap.put(bookplateToken, new Bookplate(bookplateToken, version));
        }
        trackBookplatesDownloaded(productCode, trackedBookplateMap.values());
    }

    /**
     * Reads "<productCode>_bookplates" through getSysParam, so the "sys_" fallback applies too. A
     * missing or empty value gives an empty list. On a JSON error the bookplates parsed before it
     * are still returned.
     */
    public List<Bookplate> getBookplates(String productCode) {
        String sysParamName = String.format(Locale.US, "%s_bookplates", productCode);
        List<Bookplate> trackedBookplates = new ArrayList<>();
        try {
            String jsonString = getSysParam(sysParamName);
            if (jsonString != null && jsonString.length() > 0) {
                JSONArray bookplateArray = new JSONArray(jsonString);
                for (int i = 0; i < bookplateArray.length(); i++) {
                    trackedBookplates.add(Bookplate.deserialize(bookplateArray.getJSONObject(i)));
                }
            }
        } catch (JSONException je) {
            Log.e("Lexicomp", "getBookplates: Error parsing JSON");
        }
        return trackedBookplates;
    }

    /**
     * Some ids are routed to fixed modules: 0 goes to the interact module, -1 to drugid and 481 to
     * calc. 1504 and 200 search the IV compat books, keeping the last match. Any other id searches
     * the library module. For example, 481 returns the first calc database whatever its own
     * product id is.
     */
    public UpdatableDatabase getUpdatableDatabaseByProductId(int requestProductId) {
        UpdatableDatabase foundDb = null;
        if (requestProductId == 0) {
            foundDb = getInteractDatabase();
        } else if (requestProductId == -1) {
            foundDb = getDrugIdDatabase();
        } else if (requestProductId == 481) {
            foundDb = getCalcDatabase();
        } else if (requestProductId == 1504 || requestProductId == 200) {
            for (UpdatableDatabase db : getIVCompatModuleBooks()) {
                if (db.getProductId() == requestProductId) {
                    foundDb = db;
                }
            }
        } else {
            foundDb = getDbByProductId(requestProductId);
        }
        return foundDb;
    }

    /**
     * This uses the literal key "library"; the module map is loaded first if needed. The first
     * match is returned.
     */
    public LibraryDatabase getDbByProductId(int productId) {
        LibraryDatabase libdb = null;
        List<UpdatableDatabase> dbList;
        if (getAllModules().get("library") != null) {
            dbList = mDatabaseMap.get("library");
            for (UpdatableDatabase db : dbList) {
                if (db != null) {
                    if (db.getProductId() == productId) {
                        libdb = (LibraryDatabase) db;
                        break;
                    }
                }
            }
        }
        return libdb;
    }

    /**
     * Tabs are the module keys in the map's iteration order, followed by the update string
     * resource.
     */
    public List<String> getDefaultTabs() {
        if (mDatabaseMap == null) {
            loadAllModules();
        }

        List<String> tabs = new ArrayList<>(mDatabaseMap.keySet());
        tabs.add(mContext.getString(R.string.update));

        return tabs;
    }

    /**
     * True if there is at least one book that hasn't expired or there are downloaded datasets
     *
     * @return boolean
     */
    public Boolean hasBooks() {
        // True when a downloaded, unexpired library book exists or the preferences hold at least
        // one downloaded dataset code.
        Set<String> bookList = sharedPrefs.getDownloadedDatasetCodes();
        return !getUnexpiredBookList(false, false).isEmpty() || (bookList != null && !bookList.isEmpty());
    }

    /**
     * True if there is lexicalc object and it hasnt expired
     *
     * @return boolean
     */
    public Boolean hasCalcDb() {
        CalcDatabase db = getCalcDatabase();
        // Null, expired or not-yet-downloaded calc databases all give false.
        return db != null && !db.isExpired() && db.exists();
    }

    /**
     * Runs on the scheduled thread. It acts only for registered in-app purchase customers whose
     * stored purchase expiration, in epoch milliseconds, is already past. With 0 stored, that test
     * is true on every run, so an update is requested every 30 seconds. After a successful update,
     * account data is refreshed on AsyncTask's executor. Errors from the update are ignored.
     */
    private class RunnableRefreshIAPInfo implements Runnable {

        @Override
        public void run() {
            if (sharedPrefs.isIAPCustomer() &&
                    sharedPrefs.getRegistrationCompleted()) {
                if (sharedPrefs.getExpirationForIAP() < System.currentTimeMillis()) {
                    iapManager.updateIAPInfo(new OnCompleteListener<Boolean>() {
                        @Override
                        public void results(Boolean successful) {
                            if (successful) {
                                AsyncTask.execute(() -> {
                                    try {
                                        refreshAccountDataUseCase.invoke(error -> {
                                        }, success -> Unit.INSTANCE);
                                    } catch (Exception e) {
                                        Log.e(TAG, "Error refreshing prodlist", e);
                                    }
                                });
                            }
                        }

                        @Override
                        public void error(Exception e) {

                        }
                    });
                }

            }
        }
    }

    /**
     * Deletes the folders of the databases passed to it. Through the deleteExpiredTask field, at
     * most one of these tasks is registered at a time.
     */
    private class DeleteExpiredTask extends ThreadPoolAsyncTask<UpdatableDatabase, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Another task is already registered, so this one cancels itself and the registered
            // task carries on. The cancelled task's doInBackground then returns at once.
            if (deleteExpiredTask != null) {
                cancel(true);
            } else {
                deleteExpiredTask = this;
            }
        }

        @Override
        protected Void doInBackground(UpdatableDatabase... databases) {
            // Cancellation is checked before the loop and before each database, so a cancel stops
            // the work between deletions rather than in the middle of one.
            if (isCancelled()) return null;

            File path;
            for (UpdatableDatabase db : databases) {
                // allow user to cancel
                if (isCancelled()) break;

                path = new File(db.getProductPath());
                // A database whose folder is missing is skipped. Otherwise cleanUpForRemoval runs
                // first and its bookplates are reset before the folder itself is deleted.
                if (path.exists()) {
                    db.cleanUpForRemoval();
                    clearBookplatesDownloaded(db.getProductCode());
                    FileUtils.delete(path);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Clearing the field lets the next delete task register instead of cancelling itself.
            deleteExpiredTask = null;
        }
    }
}
