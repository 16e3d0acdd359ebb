/*
 * Keeps login, SSO, in-app purchase, dataset download, sort order, sync and UI-flag state in one
 * encrypted SharedPreferences file, reached through the companion's SingletonHolder with a
 * Context. Simple values are delegated properties bound to a key, while structured values such as
 * account info, identity providers, dataset maps and entitlement code lists are stored as Gson
 * JSON strings and decoded again on each read. Downloaded datasets and field sort orders are also
 * cached in private fields, so later reads come from memory until a store call replaces the cache.
 * Construction runs SharedPrefsMigration and restores the accepted license agreement before the
 * instance is returned. A few module-download flags live in a separate plain "app_prefs" file
 * instead.
 */
package com.torretro.android.core.managers

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import androidx.work.WorkManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.torretro.android.core.R
import com.torretro.android.core.auth.msal.MsalConfigs
import com.torretro.android.core.auth.msal.model.MsalSilentCallData
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.model.AccountInfo
import com.torretro.android.core.model.AuthCodeData
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.model.LexiIdentityProvider
import com.torretro.android.core.model.LexiLicenseAgreement
import com.torretro.android.core.model.LexiSortableField
import com.torretro.android.core.utils.Application
import com.torretro.android.core.utils.Entitlement
import com.torretro.android.core.utils.SingletonHolder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The constructor is private, so instances come only from the companion, which is handed
 * ::SharedPreferencesManager as its factory.
 */
