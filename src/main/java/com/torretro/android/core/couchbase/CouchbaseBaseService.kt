/*
 * Shared base for foreground services that work with Couchbase Lite. onCreate gets the
 * NotificationManager, and onStartCommand creates the notification channel that the foreground
 * notification needs. Subclasses supply the binder, while the helpers build replicator
 * configurations aimed at the sync gateway URL. Errors are reported to observers through the
 * couchbaseErors LiveData. stop() takes the service out of the foreground, rebuilds the channel
 * and then ends the service.
 */
package com.torretro.android.core.couchbase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.lifecycle.MutableLiveData
import com.couchbase.lite.Database
import com.couchbase.lite.Endpoint
import com.couchbase.lite.ReplicatorActivityLevel
import com.couchbase.lite.ReplicatorChange
import com.couchbase.lite.ReplicatorConfiguration
import com.couchbase.lite.SessionAuthenticator
import com.couchbase.lite.URLEndpoint
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class CouchbaseBaseService : Service(){

    companion object {
        val REPLICATION_STATUS_STOPPED = ReplicatorActivityLevel.STOPPED
        val CHANNEL_ID = "ForegroundServiceChannel"
    }

    /**
     * This runs during base construction, so the subclass's createBinder executes before the
     * subclass's own property initializers have run.
     */
    protected val binder: IBinder = createBinder()
    /**
     * This is set in onCreate, so stop() and recreateNotificationChannel() must not be called
     * before onCreate.
     */
    lateinit var notificationManager: NotificationManager
    val scope = CoroutineScope(Dispatchers.Default)

    val couchbaseErors: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    abstract fun createBinder(): IBinder


    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        createNotificationChannel()

        // If the system kills the service, it is not restarted until another start command
        // arrives.
        return Service.START_NOT_STICKY
    }

    /**
     * Creates the notification channel
     */
    protected fun createNotificationChannel() {
        val channel = NotificationChannel(CHANNEL_ID, "Foreground Service Channel",
            NotificationManager.IMPORTANCE_DEFAULT)

        // Setting a null sound and null attributes makes notifications on this channel silent.
        channel.setSound(null,null)
        val manager = getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(channel)
    }

    /**
     * Constructs and returns the [ReplicatorConfiguration]
     */
    fun getReplicatorConfiguration(sessionId: String, database: Database): ReplicatorConfiguration {
        val config = ReplicatorConfiguration(database, getCouchbaseEndpoint())
        config.replicatorType = ReplicatorTypeHelper.getReplicatorTypeFor(true, false)
        // The session ID is sent to the gateway as a session authenticator. The overload below
        // builds the same configuration without any authenticator.
        config.authenticator = SessionAuthenticator(sessionId)

        return config
    }

    fun getReplicatorConfiguration(database: Database): ReplicatorConfiguration {
        val config = ReplicatorConfiguration(database, getCouchbaseEndpoint())
        config.replicatorType = ReplicatorTypeHelper.getReplicatorTypeFor(true, false)

        return config
    }

    /**
     * Constructs and returns the [URLEndpoint]
     */
    fun getCouchbaseEndpoint(): Endpoint {
        val couchbaseUrl = URI(SyncUrlsHolder.getSyncGatewayUrl())
        return URLEndpoint(couchbaseUrl)
    }

    /**
     * Checks if the replication is not active
     */
    fun repicationIsNotActive(change : ReplicatorChange): Boolean {
        // Only STOPPED counts as inactive. Every other activity level, including IDLE, makes this
        // return false.
        return change.status.activityLevel == REPLICATION_STATUS_STOPPED
    }

    /**
     * Returns the [binder] of the Service
     */
    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    /**
     * Stops the Service
     */
    fun stop() {
        // The argument true also removes the foreground notification, and this happens before the
        // channel is rebuilt and the service stops itself.
        stopForeground(true)
        recreateNotificationChannel()
        stopSelf()
    }

    /**
     * Deletes and recreates the notification channel
     */
    fun recreateNotificationChannel() {
        // Deleting the channel drops its notifications, and createNotificationChannel then
        // registers it again with the same ID and settings.
        notificationManager.deleteNotificationChannel(CHANNEL_ID)
        createNotificationChannel()
    }
}
