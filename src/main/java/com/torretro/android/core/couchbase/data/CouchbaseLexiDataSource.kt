/*
 * Keeps one encrypted Couchbase Lite database in the companion object, opening it in the
 * constructor only when it is not open yet, and runs full-text and value queries on it for
 * "lexi-doc" and "lexi-dataset" documents. User channels are split into a prioritized group and a
 * remaining group. Each non-empty group becomes a replicator configuration in a shared queue, and
 * the queue runs one replicator at a time. Each replicator's change listener posts status to
 * LiveData and starts the next queued run when one stops. Errors either renew the session and
 * rebuild the queue or clear it and report to Crashlytics. syncMetadata runs its own one-off
 * replication of the "lexi-dataset" channel and suspends until it ends.
 */
package com.torretro.android.core.couchbase.data

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.couchbase.lite.CouchbaseLite
import com.couchbase.lite.CouchbaseLiteException
import com.couchbase.lite.DataSource
import com.couchbase.lite.Database
import com.couchbase.lite.DatabaseConfiguration
import com.couchbase.lite.Document
import com.couchbase.lite.EncryptionKey
import com.couchbase.lite.Endpoint
import com.couchbase.lite.Expression
import com.couchbase.lite.FullTextFunction
import com.couchbase.lite.FullTextIndexItem
import com.couchbase.lite.IndexBuilder
import com.couchbase.lite.ListenerToken
import com.couchbase.lite.Meta
import com.couchbase.lite.Ordering
import com.couchbase.lite.PropertyExpression
import com.couchbase.lite.QueryBuilder
import com.couchbase.lite.Replicator
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.couchbase.lite.ReplicatorConfiguration
import com.couchbase.lite.ReplicatorProgress
import com.couchbase.lite.ResultSet
import com.couchbase.lite.SelectResult
import com.couchbase.lite.SessionAuthenticator
import com.couchbase.lite.URLEndpoint
import com.couchbase.lite.ValueIndexItem
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torretro.android.core.R
import com.torretro.android.core.couchbase.CouchbaseSettings
import com.torretro.android.core.couchbase.ReplicatorTypeHelper
import com.torretro.android.core.couchbase.SyncUrlsHolder
import com.torretro.android.core.couchbase.session.CouchbaseSessionIDManager
import com.torretro.android.core.managers.CouchbaseEncryptionManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.Log
import com.torretro.android.core.utils.TimeUtils
import java.io.File
import java.net.URI
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class CouchbaseLexiDataSource(
    private val application: Application,
    private val sharedPrefs: SharedPreferencesManager
) : LexiDataSource<ResultSet>, KoinComponent {

    companion object {

        private const val DATASET_CODE_INDEX = "datasetCodeIndex"

        private const val CODE_INDEX = "codeIndex"

        private const val TITLE_INDEX = "titleIndex"

        private const val DOC_GLOBAL_ID_WITH_DATASET_INDEX = "docGlobalIdWithDatasetIndex"

        private const val DOC_GLOBAL_ID_INDEX = "docGlobalIdIndex"

        private const val DOC_ID_INDEX = "docIdIndex"

        private const val ID_INDEX = "idIndex"

        private const val CONTENT_INDEX = "dmdDtIndex"

        /**
         * The full-text index is created and queried under this name, so createFullTextIndex and
         * search must keep using the same value.
         */
        private const val kFullTextIndexName = "ftIndex"

        private const val TAG = "LexiDataSource"

        private const val DATA_SET_CODE = "datasetCode"

        private const val ID = "id"

        private const val CONTENT = "content"

        private const val CONTENT_GLOBAL_ID = "content.globalId"

        private const val CONTENT_TITLE = "content.title"

        private const val CONTENT_SEARCH_TERMS = "content.searchTerms"

        private const val CONTENT_INDEX_TERMS = "content.indexTerms"

        /**
         * Shared by all instances. The constructor opens it once and deleteMainDatabase replaces
         * it, and every other method dereferences it with !!, so it must be set before any of them
         * runs.
         */
        private var mainDatabase: Database? = null

        private val DATA_SET_CODE_EXPRESSION: PropertyExpression = Expression.property(DATA_SET_CODE)

        /**
         * Every value index below adds this field as a further key, matching queries that also
         * filter on the document type.
         */
        internal val CONTENT_TYPE_FIELD: PropertyExpression = Expression.property("dMD.dT")

        val REPLICATION_STATUS_STOPPED = ReplicatorActivityLevel.STOPPED

        /**
         * Queue of pending replications, in the companion and so shared across instances. The head
         * is the run in progress: postStatus removes it when that run stops, and error handling
         * clears the whole list.
         */
        private val replicatorConfigurations = mutableListOf<ReplicatorConfiguration>()


        /**
         * Returns top datasets that are also user channels first, then the other user channels.
         * For example, top [A, B, X] and channels [B, C, A] give ([A, B], [C]), with the first
         * list in top-dataset order. A null or empty top list gives (userChannels, null). If every
         * channel is a top dataset, the second list is empty, not null.
         */
        fun formPrioritizedSets(topDatasets: List<String>?, userChannels: List<String>): Pair<List<String>, List<String>?> {
            if (!topDatasets.isNullOrEmpty()) {
                val prioritizedDatasetSet = topDatasets.intersect(userChannels.toSet())
                val channelsSet = userChannels.subtract(prioritizedDatasetSet)
                return Pair(prioritizedDatasetSet.toList(), channelsSet.toList())
            }
            return Pair(userChannels, null)
        }
    }

    /**
     * Only one token is held. Each startReplication overwrites it, and the error handler uses it
     * to detach the listener of the replicator that failed.
     */
    private var listenerToken: ListenerToken? = null

    /**
     * Instance resolved through Koin, and the one syncMetadataForAuthorizedMCD runs syncMetadata
     * on.
     */
    private val couchbaseLexiDataSource: CouchbaseLexiDataSource by inject()

    init {
        // The database sits in the companion, so later instances reuse the open handle and do not
        // initialize Couchbase Lite again.
        if (mainDatabase == null) {
            CouchbaseLite.init(application)
            mainDatabase = Database("main_database", getDatabaseConfiguration())
        }
    }

    override fun init() {
        TODO("Not yet implemented")
    }

    override fun destroy() {
        TODO("Not yet implemented")
    }

    override fun deleteMainDatabase() {
        // The path is read while the database is still open. The directory is then deleted, and a
        // new empty database with the same name and encryption key replaces it.
        val dbDir = File(mainDatabase?.path)
        mainDatabase?.close()
        if (dbDir.exists()) {
            dbDir.deleteRecursively()
        }
        mainDatabase = Database("main_database", getDatabaseConfiguration())
    }

    override suspend fun search(searchTerm: String, dataSetCode: String?): ResultSet {
        // The term is matched as a quoted phrase without its own quotes, and its last word also
        // matches as a prefix of indexed words.
        val phraseTerm = searchTerm.replace("\"", " ").trim()
        // For example, the input heart "attack becomes heart  attack after quote removal and
        // trimming, and is matched as "heart  attack*".
        var fullTextSearchExpression: Expression =
            FullTextFunction.match(kFullTextIndexName, "\"$phraseTerm*\"")

        // With a dataset code, full-text hits are limited to that dataset. Without one, all
        // datasets are searched.
        dataSetCode?.let {
            val datasetNameExpression =
                DATA_SET_CODE_EXPRESSION.equalTo(Expression.string(it))
            fullTextSearchExpression = fullTextSearchExpression.and(datasetNameExpression)
        }

        // Returns id, dataset code, title and index terms, sorted by dataset code and then by
        // title.
        val query = QueryBuilder.select(
            SelectResult.property(ID),
            SelectResult.property(DATA_SET_CODE),
            SelectResult.property(CONTENT_TITLE),
            SelectResult.property(CONTENT_INDEX_TERMS)
        ).from(DataSource.database(mainDatabase!!))
            .where(fullTextSearchExpression)
            .orderBy(
                Ordering.property(DATA_SET_CODE).ascending(),
                Ordering.property(CONTENT_TITLE).ascending()
            )
        return query.execute()
    }

    /**
     * Each index is built in its own GlobalScope coroutine, so this returns before any index
     * exists. The indexes are built in no fixed order, and a failure in one does not stop the
     * others.
     */
    override suspend fun createIndexes() {
        createFullTextIndex()
        createDocIDIndex()
        createGlobalIdIndex()
        createGlobalIdwithDatasetIndex()
        createTitleIndex()
        createDatasetCodeIndex()
        createDmdDtIndex()
        createCodeIndex()
        createIdIndex()
    }

    private fun createFullTextIndex() {
        // Full-text index over content.searchTerms with English language rules. Accents are kept,
        // so accented and plain spellings do not match each other.
        GlobalScope.launch {
            val index =
                IndexBuilder.fullTextIndex(FullTextIndexItem.property(CONTENT_SEARCH_TERMS))
                    .ignoreAccents(false)
                    .setLanguage("en")
            mainDatabase!!.createIndex(kFullTextIndexName, index)
        }
    }

    private fun createDocIDIndex() {
        GlobalScope.launch {
            // Serves lookups of lexi-doc entries by id, as in getMonograph(docId) and
            // checkDocumentExists.
            val index = IndexBuilder.valueIndex(
                ValueIndexItem.expression(Expression.property(ID)),
                ValueIndexItem.expression(CONTENT_TYPE_FIELD)
            )
            mainDatabase!!.createIndex(DOC_ID_INDEX, index)
        }
    }

    private fun createGlobalIdIndex() {
        GlobalScope.launch {
            val index = IndexBuilder.valueIndex(
                ValueIndexItem.expression(Expression.property(CONTENT_GLOBAL_ID)),
                ValueIndexItem.expression(CONTENT_TYPE_FIELD)
            )
            mainDatabase!!.createIndex(DOC_GLOBAL_ID_INDEX, index)
        }
    }

    private fun createGlobalIdwithDatasetIndex() {
        GlobalScope.launch {
            // Key order is global id, dataset code, then type, matching the filters
            // getMonograph(globalId, dataSetCode) combines.
            val index = IndexBuilder.valueIndex(
                ValueIndexItem.expression(Expression.property(CONTENT_GLOBAL_ID)),
                ValueIndexItem.expression(Expression.property(DATA_SET_CODE)),
                ValueIndexItem.expression(CONTENT_TYPE_FIELD)
            )
            mainDatabase!!.createIndex(DOC_GLOBAL_ID_WITH_DATASET_INDEX, index)
        }
    }

    private fun createTitleIndex() {
        GlobalScope.launch {
            val index = IndexBuilder.valueIndex(
                ValueIndexItem.expression(Expression.property(CONTENT_TITLE)),
                ValueIndexItem.expression(CONTENT_TYPE_FIELD)
            )
            mainDatabase!!.createIndex(TITLE_INDEX, index)
        }
    }

    private fun createDatasetCodeIndex() {
        GlobalScope.launch {
            val index = IndexBuilder.valueIndex(
                ValueIndexItem.expression(Expression.property(DATA_SET_CODE)),
                ValueIndexItem.expression(CONTENT_TYPE_FIELD)
            )
            mainDatabase!!.createIndex(DATASET_CODE_INDEX, index)
        }
    }

    private fun createDmdDtIndex() {
        GlobalScope.launch {
            val index = IndexBuilder.valueIndex(
                ValueIndexItem.expression(CONTENT_TYPE_FIELD)
            )
            mainDatabase!!.createIndex(CONTENT_INDEX, index)
        }
    }

    private fun createCodeIndex() {
        GlobalScope.launch {
            val index = IndexBuilder.valueIndex(
                ValueIndexItem.expression(Expression.property("code")),
                ValueIndexItem.expression(CONTENT_TYPE_FIELD)
            )
            mainDatabase!!.createIndex(CODE_INDEX, index)
        }
    }

    private fun createIdIndex() {
        GlobalScope.launch {
            // Same keys as the id index plus the dataset code, placed between id and type.
            val index = IndexBuilder.valueIndex(
                ValueIndexItem.expression(Expression.property(ID)),
                ValueIndexItem.expression(Expression.property(DATA_SET_CODE)),
                ValueIndexItem.expression(CONTENT_TYPE_FIELD)
            )
            mainDatabase!!.createIndex(ID_INDEX, index)
        }
    }

    /**
     * Finds lexi-dataset documents whose code is any of the given codes and returns only their
     * document ids.
     */
    override suspend fun getDataSetsDetails(dataSetCodes: List<String>): ResultSet {
        val expressionArray =
            dataSetCodes.map { Expression.string(it) }.toTypedArray()
        val finalExpression =
            Expression.property("code").`in`(*expressionArray)
                .and(CONTENT_TYPE_FIELD.equalTo(Expression.string("lexi-dataset")))

        val datasetQuery = QueryBuilder.select(
            SelectResult.expression(Meta.id)
        ).from(DataSource.database(mainDatabase!!)).where(finalExpression)

        return datasetQuery.execute()
    }

    /**
     * Dataset documents are stored under the id "lexi-dataset::" followed by the code. Returns
     * null when none is present.
     */
    override suspend fun getDatasetDetails(datasetCode: String): Document? {
        return mainDatabase!!.getDocument("lexi-dataset::$datasetCode")
    }

    /**
     * Returns the document's properties plus a "rev" entry holding its revision id, or null if no
     * document has that id.
     */
    override suspend fun getDocument(documentId: String): Map<String, Any?>? {
        val document = mainDatabase!!.getDocument(documentId) ?: return null
        @Suppress("UNCHECKED_CAST")
        val map = document.toMap() as MutableMap<String, Any?>
        map["rev"] = document.revisionID
        return map
    }

    /**
     * The IN list has one element, so this selects lexi-doc entries whose id property equals
     * docId, returning their document ids.
     */
    override suspend fun getMonograph(docId: String): ResultSet {
        val where = CONTENT_TYPE_FIELD.equalTo(Expression.string("lexi-doc"))
            .and(Expression.property(ID).`in`(Expression.string(docId)))

        val query = QueryBuilder.select(SelectResult.expression(Meta.id))
            .from(DataSource.database(mainDatabase!!))
            .where(where)
        return query.execute()
    }

    override suspend fun getMonograph(globalId: String, dataSetCode: String?): ResultSet {
        // The global id is compared as an integer, so globalId must parse as an Int, or toInt
        // throws NumberFormatException.
        var query = CONTENT_TYPE_FIELD.equalTo(Expression.string("lexi-doc"))
            .and(
                Expression.property(CONTENT_GLOBAL_ID)
                    .equalTo(Expression.intValue(globalId.toInt()))
            )

        // Only "global" searches across all datasets. Any other value, null included, adds an
        // equality filter on the dataset code.
        if (dataSetCode != "global") {
            query = query.and(
                Expression.property(DATA_SET_CODE)
                    .equalTo(Expression.string(dataSetCode))
            )
        }

        val statement = QueryBuilder.select(
            SelectResult.expression(Meta.id)
        ).from(DataSource.database(mainDatabase!!))
            .where(query)
        return statement.execute()
    }

    /**
     * Returns the document's "content" string, or null if the document or the property is absent.
     */
    override suspend fun getMediaDataBase64(documentId: String): String? {
        return mainDatabase!!.getDocument(documentId)?.getString(CONTENT)
    }

    /**
     * Used both to open and to reopen the database, so the key from CouchbaseEncryptionManager
     * must be the one the existing file was encrypted with.
     */
    override fun getDatabaseConfiguration(): DatabaseConfiguration {
        val databaseConfiguration = DatabaseConfiguration()
        databaseConfiguration.encryptionKey = EncryptionKey(CouchbaseEncryptionManager.databasePassword)
        return databaseConfiguration
    }

    /**
     * Fetches a session id, appends the prioritized and remaining channel groups to the queue, and
     * starts the queue head. Existing entries are not cleared first, so new configurations go
     * behind them.
     */
    override suspend fun updatingDownloadedDatasets(userChannels: List<String>) {
        val sessionId = CouchbaseSessionIDManager.instance.fetchSessionId()

        formReplicationQueue(
            SharedPreferencesManager.getInstance(application).getTopDatasets(),
            userChannels, sessionId
        )
        startReplication()
    }

    private fun formReplicationQueue(topDatasets: List<String>?, userChannels: List<String>, sessionId: String) {
        //1. check if topDatasets is not empty
        //2. find intersection of TopDatasets and user channels
        //3. afterwards reevaluate user channels and left only the ones that were not met in TopDatasets

        val prioritizedSet = formPrioritizedSets(topDatasets, userChannels)
        // The prioritized group is queued first, so it replicates before the remaining channels.
        createReplConfigsWithChannels(prioritizedSet.first.toList(), sessionId)
        createReplConfigsWithChannels(prioritizedSet.second?.toList(), sessionId)
    }

    /**
     * Null or empty groups add nothing. Each non-empty group becomes a new configuration with its
     * own endpoint and session authenticator.
     */
    private fun createReplConfigsWithChannels(channels: List<String>?, sessionId: String) {
        if (!channels.isNullOrEmpty()) {
            val replicatorConfiguration =
                getReplicatorConfiguration(sessionId, mainDatabase!!)
            replicatorConfiguration.channels = channels
            replicatorConfigurations.add(replicatorConfiguration)
        }
    }

    /**
     * Starts only the head of the queue. Later entries start one by one from postStatus when the
     * run before them stops.
     */
    private fun startReplication() {
        if (replicatorConfigurations.isNotEmpty()) {
            startReplication(replicatorConfigurations.first())
        }
    }

    private fun startReplication(replConfig: ReplicatorConfiguration) {
        val replicator = Replicator(replConfig)
        // The listener gets every status change. Errors go to the error handler, and all other
        // changes go to postStatus together with this replicator's channels.
        listenerToken = replicator.addChangeListener { change ->
            SharedPreferencesManager.getInstance(application).setResetCheckpoint(false)

            val error = change.status.error
            if (error != null) {
                onUpdatingDownloadedDatasetsError(error, replicator)
            }
            else {
                val activityLevel = change.status.activityLevel
                val progress = change.status.progress
                val replicatorChannels = replicator.config.channels
                postStatus(activityLevel, progress, replicatorChannels)
            }
        }
        replicator.start(SharedPreferencesManager.getInstance(application).getResetCheckpoint())
    }

    /**
     * Detaches the listener, so this replicator sends no more updates. It then posts the error
     * text and records an update time with the error code. Last, it either retries or clears the
     * queue.
     */
    private fun onUpdatingDownloadedDatasetsError(
        error: CouchbaseLiteException,
        replicator: Replicator
    ) {
        replicator.removeChangeListener(listenerToken!!)
        replicationStatusLiveData.value = error.toString()

        updateHistory =
            "${application.getString(R.string.last_updated)} ${TimeUtils.getTimeFormatted()} (${error.code})"

        val serverHostName =
            LexiApplication.getApplication().getCouchBaseGatewayServerHostName()

        // The failing server's host is passed on before any retry, because the retry builds new
        // configurations that read the sync URL again.
        SyncUrlsHolder.handleSyncError(serverHostName)

        // Authorization failures (10401, 10403) are retried with a new session a limited number of times.
        if ((error.code == 10401 || error.code == 10403)
            && RecoverableFailureRetryAttemptsCounter.recoverableFailureRetryAttempts < 2
        ) {
            tryToRecoverFromAuthorizationError(replicator, error)
        }
        else {
            // Without a retry, pending channels are dropped, so no more queued replication runs
            // until updatingDownloadedDatasets is called again.
            replicatorConfigurations.clear()
            logSyncFailure(error)
        }
    }


    /**
     * Raises the retry count, then rebuilds the queue with the same channels under a new session.
     */
    private fun tryToRecoverFromAuthorizationError(
        replicator: Replicator,
        error: CouchbaseLiteException
    ) {
        RecoverableFailureRetryAttemptsCounter.upgradeAttemptsCount()

        // Collects channels from all queued configurations, including the one that failed, since
        // it was never removed, and empties the queue.
        val userChannels = restoreInitialUserChannels()
        if (userChannels.isNotEmpty()) {
            // Runs on this class's IO scope: a new session is created before
            // updatingDownloadedDatasets fetches it and re-forms the prioritized groups from the
            // top datasets again.
            scope.launch {
                CouchbaseSessionIDManager.instance.createNewSessionId()
                updatingDownloadedDatasets(userChannels)
            }
        }
    }


    private fun postStatus(
        activityLevel: ReplicatorActivityLevel,
        progress: ReplicatorProgress,
        replicatorChannels: List<String>
    ) {
        when (activityLevel) {
            ReplicatorActivityLevel.CONNECTING -> {
                replicationStatusLiveData.value = activityLevel.toString()
            }

            ReplicatorActivityLevel.BUSY -> {
                replicationStatusLiveData.value = activityLevel.toString()
                progressLiveData.value = progress.toString()
                // Reaching BUSY resets the retry count, so the retry limit counts only failures
                // that happen in a row without progress between them.
                RecoverableFailureRetryAttemptsCounter.restoreInitialAttemptsCount()
            }

            // STOPPED arrives here only without an error, which the listener has already checked,
            // so it marks a completed run.
            ReplicatorActivityLevel.STOPPED -> {
                replicationStatusLiveData.value =
                    LexiUsageEvents.getContext().resources.getString(R.string.datasets_upadted)
                updateHistory =
                    "${application.getString(R.string.last_updated)} ${TimeUtils.getTimeFormatted()}"

                // Drops the finished head, then starts the next entry. If the queue is now empty,
                // startReplication does nothing and the chain ends.
                if (replicatorConfigurations.isNotEmpty()) {
                    replicatorConfigurations.removeAt(0)
                }

                startReplication()
            }

            ReplicatorActivityLevel.OFFLINE -> {}
            ReplicatorActivityLevel.IDLE -> {}
            else -> {}
        }
    }


    /**
     * Channels come back in queue order, so the prioritized group comes first. The list is empty
     * if the queue was empty.
     */
    private fun restoreInitialUserChannels(): List<String> {
        val userChannels = mutableListOf<String>()

        replicatorConfigurations.forEach {
            if (it.channels != null) {
                userChannels.addAll(it.channels)
            }
        }
        replicatorConfigurations.clear()
        return userChannels
    }


    /**
     * Each call builds a new configuration against the current endpoint, authenticated with the
     * given session id.
     */
    fun getReplicatorConfiguration(
        sessionId: String,
        database: Database
    ): ReplicatorConfiguration {
        val replicatorConfiguration = ReplicatorConfiguration(database, couchbaseEndpoint)
        replicatorConfiguration.replicatorType =
            ReplicatorTypeHelper.getReplicatorTypeFor(true, false)
        replicatorConfiguration.authenticator =
            SessionAuthenticator(sessionId)
        return replicatorConfiguration
    }

    /**
     * Read again on every access, so each new configuration uses the URL SyncUrlsHolder returns at
     * that moment.
     */
    val couchbaseEndpoint: Endpoint
        get() = URLEndpoint(URI(SyncUrlsHolder.getSyncGatewayUrl()))

    /**
     * Carries the activity-level name for CONNECTING and BUSY, a localized done message after a
     * completed run, or the error text.
     */
    private val replicationStatusLiveData = MutableLiveData<String>()

    override fun getLiveData() = replicationStatusLiveData

    private val progressLiveData = MutableLiveData<String>()

    override fun getLiveProgress() = progressLiveData

    /**
     * Text of the last finished or failed run, with the error code appended on failure. It stays
     * empty until the first run ends.
     */
    private var updateHistory = ""

    override fun getUpdateStatus(): String = updateHistory

    /**
     * SupervisorJob keeps one failed child from cancelling the scope. The handler logs the
     * exception message instead of letting it propagate.
     */
    private val scope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, exception ->
            Log.e(TAG, exception.message.toString())
        }
    )


    /**
     * Number of documents in the main database.
     */
    override fun getCount(): Long {
        return mainDatabase!!.count
    }

    /**
     * Lists all lexi-dataset documents with their id, code, name, description and dbs fields,
     * sorted by document id.
     */
    override suspend fun getAllAccessibleDatasets(): ResultSet {
        val query = QueryBuilder.select(
            SelectResult.expression(Meta.id),
            SelectResult.property(ID),
            SelectResult.property("code"),
            SelectResult.property("name"),
            SelectResult.property("description"),
            SelectResult.property("dbs")
        ).from(DataSource.database(mainDatabase!!))
            .where(CouchbaseSettings.content_datatype.equalTo(Expression.string("lexi-dataset")))
            .orderBy(
                Ordering.expression(Meta.id)
            )
        return query.execute()
    }

    /**
     * Separate from the queue: replicates only the "lexi-dataset" channel under the current
     * session and suspends until replicate resumes.
     */
    override suspend fun syncMetadata() {
        val sessionId: String = CouchbaseSessionIDManager.instance.fetchSessionId()

        val datasetOnlyConfig =
            getReplicatorConfiguration(sessionId, mainDatabase!!)
        val channels: ArrayList<String> = arrayListOf("lexi-dataset")
        datasetOnlyConfig.channels = channels

        val replicator = Replicator(datasetOnlyConfig)
        replicate(replicator = replicator)
    }

    // Suspends until the replication stops: true on success, false on error.
    suspend fun replicate(
        replicator: Replicator
    ) = suspendCoroutine { cont: Continuation<Boolean> ->

        replicator.addChangeListener { change ->
            if (change.status.error != null) {
                Log.e("Couchbase error", "${change.status.error.toString()}")
                // The error is compared as a string against two literal codes. The dialog is
                // skipped only when one of them matches.
                if ("10401" != change.status.error?.code.toString() && "104xx" != change.status.error?.code.toString()) {
                    DialogUtils.showDefaultErrorDialogWithCode(
                        R.string.something_went_wrong_try_later,
                        change.status.error!!.code
                    )
                }
                FirebaseAnalyticsManager.logModuleDownloadFailedEvent(
                    "couchbase_replication_failed",
                    change.status.error!!.localizedMessage!!,
                    change.status.error!!.code
                )
                FirebaseAnalyticsManager.setDefaultKeys(change.status.error.toString())
                FirebaseCrashlytics.getInstance()
                    .recordException(Exception(change.status.error))
                // reset couchbase sessionId in case something went wrong
                CouchbaseSessionIDManager.sessionId = ""

                // A continuation may be resumed only once. The listener stays attached, so later
                // changes that resume it again throw IllegalStateException, which is caught and
                // printed here.
                try {
                    cont.resume(false)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }


            }
            // Resumes with true only when the status is STOPPED with no error. A change that
            // carries an error never passes this check.
            if (isReplicatedSuccessfully(change)) {
                try {
                    cont.resume(true)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }


            }
        }
        replicator.start()
    }


    /**
     * Looks up each code's dataset document. Codes with no document are skipped, and the result
     * keeps the input order.
     */
    override suspend fun getDownloadedDatasetDetails(dataSetCodes: List<String>): List<Document> {
        val datasets = mutableListOf<Document>()
        dataSetCodes.forEach { datasetCode ->
            mainDatabase!!.getDocument("lexi-dataset::$datasetCode")?.let { dataset ->
                datasets.add(dataset)
            }

        }
        return datasets
    }

    /**
     * True only for a STOPPED status without an error.
     */
    private fun isReplicatedSuccessfully(change: ReplicatorChange): Boolean {
        return change.status.activityLevel == Companion.REPLICATION_STATUS_STOPPED && change.status.error == null
    }

    /**
     * Returns the given ids that exist as lexi-doc entries, in the set's iteration order. For
     * example, {a, b, c} with only a and c stored gives [a, c]. An empty set returns an empty list
     * without a query.
     */
    override fun checkDocumentExists(docids: Set<String>): List<String> {
        val expressionArray =
            docids.map { Expression.string(it) }.toTypedArray()
        var docsList = emptyList<String>()

        if (expressionArray.isNotEmpty()) {
            val query = CouchbaseSettings.content_datatype.equalTo(Expression.string("lexi-doc"))
                .and(Expression.property(ID).`in`(*expressionArray))

            val selectQuery =
                QueryBuilder.select(SelectResult.property(ID))
                    .from(DataSource.database(mainDatabase!!)).where(query)

            try {
                val result = selectQuery.execute().allResults()
                val docIds =
                    result.map { it.getString(ID) }
                // Filtering the input, not the query result, keeps the caller's order and returns
                // each id only once.
                docsList = docids.filter { docIds.contains(it) }.toMutableList()
            } catch (e: CouchbaseLiteException) {
                e.printStackTrace()
            }
        }
        return docsList
    }

    /**
     * Runs only for a logged-in user when the content-delivery feature is on. Otherwise it does
     * nothing.
     */
    override fun syncMetadataForAuthorizedMCD() {
        if (sharedPrefs.isLoggedIn && ServerInfoDataManager.getInstance(application)
                .isContentDeliveryFeatureEnabled()
        ) {
            // Fire-and-forget on IO: the caller gets no result or error from syncMetadata.
            GlobalScope.launch(Dispatchers.IO) {
                couchbaseLexiDataSource.syncMetadata()
            }
        }
    }

    /**
     * Attaches device, channel data, error code and domain as Crashlytics keys before recording
     * the exception, so they go with that report.
     */
    private fun logSyncFailure(error: CouchbaseLiteException) {
        val customKeysBuilder = CustomKeysAndValues.Builder()
        customKeysBuilder.putString("device_id", FirebaseAnalyticsManager.getDeviceId())
        customKeysBuilder.putString(
            "user_info",
            CouchbaseSessionIDManager.cachedCouchbaseDatasetChannelData.toString()
        )
        customKeysBuilder.putString(
            "error_code",
            error.code.toString()
        )
        customKeysBuilder.putString("error_domain", error.domain)
        FirebaseCrashlytics.getInstance().setCustomKeys(customKeysBuilder.build())
        FirebaseCrashlytics.getInstance()
            .recordException(Exception("Error during replication: ${error.message}"))
    }
}