class SharedPreferencesManager private constructor(
    val context: Context
) : BasePrefs(context) {

    /**
     * Every encrypted read and write goes to the file with this name, so changing it would open a
     * different, empty file.
     */
    override val prefsName = ENCRYPTED_PREFS_NAME

    override val gson = Gson()

    /**
     * Built on first access, which already happens inside init through the migration and the
     * license lookup. MasterKey keeps its key in the Android Keystore. Key names use deterministic
     * AES256-SIV so that lookups by name still work, and values use AES256-GCM.
     */
    override val preferences: SharedPreferences by lazy {
        val mainKeyAlias = MasterKey.Builder(context.applicationContext)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        return@lazy EncryptedSharedPreferences.create(
            context.applicationContext,
            prefsName,
            mainKeyAlias,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    // region: Fields with Default Values
    var isLoggedIn by BasePrefs.PrefsFields.Boolean(IS_LOGGED_IN)
    /**
     * Each delegate from BasePrefs binds its property to the key passed in, with an optional
     * default as the second argument.
     */
    var deviceId by BasePrefs.PrefsFields.String(DEVICE_ID)
    var customerId by BasePrefs.PrefsFields.NullableString(CUSTOMER_ID)
    var email by BasePrefs.PrefsFields.String(EMAIL_ADDRESS)
    var ssoId by BasePrefs.PrefsFields.NullableString(SSO_ID_KEY)
    var prodlistJson by BasePrefs.PrefsFields.String(PRODLIST_JSON_KEY)
    var registrationCompleted by BasePrefs.PrefsFields.Boolean(REGISTRATION_COMPLETED)
    var isSsoUser by BasePrefs.PrefsFields.Boolean(IS_SSO_USER)
    var isWelcomeScreenShown by BasePrefs.PrefsFields.Boolean(WELCOME_SCREEN_SHOWN_KEY)
    var iapPurchaseToken by BasePrefs.PrefsFields.String(IAP_PURCHASE_TOKEN)
    var ssoTokenExpiration by BasePrefs.PrefsFields.String(SSO_TOKEN_EXPIRATION)

    var isAccountMerged by BasePrefs.PrefsFields.Boolean(ACCOUNTS_MERGED)
    var isPrefsMigrationDone by BasePrefs.PrefsFields.Boolean(PREFS_MIGRATION_DONE)
    var isSecurePrefsMigrationDone by BasePrefs.PrefsFields.Boolean(LEXICOMP_TO_SECURE_PREFS_MIGRATION_DONE)

    var iapCountry by BasePrefs.PrefsFields.String(IAP_COUNTRY)
    var iapExpiration by BasePrefs.PrefsFields.String(IAP_EXPIRATION)

    var databaseExpiration by BasePrefs.PrefsFields.StringSet(DATABASE_EXPIRATION_KEY)
    var cachedModuleList by BasePrefs.PrefsFields.ListString(CACHED_MODULE_LIST, gson)
    var applications by BasePrefs.PrefsFields.NullableString(APPLICATIONS, null)
    /**
     * Uses the same key as prodlistJson, so both properties read and write one entry.
     */
    var prodListJson by BasePrefs.PrefsFields.String(PRODLIST_JSON_KEY)
    var databaseMap by BasePrefs.PrefsFields.StringSet(DATABASE_MAP_KEY)
    var ivcDatabaseId by BasePrefs.PrefsFields.Int(IVCOMPAT_DATABASE)
    var cloudBackup by BasePrefs.PrefsFields.String(CLOUD_BACKUP)
    var dynamicPrepend by BasePrefs.PrefsFields.String(DYNAMIC_PREPEND)
    var isRootedDevice by BasePrefs.PrefsFields.Boolean(kRootedDevice)
    var domainHint by BasePrefs.PrefsFields.String(SSO_DOMAIN_HINT, default = "microsoftonline.com")
    var isRememberMeOn by BasePrefs.PrefsFields.Boolean(IS_REMEMBER_ME_ON, false)
    var isOfflineDownloadOptionDismissed by BasePrefs.PrefsFields.Boolean(OFFLINE_DOWNLOAD_OPTION_DISMISSED, false)
    var isOfflineToggleOn  by BasePrefs.PrefsFields.Boolean(OFFLINE_TOGGLE_ON, false)
    var userName by BasePrefs.PrefsFields.NullableString(USER_NAME)
    var autoRenewal by BasePrefs.PrefsFields.Boolean(AUTORENEWAL_KEY, false)
    var isWhatsNewShown by BasePrefs.PrefsFields.Boolean(WHATS_NEW_ON_DEMAND_KEY, false)

    var lastUpdatedStatus by BasePrefs.PrefsFields.String(LAST_UPDATED_TIME)

    var searchPerformedCounter by BasePrefs.PrefsFields.Int(SEARCH_PERFORMED_COUNTER, 0)
    var lastRateAppLaunched by BasePrefs.PrefsFields.Long(LAST_RATE_APP_LAUNCHED)
    var isMonographOutlineEnabled by BasePrefs.PrefsFields.Boolean(MONOGRAPH_OUTLINE_ENABLED, default = true)
    var shouldReschedulePeriodicUpdate by BasePrefs.PrefsFields.Boolean(SHOULD_RESCHEDULE_PERIODIC_UPDATE, false)
    var prodlistError by BasePrefs.PrefsFields.String(PRODLIST_ERROR, default = "")
    // endregions

    @SerializedName(kLicenseAgreementKey)
    var licenseAgreement: LexiLicenseAgreement? = LexiLicenseAgreement("0.0", "0.0")

    /**
     * In-memory copy of the downloaded-dataset JSON. Its insertion order is the display order.
     * When it is null or empty, getDownloadedDatasets reloads it from prefs.
     */
    private var downloadedDatasetMap: LinkedHashMap<String, String>? = null

    /**
     * Cache of stored field orders, keyed by dataset code and then by field tag. It is reloaded
     * from FIELD_SORT_ORDER whenever it is null or empty.
     */
    private var sortOrderMap: MutableMap<String, Map<String, Int>>? = null

    init {
        // Migration runs first, so anything it writes is already in place when the license JSON is
        // read below.
        SharedPrefsMigration().migrateIfNeeded(context, this)
        // Restore the previously accepted license agreement, if any
        val licenseJson = get()?.getString(kLicenseAgreementKey, null)
        // When nothing is stored, the default "0.0"/"0.0" agreement stays. Malformed JSON makes
        // Gson throw, and then construction fails.
        if (licenseJson != null) {
            licenseAgreement = Gson().fromJson(licenseJson, LexiLicenseAgreement::class.java)
        }
    }

    /**
     * Each call returns a new editor, so every chained put below is committed or applied on its
     * own.
     */
    fun getEditor(): SharedPreferences.Editor = preferences.edit()

    fun get() = preferences
    fun getSharedPreferences() = get()

    /**
     * Offline mode needs both the user toggle and at least one downloaded dataset.
     */
    fun isOfflineModeEnabled() = isOfflineToggleOn && hasDownloadedDatabases()

    /**
     * Reads the old value before writing, so the update tasks are rescheduled only when the
     * preference actually changes. commit writes synchronously before scheduletasks runs.
     */
    fun setUpdatePreference(network: String) {
        val oldNetworkPref = getUpdatePreference()
        getEditor()?.putString(kNetworkPreference, network)?.commit()
        if (oldNetworkPref != network) {
            UpdateWorkerManager.scheduletasks(true, "", null, true, true)
        }
    }

    /**
     * Decoded again on every call. An unset value gives an empty list.
     */
    fun getApplicationsList(): List<Application> {
        if (applications != null) {
            val type = object : TypeToken<List<Application>>() {}.type
            return Gson().fromJson(applications, type)
        }
        return emptyList()
    }

    fun getKidneyDosing(): Application? {
        // Case-insensitive match on the code. The first match wins.
        return getApplicationsList().firstOrNull { it.code.equals("kidneydosing", ignoreCase = true) }

    }

    /**
     * The default comes from a string resource, so an unset preference reads as that text. The
     * empty string is returned only if prefs yield null.
     */
    fun getUpdatePreference(): String {
        val defaultVal =
            LexiApplication.getApplication().resources.getString(R.string.auto_update_wifi_data)
        val value = get()?.getString(kNetworkPreference, defaultVal)
        return value ?: ""
    }

    fun setJumpTab(datasetTitle: String?, selectedTab: Int) {
        // The key is the title plus "_tab". For example, "Drugs" becomes "Drugs_tab", and a null
        // title becomes "null_tab".
        getEditor()?.putInt(datasetTitle + TAB_ADDITIONAL_KEY, selectedTab)?.commit()
    }

    /**
     * Returns 0 when the key is unset, and also when it holds a non-Int value, because the
     * ClassCastException is caught. It never returns null despite the Int? type.
     */
    fun getJumpTab(datasetTitle: String): Int? {
        var tab = 0
        try {
            tab = get()?.getInt(datasetTitle + TAB_ADDITIONAL_KEY, 0)!!
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        return tab
    }

    /**
     * When FIELD_SORT_ORDER is absent, Gson returns null for the null string. A fresh map is then
     * returned but not cached, so changes reach prefs only through storeSortOrder or
     * deleteSortOrder.
     */
    private fun getSortOrderMap(): MutableMap<String, Map<String, Int>> {
        if (sortOrderMap.isNullOrEmpty()) {
            val sortOrderJson = get()?.getString(FIELD_SORT_ORDER, null)
            val typeToken = object : TypeToken<MutableMap<String, Map<String, Int>>>() {}.type

            sortOrderMap = Gson().fromJson(sortOrderJson, typeToken)
        }
        return sortOrderMap ?: linkedMapOf()
    }

    fun getSortOrder(datasetCode: String, tag: String): Int {
        // -1 means no stored order. Negative stored values also collapse to -1, so a stored -5
        // reads as unsorted.
        val sortOrder = getSortOrderMap()[datasetCode]?.get(tag) ?: -1
        return if (sortOrder < 0) -1 else sortOrder
    }

    fun setSortOrder(datasetCode: String, fields: Map<String, Int>) {
        // An empty map is ignored rather than stored. Removing a dataset's entry goes through
        // deleteSortOrder.
        if (fields.isEmpty()) return
        val dataMap = getSortOrderMap()

        dataMap[datasetCode] = fields
        storeSortOrder(dataMap)
    }

    private fun storeSortOrder(datasetFields: MutableMap<String, Map<String, Int>>?) {
        // Ignores null or empty input, so the cache and the stored JSON are never replaced by an
        // empty map here.
        if (datasetFields.isNullOrEmpty()) return
        sortOrderMap = datasetFields

        getEditor()?.putString(FIELD_SORT_ORDER, Gson().toJson(datasetFields))?.commit()
    }

    fun deleteSortOrder(datasetCode: String) {
        // The map is loaded from prefs when not yet cached, edited, and written back as JSON.
        val dataMap = getSortOrderMap()
        dataMap.remove(datasetCode)
        // Unlike storeSortOrder, this writes even when the map becomes empty, storing "{}". That
        // empty cache then makes getSortOrderMap reload from prefs next time.
        getEditor()?.putString(FIELD_SORT_ORDER, Gson().toJson(dataMap))?.commit()
    }

    /**
     * Sorts the list in place and returns the same list. A field with a stored order uses that
     * order. Any other field uses its own sortOrder plus 1000, which places it after stored fields
     * as long as stored orders stay below 1000. For example, a stored at 2 and b unstored with
     * sortOrder 1 compare as 2 against 1001, so a comes first.
     */
    fun sortFields(datasetCode: String, fields: MutableList<LexiSortableField>): MutableList<LexiSortableField> {

        fields.sortWith(Comparator { a, b ->
            val initA = a.sortOrder+1000
            val initB = b.sortOrder+1000

            (if (getSortOrder(datasetCode, a.tag) != -1) getSortOrder(datasetCode, a.tag) else initA) -
                    (if (getSortOrder(datasetCode, b.tag) != -1) getSortOrder(datasetCode, b.tag) else initB)
        })

        return fields
    }

    fun setLicenseAgreementAcceptance(agreement: LexiLicenseAgreement?) {
        // A null agreement is written as the JSON literal null, which init later decodes back to
        // null.
        val agreementJson = Gson().toJson(agreement)
        getEditor()?.putString(kLicenseAgreementKey, agreementJson)?.commit()
        licenseAgreement = agreement
    }

    /**
     * Adds or replaces the entry, then stores it, which may re-sort the map by prod-list order.
     * Only after that do the two special names get moved. For example, with keys [a, b, c] where c
     * has the first special name, index 2 is moved to 0, giving [c, a, b].
     */
    fun setDownloadedDataset(datasetCode: String, datasetName: String) {
        val downloadedDatasets = (getDownloadedDatasets() ?: LinkedHashMap()).apply {
            this[datasetCode] = datasetName
        }
        this.storeDownloadedDatasets(downloadedDatasets)

        if (datasetName == "Lexi-Drugs") {
            // Moves this dataset's entry to the front.
            reorderDownloadedDataset(getDownloadedDatasets()?.keys?.indexOf(datasetCode) ?: 0, 0)
        } else if (datasetName == "Lexi-Drugs Multinational") {
            // The map passed here is checked only for whether the first special name is present.
            // The index being moved is looked up again in the stored, possibly re-sorted map.
            setDatasetOrderForLexiDrugsMultinational(downloadedDatasets)
        }
    }

    /**
     * Places the "Lexi-Drugs Multinational" entry second, after "Lexi-Drugs", when that dataset is
     * present. Otherwise it goes first.
     */
    private fun setDatasetOrderForLexiDrugsMultinational(downloadedDatasets: LinkedHashMap<String, String>) {
        // Example: stored order [X, M, Y], where X has the first special name and M the
        // multinational one. M sits at index 1 and is moved to 1, so nothing changes. Without X, M
        // is moved to 0.
        val from = getDownloadedDatasets()?.values?.indexOf("Lexi-Drugs Multinational") ?: 0
        if (downloadedDatasets.values.contains("Lexi-Drugs")) {
            reorderDownloadedDataset(from, 1)
        } else {
            reorderDownloadedDataset(from, 0)
        }
    }

    /**
     * An empty map clears the cache, removes the key (putString with null removes it) and resets
     * the edited-order flag, so later downloads follow prod-list order again. Otherwise the cached
     * map chosen by setProdListOrder is serialized, not the argument, and it is written
     * asynchronously with apply.
     */
    fun storeDownloadedDatasets(datasets: LinkedHashMap<String, String>) {
        if (datasets.isEmpty() || datasets.size == 0) {
            downloadedDatasetMap = null
            getEditor()?.putString(DOWNLOADED_DATASETS, null)?.commit()
            setEditDownloadedDatasetOrderCheck(false)
        } else {
            setProdListOrder(datasets)
            getEditor()?.putString(DOWNLOADED_DATASETS, Gson().toJson(downloadedDatasetMap))?.apply()

        }
    }

    /**
     * Unless the user has edited the order, entries are sorted by the position of their code in
     * the prod-list codes. Codes not in that list get index -1 and so come first, and sortedBy is
     * stable, so ties keep insertion order. For example, codes [b, a] and map {a, b, z} give z, b,
     * a. In the else branch the caller's map itself becomes the cache.
     */
    fun setProdListOrder(datasets: LinkedHashMap<String, String>) {

        val sortedDatasets = if (!editDownloadedDatasetOrderCheck()) {
            datasets.toList().sortedBy { getProdListCodes().indexOf(it.first) }
                .toTypedArray().let { linkedMapOf(*it) }
        } else {
            datasets
        }
        downloadedDatasetMap = sortedDatasets

    }

    /**
     * A group with one entry stores its raw code. Larger groups go through getDatasetCode, which
     * strips the in-app purchase id prefix for purchase customers. Every code is followed by a
     * comma, so "a,b," is stored, and getProdListCodes then splits it into [a, b, ""].
     */
    fun storeProdListCodes(databases: Map<String, List<AuthCodeData>>) {
        val prodlistCodes = StringBuilder()

        databases.values.forEach {
            if (it.size == 1) {
                prodlistCodes.append(it.first().code).append(",")
            } else {
                it.forEach { data ->
                    prodlistCodes.append(getDatasetCode(isIAPCustomer(), data)).append(",")
                }
            }
        }
        getEditor()?.putString(kProdListCodes, prodlistCodes.toString())?.apply()
    }

    /**
     * Does nothing without a current entitlement. Otherwise it saves a snapshot of the current
     * prod-list codes under that entitlement, keeping the entries for other entitlements.
     */
    private fun storeProdListCodesForCurrentEntitlement() {
        val entitlement = getCurrentEntitlementValueFromAccountInfo() ?: return
        val codes = getProdListCodes()
        val perEntitlementMap = getProdListCodesPerEntitlement()?.toMutableMap() ?: mutableMapOf()
        perEntitlementMap[entitlement] = codes
        getEditor()?.putString(kProdListCodesPerEntitlement, Gson().toJson(perEntitlementMap))?.apply()
    }

    fun getProdListCodesPerEntitlement(): Map<String, List<String>>? {
        val json = get()?.getString(kProdListCodesPerEntitlement, null)
        if (json != null) {
            val type = object: TypeToken<Map<String, List<String>>>() {}.type
            return Gson().fromJson(json, type)
        }
        return null
    }

    fun clearProdListCodesPerEntitlement() {
        // Writing null removes the key, so getProdListCodesPerEntitlement returns null afterwards.
        getEditor()?.putString(kProdListCodesPerEntitlement, null)?.apply()
    }

    fun getAvailableEntitlements(): List<Entitlement> {
        return getAccountInfo()?.ssoMemberDetails?.entitlements ?: emptyList()
    }

    fun getCurrentEntitlement(): String {
        // The literal fallback is returned when no account info or entitlement is stored, so this
        // never returns null, unlike getCurrentEntitlementValueFromAccountInfo.
        return getAccountInfo()?.ssoMemberDetails?.entitlement ?: "No Content Selected"
    }

    fun getCurrentEntitlementDisplayName(): String {
        return getEntitlementDisplayName(getCurrentEntitlement())
    }

    fun getEntitlementDisplayName(currentEntitlement: String): String {
        val entitlement = getAvailableEntitlements().firstOrNull { it.entitlement == currentEntitlement }
        // Falls back to the raw entitlement value when no available entitlement matches it.
        return entitlement?.displayName ?: currentEntitlement
    }

    fun getCurrentEntitlementValueFromAccountInfo(): String? {
        return getAccountInfo()?.ssoMemberDetails?.entitlement
    }

    /**
     * A null or empty code gives "". For purchase customers the "<id>_" prefix is stripped. For
     * example, id 12 with code "12_ABC" gives "ABC".
     */
    fun getDatasetCode(isIAPCustomer: Boolean, authCodeData: AuthCodeData): String {
        if (authCodeData.code.isNullOrEmpty()) {
            return ""
        }
        return if (isIAPCustomer) {
            getDatasetCodeAfterPrefix(authCodeData.code!!, "${authCodeData.id}_")
        } else {
            authCodeData.code!!
        }
    }

    /**
     * Cuts at the first occurrence of the prefix, or keeps the whole string when the prefix is
     * absent. For example, "x_12_ABC" with "12_" finds index 2, adds 3 and returns "ABC".
     */
    fun getDatasetCodeAfterPrefix(iapDatasetCode: String, prefix: String): String {
        return iapDatasetCode.substring(
            (if (iapDatasetCode.indexOf(prefix) == -1) 0
            else (iapDatasetCode.indexOf(prefix) + prefix.length))
        )
    }

    fun removeDownloadedDataset(datasetCode: String) {
        val downloadedDatasets = getDownloadedDatasets()
        // Nothing is stored when no datasets exist. Removing the last one leads to the empty-map
        // branch of storeDownloadedDatasets.
        if (!downloadedDatasets.isNullOrEmpty()) {
            downloadedDatasets.remove(datasetCode)
            this.storeDownloadedDatasets(downloadedDatasets)
        }
    }

    fun removeAllDownloadedDatasets() {
        this.storeDownloadedDatasets(LinkedHashMap())
    }

    fun setLastUpdate(moduleName: String, message: String) {
        // The module name is used directly as the key, so it shares the key space with every other
        // entry in this file.
        getEditor()?.putString(moduleName, message)?.commit()
    }

    fun getLastUpdated(moduleName: String): String? {
        return get()?.getString(moduleName, "")
    }

    fun getProdListCodes(): List<String> {
        val prodlist = get()?.getString(kProdListCodes, "")
        // An unset or empty value gives an empty list rather than [""].
        return if (prodlist.isNullOrEmpty()) emptyList() else prodlist.split(",")
    }

    fun setEditDownloadedDatasetOrderCheck(didEdit: Boolean) {
        getEditor()?.putBoolean(
            kEditDownloadedDatasetOrder, didEdit)?.apply()
    }

    fun editDownloadedDatasetOrderCheck(): Boolean {
        return get()?.getBoolean(kEditDownloadedDatasetOrder, false) == true
    }

    /**
     * from and to are positions in the current key order, and an out-of-range position throws
     * IndexOutOfBoundsException. The rebuilt map goes through storeDownloadedDatasets, which
     * re-sorts it by prod-list order unless the edited-order flag is set.
     */
    fun reorderDownloadedDataset(from: Int, to: Int) {
        val downloadedDatasets = getDownloadedDatasets()
        if (!downloadedDatasets.isNullOrEmpty()) {
            val keys = ArrayList(downloadedDatasets.keys)
            val itemToMove = keys[from]
            keys.removeAt(from)
            keys.add(to, itemToMove)

            val reorderedMap = LinkedHashMap<String, String>()
            for (key in keys) {
                reorderedMap[key] = downloadedDatasets[key]!!
            }
            storeDownloadedDatasets(reorderedMap)
        }
    }

    fun getDownloadedDatasetCodes(): Set<String>? {
        return getDownloadedDatasets()?.keys
    }

    fun getDownloadedDatasetNames(): Collection<String>? {
        return getDownloadedDatasets()?.values
    }

    /**
     * When no JSON is stored, Gson returns null and the cache stays null. A cached empty map is
     * treated as missing and reloaded on every call.
     */
    fun getDownloadedDatasets(): LinkedHashMap<String, String>? {
        if (downloadedDatasetMap.isNullOrEmpty()) {
            val dbsJson = get()?.getString(DOWNLOADED_DATASETS, null)
            val type = object : TypeToken<LinkedHashMap<String, String>>() {}.type
            downloadedDatasetMap = Gson().fromJson(dbsJson, type)
        }
        return downloadedDatasetMap
    }

    fun hasDownloadedDatabases(): Boolean {
        val datasets = getDownloadedDatasets()
        return !(datasets.isNullOrEmpty())
    }

    fun setCouchbaseEncryptedPassword(encryptedPassword: String) {
        getEditor()?.putString(kCBEncryptedPassword, encryptedPassword)?.commit()
    }

    fun getCouchbaseEncryptedPassword(): String? {
        return get()?.getString(kCBEncryptedPassword, "")
    }

    fun setCouchbaseEncryptedHash(encryptedHash: String) {
        getEditor()?.putString(kCBSecretHash, encryptedHash)?.commit()
    }

    fun getCouchbaseEncryptedHash(): String? {
        return get()?.getString(kCBSecretHash, "")
    }

    fun setDatabaseEncryptedPassword(databaseName: String, encryptedPassword: String) {
        getEditor()?.putString(kDBEncryptedPassword + databaseName, encryptedPassword)?.commit()
    }

    fun getDatabaseEncryptedPassword(databaseName: String): String? {
        // Spaces are stripped on read, both here and in getDatabaseEncryptedHash.
        return get()?.getString(kDBEncryptedPassword + databaseName, "")?.replace(" ", "")
    }

    fun setDatabaseEncryptedHash(databaseName: String, encryptedHash: String) {
        getEditor()?.putString(kDBSecretHash + databaseName, encryptedHash)?.commit()
    }

    fun getDatabaseEncryptedHash(databaseName: String): String? {
        return get()?.getString(kDBSecretHash + databaseName, "")?.replace(" ", "")
    }

    fun setNoSubscriptionsShown() {
        getEditor()?.putBoolean("no_sub", true)?.commit()
    }

    fun getNoSubscriptionShown(): Boolean? {
        return get()?.getBoolean("no_sub", false)
    }

    fun wasOldWhatsNewDialogShown(): Boolean? {
        return get()?.getBoolean(WHATS_NEW_ON_DEMAND_KEY, false)
    }

    /**
     * Writes to the key for the current online or offline mode. An empty set is written to both
     * keys, so clearing the selection clears it for both modes.
     */
    fun setSelectedDatabaseSet(selectedDatabaseSet: Set<String>) {
        val onlineKey =
            if (LexiApplication.shouldPerformOnline()) SELECTED_DATABASES_ONLINE else SELECTED_DATABASES_OFFLINE
        val editor = getEditor()
        editor?.putStringSet(onlineKey, selectedDatabaseSet)?.apply()
        if (selectedDatabaseSet.isEmpty()) {
            val offlineKey =
                if (onlineKey == SELECTED_DATABASES_OFFLINE) SELECTED_DATABASES_ONLINE else SELECTED_DATABASES_OFFLINE
            editor?.putStringSet(offlineKey, selectedDatabaseSet)?.apply()
        }
    }

    fun getSelectedDatabaseSet(): Set<String> {
        val onlineKey =
            if (LexiApplication.shouldPerformOnline()) SELECTED_DATABASES_ONLINE else SELECTED_DATABASES_OFFLINE
        val selectedDatabases = get()?.getStringSet(onlineKey, null)
        // Returns an empty set when nothing is stored for the current mode's key.
        return selectedDatabases ?: LinkedHashSet()
    }

    fun getSyncInterval(): Long? {
        return get()?.getLong(STORED_SYNC_INTERVAL_PERIOD, 0)
    }

    fun setSyncInterval(timePeriod: Long) {
        getEditor()?.putLong(STORED_SYNC_INTERVAL_PERIOD, timePeriod)?.commit()
    }

    /**
     * Tri-state: null removes the key, so getMcdOverrideStatus can tell "never set" from false.
     */
    fun setMcdOverrideStatus(status: Boolean?) {
        if (status != null) {
            getEditor()?.putBoolean(MCD_OVERRIDE_STATUS, status)?.commit()
        } else {
            getEditor()?.remove(MCD_OVERRIDE_STATUS)?.commit()
        }
    }

    fun getMcdOverrideStatus(): Boolean? {
        // Returns null when the key is absent. The true default is never used because contains is
        // checked first.
        return if (get()?.contains(MCD_OVERRIDE_STATUS) == true) {
            get()?.getBoolean(MCD_OVERRIDE_STATUS, true)
        } else {
            null
        }
    }

    /**
     * Like setMcdOverrideStatus, null removes the key and getSyncIntervalOverride then returns
     * null.
     */
    fun setSyncIntervalOverride(interval: Long?) {
        if (interval != null) {
            getEditor()?.putLong(SYNC_OVERRIDE_INTERVAL, interval)?.commit()
        } else {
            getEditor()?.remove(SYNC_OVERRIDE_INTERVAL)?.commit()
        }
    }

    fun getSyncIntervalOverride(): Long? {
        return if (get()?.contains(SYNC_OVERRIDE_INTERVAL) == true) {
            get()?.getLong(SYNC_OVERRIDE_INTERVAL, DEFAULT_SYNC_INTERVAL_MINUTES)
        } else {
            null
        }
    }

    fun isLauncherIconReplaced(): Boolean = get()?.getBoolean(LOGO_ICON_CHANGED, false) ?: false

    fun setLauncherIconReplaced() {
        getEditor()?.putBoolean(LOGO_ICON_CHANGED, true)?.commit()
    }

    fun setLastUpdatedIfEmpty(time: String) {
        // Writes only while the stored status is blank, so an existing time is never replaced
        // here.
        if (lastUpdatedStatus.isBlank()) this.lastUpdatedStatus = time
    }

    fun setUsageEventsTargetUrl(url: String) {
        getEditor()?.putString(USAGE_EVENTS_TARGET_URL, url)?.commit()
    }

    fun setTopDatasets(topDatasets: List<String>?) {
        getEditor()?.putString(TOP_DATASETS_KEY, Gson().toJson(topDatasets))?.commit()

    }

    /**
     * Returns null when unset, because Gson decodes a null string to null.
     */
    fun getTopDatasets(): List<String>? {
        val datasetJson = get()?.getString(TOP_DATASETS_KEY, null)
        val type = object : TypeToken<List<String>>() {}.type

        return Gson().fromJson(datasetJson, type)
    }

    fun setContentUpdateIndicatorStatus(isEnabled: Boolean?) {
        getEditor()?.putBoolean(CONTENT_UPDATE_INDICATOR_ENABLED, isEnabled ?: false)?.commit()
    }

    fun isContentUpdateIndicatorEnabled() = get()?.getBoolean(CONTENT_UPDATE_INDICATOR_ENABLED, false) ?: false

    fun getUsageEventsTargetUrl(): String {
        return get()?.getString(USAGE_EVENTS_TARGET_URL, "") ?: ""
    }

    fun setCoachmarkIconDownloadShown() {
        getEditor()?.putBoolean(WAS_COACHMARK_ICON_DOWNLOAD_SHOWN, true)?.commit()

    }

    fun wasCoachmarkIconDownloadShown() =
        get()?.getBoolean(WAS_COACHMARK_ICON_DOWNLOAD_SHOWN, false) ?: false

    fun setResetCheckpoint(resetCheckpoint: Boolean) {
        getEditor()?.putBoolean(RESET_CHECKPOINT_KEY, resetCheckpoint)?.commit()
    }

    fun getResetCheckpoint() = get()?.getBoolean(RESET_CHECKPOINT_KEY, false) ?: false

    /**
     * setAccountInfo(null) stores the JSON literal null, which getAccountInfo decodes back to
     * null. With no entitlement left, the per-entitlement snapshot step then returns early.
     */
    fun clearUserInfo() {
        getEditor()?.putString("user-info", null)?.commit()
        setAccountInfo(null)
        saveMsalSilentCallData(null)
    }

    fun setProductExpirationWarningShown(isShown: Boolean) {
        getEditor()?.putBoolean(PRODUCT_EXPIRATION_WARNING_SHOWN, isShown)?.commit()
    }

    fun wasExpirationWarningShown() =
        get()?.getBoolean(PRODUCT_EXPIRATION_WARNING_SHOWN, false) ?: false

    fun setProdlistIsStale(isStale: Boolean) {
        getEditor()?.putBoolean(PRODLIST_STALE, isStale)?.commit()
    }

    fun isProdlistStale() = get()?.getBoolean(PRODLIST_STALE, false) ?: false

    /**
     * result stays null only when data is null, because the editor and commit both yield non-null
     * values. That case then removes the key by writing null.
     */
    fun saveMsalSilentCallData(data: MsalSilentCallData?) {
        var result: Boolean? = null
        if (data != null) {
            val newData = Gson().toJson(data)
            result =
                getEditor()?.putString(MSAL_SILENT_CALL_DATA_KEY, newData)?.commit()
        }
        if (result == null) {
            getEditor()?.putString(MSAL_SILENT_CALL_DATA_KEY, null)?.commit()
        }
    }

    fun getMsalSilentCallData(): MsalSilentCallData? {
        val data = get()?.getString(MSAL_SILENT_CALL_DATA_KEY, null)
        // Returns null when the key is absent. Malformed JSON makes Gson throw.
        return data?.let { Gson().fromJson(it, MsalSilentCallData::class.java) }
    }

    fun saveProviderList(data: ArrayList<LexiIdentityProvider>) {
        val newData = Gson().toJson(data)
        getEditor()?.putString(IDENTITY_PROVIDER_KEY, newData)?.commit()
    }

    fun getProviderList(): ArrayList<LexiIdentityProvider>? {
        val data = get()?.getString(IDENTITY_PROVIDER_KEY, null)
        return data?.let {
            val type = object : TypeToken<ArrayList<LexiIdentityProvider>>() {}.type
            // Returns null when no list has been saved.
            Gson().fromJson(data, type)
        }
    }

    fun saveSelectedProvider(data: LexiIdentityProvider) {
        val newData = Gson().toJson(data)
        getEditor()?.putString(SELECTED_PROVIDER_KEY, newData)?.commit()
    }

    fun getSelectedProvider(): LexiIdentityProvider? {
        val data = get()?.getString(SELECTED_PROVIDER_KEY, null)
        return data?.let { Gson().fromJson(it, LexiIdentityProvider::class.java) }
    }

    /**
     * customerId is only overwritten by a non-null value, so clearing the account keeps the last
     * id. The account JSON is committed first because storeProdListCodesForCurrentEntitlement
     * reads it back to find the entitlement.
     */
    fun setAccountInfo(userInfo: AccountInfo?) {
        val editor = getEditor()
        val gson = Gson()
        val newCustomerId = userInfo?.customerId
        if (newCustomerId != null) {
            this.customerId = newCustomerId
        }

        val json = gson.toJson(userInfo)
        editor?.putString(USER_ACCOUNT_INFO, json)?.commit()

        if (!isProdlistStale()) {
            storeProdListCodesForCurrentEntitlement()
        }
    }

    fun getAccountInfo(): AccountInfo? {
        val gson = Gson()
        val json: String? = get()?.getString(USER_ACCOUNT_INFO, null)
        return json?.let { gson.fromJson(json, AccountInfo::class.java) }
    }

    fun setCBVersion(version: Int) {
        getEditor()?.putInt(CB_VERSION_KEY, version)?.commit()
    }

    fun getCBVersion(): Int = get()?.getInt(CB_VERSION_KEY, 0) ?: 0

    fun saveDatasetDownloadError(error: String?) {
       getEditor()?.putString("dataset_download_error", error)?.commit()
    }

    fun getDatasetDownloadError(): String = get()?.getString("dataset_download_error", "") ?: ""

    /**
     * The "{}" default yields an empty map. Gson decodes JSON numbers into Any as Double, which is
     * why callers test for Number.
     */
    private fun getAppFeatures(): Map<String, Any> {
        val s = get()?.getString("APP_FEATURES", "{}") ?: ""
        return gson.fromJson(s, object : TypeToken<Map<String, Any>>() {}.type)
    }

    /**
     * Sets the offline expiry to now plus the feature's minutes. For example, 60.0 becomes now
     * plus 60 minutes, and 30.9 is truncated to 30 by toInt. A missing or non-numeric value adds
     * 0, so the expiry is now.
     */
    fun setSsoExpirationForOfflineMode() {
        Calendar.getInstance().let { calendar ->
            calendar.time = Calendar.getInstance().time
            val value = getAppFeatures()[OFFLINE_EXPIRY_IN_MINUTES]

            val timeInMinutes = if (value is Number) value else 0
            calendar.add(Calendar.MINUTE, timeInMinutes.toInt())

            setOfflineExpiration(calendar.timeInMillis)
        }
    }

    fun getSSOOfflineExpiration(): Long {
        return get()?.getLong(SSO_OFFLINE_EXPIRATION_DATE, 0) ?: 0
    }

    fun setOfflineExpiration(expiration: Long?) {
        // A null expiration is stored as 0.
        getEditor()?.putLong(SSO_OFFLINE_EXPIRATION_DATE, expiration ?: 0)?.commit()
    }

    fun setDatasetIdForCode(code: String?, id: Int) {
        // A null code falls back to the literal key "code".
        getEditor()?.putInt(code ?: "code", id)?.commit()
    }

    fun setDatasetIdForIapCode(code: String?, id: Int) {
        // The key is the code with "<id>_" stripped. For example, "7_XYZ" with id 7 is stored
        // under "XYZ", matching what getDatasetCode gives purchase customers.
        getEditor()?.putInt(getDatasetCodeAfterPrefix(code ?: "code", "${id}_"), id)?.commit()
    }

    fun getDatasetIdForCode(code: String): Int = get()?.getInt(code, 0) ?: 0

    fun areModulesDownloaded(context: Context): Boolean {
        // Reads the separate, unencrypted "app_prefs" file through the context passed in, not this
        // manager's encrypted file.
        val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        return sharedPreferences.getBoolean(MODULES_DOWNLOADED_KEY, false)
    }

    fun setModulesDownloaded(context: Context, isDownloaded: Boolean) {
        val sharedPreferences = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        sharedPreferences.edit().putBoolean(MODULES_DOWNLOADED_KEY, isDownloaded).apply()
    }

    fun setDownloadInProgress(context: Context, inProgress: Boolean) {
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putBoolean(
            DOWNLOAD_IN_PROGRESS_KEY, inProgress
        ).apply()
    }

    /**
     * Resets the offline prompt, the modules-downloaded flag and the database selection for both
     * modes. It then cancels work tagged "module_download" and prunes finished work records from
     * WorkManager.
     */
    fun clearUserPreferences(application: LexiApplication) {
        isOfflineDownloadOptionDismissed = false

        setModulesDownloaded(application, false)

        setSelectedDatabaseSet(LinkedHashSet())

        val workManager = WorkManager.getInstance(application)
        workManager.cancelAllWorkByTag("module_download")
        workManager.pruneWork()
    }

    /**
     * True only when the value parses and lies in the past. A blank or unparsable value gives
     * null, which counts as not expired.
     */
    fun isSsoTokenExpired() = isExpiredDateString(ssoTokenExpiration) == true

    /**
     * Leaves ssoId, customerId and the stored account info in place.
     */
    fun logoutAndRemoveDeviceId() {
        deviceId = ""
        registrationCompleted = false
        email = ""
        isLoggedIn = false
        isOfflineToggleOn = false
    }

    fun isIAPCustomer() = iapPurchaseToken.isNotEmpty()

    fun getExpirationForIAP(): Long {
        // A non-numeric or empty expiration gives 0.
        val exp = iapExpiration.let { exp ->
            if (exp.isNotEmpty()) exp else null
        }
        return exp?.toLongOrNull() ?: 0
    }

    fun getDeviceIdKeychain(): String =
        if (isSsoUser) MsalConfigs(context).ssoDeviceId else deviceId

    fun saveSSOUser(expiresOn: String?, ssoId: String?) {
        // The stored deviceId is cleared because getDeviceIdKeychain ignores it for SSO users.
        this.deviceId = ""
        isSsoUser = true
        ssoTokenExpiration = expiresOn ?: ""
        registrationCompleted  = true
        this.ssoId = ssoId
    }

    fun logoutSsoUser() {
        // Does not clear ssoId or deviceId.
        ssoTokenExpiration = ""
        isSsoUser = false
        registrationCompleted = false
    }

    private fun isExpiredDateString(value: String?): Boolean? {
        val now = Date()
        // The pattern is the one java.util.Date.toString prints in English, so it parses strings
        // made that way. A null value or a parse failure gives null.
        val format = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH)
        return runCatching {
            return@runCatching value?.let { now.after(format.parse(it)) }
        }.onFailure { it.printStackTrace() }.getOrNull()
    }

    /**
     * The SingletonHolder base builds the instance from a Context using the private constructor.
     * The constants below are the preference key names.
     */
    companion object : SingletonHolder<SharedPreferencesManager, Context>(::SharedPreferencesManager) {

        // region: Constants
        private const val WHATS_NEW_ON_DEMAND_KEY = "whatsNewOnDemand"
        private const val WELCOME_SCREEN_SHOWN_KEY = "welcomeScreenShown"
        private const val AUTORENEWAL_KEY = "autoRenewal_key"
        const val EMAIL_ADDRESS = "email"
        const val DEVICE_ID = "deviceid"
        const val REGISTRATION_COMPLETED = "isregistered"
        const val IS_SSO_USER = "is_sso_user"
        const val APPLICATIONS = "applications"
        const val USER_ACCOUNT_INFO = "userAccountInfo"
        const val LEXICOMP = "Lexicomp"
        const val ACCOUNTS_MERGED = "iap_lexi_account_merged"
        const val PREFS_MIGRATION_DONE = "prefs_migration_done"
        const val LEXICOMP_TO_SECURE_PREFS_MIGRATION_DONE = "legacy_prefs_migration_done"
        const val SSO_DOMAIN_HINT = "sso_domain_hint"
        const val currentCBVersion = 3
        const val TAB_ADDITIONAL_KEY = "_tab"
        const val DYNAMIC_PREPEND = "sys_"
        const val IVCOMPAT_DATABASE = "ivcompatDatabase"
        const val IS_LOGGED_IN = "is_logged_in"
        const val CUSTOMER_ID = "customerid"
        const val SSO_ID_KEY = "sso_id"
        const val CLOUD_BACKUP = "cloudbackup"
        const val SEARCH_PERFORMED_COUNTER = "search_performed_counter"
        const val LAST_RATE_APP_LAUNCHED = "lastRateAppLaunched"

        private const val DOWNLOADED_DATASETS = "downloadedDatasets"
        const val kReorderTooltip = "ReorderTooltipShown"
        private const val kDBSecretHash = "dbSecretHash_"
        private const val kDBEncryptedPassword = "dbEncryptedPassword_"
        private const val kCBEncryptedPassword = "cbEncryptedPassword"
        private const val kCBSecretHash = "cbSecretHash"
        const val kLicenseAgreementKey = "licenseAgreement"
        const val kNetworkPreference = "NetworkPreference"
        private const val kRootedDevice = "rootedDevice"
        private const val kProdListCodes = "prodlistCodes"
        private const val kProdListCodesPerEntitlement = "prodlistCodesPerEntitlement"
        private const val kEditDownloadedDatasetOrder = "editDownloadedDatasetOrder"
        private const val FIELD_SORT_ORDER = "field_sort_order"
        const val CACHED_MODULE_LIST = "cached_module_list"
        private const val IS_REMEMBER_ME_ON = "remember_me_on"
        private const val OFFLINE_DOWNLOAD_OPTION_DISMISSED = "offline_download_option_dismissed"
        private const val OFFLINE_TOGGLE_ON = "offline_toggle_on"
        private const val WHATS_NEW_KEY = "whatsNew"
        private const val USER_NAME = "user_name"
        private const val LAST_UPDATED_TIME = "lastUpdated"
        private const val USAGE_EVENTS_TARGET_URL = "usage_events_target_url"
        private const val SELECTED_DATABASES_ONLINE = "selectedDatabases_online"
        private const val SELECTED_DATABASES_OFFLINE = "selectedDatabases_offline"
        private const val STORED_SYNC_INTERVAL_PERIOD = "syncInterval"
        const val DEFAULT_SYNC_INTERVAL_MINUTES: Long = 15L
        private const val SYNC_OVERRIDE_INTERVAL = "sync_override"
        private const val LOGO_ICON_CHANGED = "logo_icon_changed"
        private const val TOP_DATASETS_KEY = "top_datasets_key"
        const val IAP_PURCHASE_TOKEN = "iap_purchase_token"
        const val IAP_COUNTRY = "iap_country"
        const val IAP_EXPIRATION = "iap_expiration"
        private const val WAS_COACHMARK_ICON_DOWNLOAD_SHOWN = "was_coachmark_icon_download_shown"
        private const val RESET_CHECKPOINT_KEY = "reset_checkpoint_key"
        private const val PRODUCT_EXPIRATION_WARNING_SHOWN = "product_expiration_warning_shown"
        private const val CONTENT_UPDATE_INDICATOR_ENABLED = "content_update_indicator"
        private const val PRODLIST_STALE = "prodlist_outdated"
        const val SSO_TOKEN_EXPIRATION = "sso_token_expiration"
        const val MSAL_SILENT_CALL_DATA_KEY = "msal_silent_call_data_key"
        private const val CB_VERSION_KEY = "cb_version_key"
        const val IDENTITY_PROVIDER_KEY = "identity_provider_key"
        const val SELECTED_PROVIDER_KEY = "selected_provider_key"
        const val OFFLINE_EXPIRY_IN_MINUTES = "OFFLINE_EXPIRY_IN_MINUTES"
        const val SSO_OFFLINE_EXPIRATION_DATE = "sso_offline_expiration_date"
        const val DATABASE_EXPIRATION_KEY = "expirations"
        private const val MODULES_DOWNLOADED_KEY = "modules_downloaded"
        private const val DOWNLOAD_IN_PROGRESS_KEY = "download_in_progress"
        const val DATABASE_MAP_KEY = "databases"
        const val MONOGRAPH_OUTLINE_ENABLED = "monograph_outline_enabled"
        private const val MCD_OVERRIDE_STATUS = "mcd_override"
        private const val SHOULD_RESCHEDULE_PERIODIC_UPDATE = "should_reschedule_periodic_update"
        const val PRODLIST_ERROR = "prodlist_error"
        const val PRODLIST_JSON_KEY = "prodlist_json"
        /**
         * Name of the encrypted file opened by preferences.
         */
        const val ENCRYPTED_PREFS_NAME = "Lexicomp_secure"
        // endregion
    }
}
