/*
 * Routes the app between screens from static companion functions, mostly by building an Intent for
 * a Module value and starting it from the caller's Context. goToModule is the hub. Most modules
 * pick a target activity and an optional usage event, which is logged before the launch. Other
 * branches show an external-link or no-network dialog, or hand off to a helper and return early.
 * Login helpers restart at LoginActivity with a cleared task. Logout clears stored user state,
 * then either restarts or runs MSAL logout in a background coroutine. Several paths cast the
 * Context to Activity or FragmentActivity, so those modules need an activity passed in.
 */
package com.torretro.android.core.managers

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import androidx.fragment.app.FragmentActivity

import com.torretro.android.core.R
import com.torretro.android.core.activity.CalcActivity
import com.torretro.android.core.activity.DrugIDActivity
import com.torretro.android.core.activity.IVCompatActivity
import com.torretro.android.core.activity.InteractActivity
import com.torretro.android.core.activity.MonographActivity
import com.torretro.android.core.activity.UpdateActivity
import com.torretro.android.core.activity.ondemand.DatabasesActivity
import com.torretro.android.core.activity.ondemand.offlinecontent.OfflineDatabasesActivity
import com.torretro.android.core.activity.v2.AppInfoActivity
import com.torretro.android.core.activity.v2.BookmarksActivity
import com.torretro.android.core.activity.v2.ContactUsActivity
import com.torretro.android.core.activity.v2.ContentPolicyActivity
import com.torretro.android.core.activity.v2.DevelopersActivity
import com.torretro.android.core.activity.v2.HistoryActivity
import com.torretro.android.core.activity.v2.KidneyDosingActivity
import com.torretro.android.core.activity.v2.LoginActivity
import com.torretro.android.core.activity.v2.MainActivity
import com.torretro.android.core.activity.v2.MergeLoginActivity
import com.torretro.android.core.activity.v2.MySubscriptionsActivity
import com.torretro.android.core.activity.v2.PreferencesActivity
import com.torretro.android.core.activity.v2.ProdListActivity
import com.torretro.android.core.activity.v2.TextSizeActivity
import com.torretro.android.core.activity.v2.UpdateHistoryActivity
import com.torretro.android.core.activity.v2.UserFeaturesActivity
import com.torretro.android.core.auth.msal.MsalAuthentication
import com.torretro.android.core.couchbase.data.CouchbaseLexiDataSource
import com.torretro.android.core.enums.Module
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DialogFactory
import com.torretro.android.core.utils.DrawerUtil
import com.torretro.android.core.views.BaseLexiDialog
import com.wk.usage.models.Usage

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NavigationManager {

    companion object {
        /**
         * NEW_TASK lets this start from a non-activity context. REORDER_TO_FRONT brings an
         * existing MainActivity in the task forward instead of stacking another copy on top.
         */
        fun goToMain(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            context.startActivity(intent)
        }

        /**
         * When content delivery is enabled, metadata sync is started on a new data source and
         * MainActivity opens as soon as that call returns. Otherwise the user is sent through
         * goToModule to UpdateActivity, which gets REORDER_TO_FRONT and a logged usage of none.
         */
        fun continueToMainAfterLogin(context: Context) {
            val serverInfoDataManager = ServerInfoDataManager.getInstance(context)
            if (serverInfoDataManager.isContentDeliveryFeatureEnabled()) {
                CouchbaseLexiDataSource(
                    context.applicationContext as LexiApplication,
                    SharedPreferencesManager.getInstance(context)
                )
                    .syncMetadataForAuthorizedMCD()
                goToMain(context)
            } else {
                goToModule(context, Module.Update, null)
            }
        }

        /**
         * NEW_TASK with CLEAR_TASK finishes every activity in the task, so Back cannot return to a
         * signed-in screen. LoginActivity must read the message under exactly this extra key.
         */
        fun goToLoginWithError(context: Context, message: String) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("OPEN_LOGIN_WITH_ERROR_KEY", message)
            context.startActivity(intent)
        }

        /**
         * Only REORDER_TO_FRONT is set, with no NEW_TASK, so callers pass an Activity context.
         */
        fun goToMergeLogin(context: Context) {
            val intent = Intent(context, MergeLoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            context.startActivity(intent);
        }

        /**
         * The intent defaults to MainActivity, so any module in the else branch still opens the
         * main screen. Branches that return early skip both the usage logging and the
         * MonographActivity finish below. Example: Module.Settings logs "lmo-pref-settings" and
         * opens PreferencesActivity, the same target as Module.Preferences but with a different
         * event. drawerLayout is used only by Module.MyAccount.
         */
        fun goToModule(context: Context, module: Module, drawerLayout: DrawerUtil?= null) {
            var intent = Intent(context, MainActivity::class.java)
            var usage: Usage? = null
            when (module) {
                Module.Signout -> {
                    // The cast throws ClassCastException unless the caller is a FragmentActivity.
                    logoutClicked((context) as FragmentActivity)
                    return
                }
                Module.MySubscriptions -> {
                    usage = LexiUsageEvents.globalUsageWithTime("lmo-pref-mysubscriptions")
                    intent = Intent(context, MySubscriptionsActivity::class.java)
                }
                Module.TextSize -> {
                    usage = LexiUsageEvents.globalUsageWithTime("lmo-pref-textsize")
                    intent = Intent(context, TextSizeActivity::class.java)
                }
                // AppInfo, Developers, UserFeatures, ProdList, UpdateHistory and the feature
                // screens below set no usage, so nothing is logged for them.
                Module.AppInfo -> {
                    intent = Intent(context, AppInfoActivity::class.java)
                }
                Module.ContentPolicy -> {
                    usage = LexiUsageEvents.globalUsageWithTime("lmo-appinfo-contentpolicy")
                    intent = Intent(context, ContentPolicyActivity::class.java)
                }
                Module.ContactUs -> {
                    usage = LexiUsageEvents.globalUsageWithTime("lmo-appinfo-contactus")
                    intent = Intent(context, ContactUsActivity::class.java)
                }
                Module.Developers -> {
                    intent = Intent(context, DevelopersActivity::class.java)
                }
                Module.UserFeatures -> {
                    intent = Intent(context, UserFeaturesActivity::class.java)
                }
                Module.ProdList -> {
                    intent = Intent(context, ProdListActivity::class.java)
                }
                Module.UpdateHistory -> {
                    intent = Intent(context, UpdateHistoryActivity::class.java)
                }
                // The usage is logged before the dialog appears, so it is recorded even if the
                // user then declines. The EULA URL opens in an external viewer only on the
                // positive button.
                Module.License -> {
                    val termsOfUseUsage =
                        LexiUsageEvents.globalUsageWithTime("lmo-appinfo-termsofuse")
                    (context.applicationContext as LexiApplication).lexiUsageManager.logUsage(termsOfUseUsage)
                    DialogFactory.showDialog(
                        context,
                        DialogFactory.createYesNoDialog(
                            context,
                            R.string.external_link,
                            R.string.external_link_open
                        ) { dialogInterface, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(context.resources.getString(R.string.eula_url))
                                    )
                                )
                            }
                            // Dismissal runs for either button. The cast means this path needs an
                            // Activity context.
                            DialogFactory.dismissDialog(context as Activity, dialogInterface);
                        })
                    return
                }
                Module.Update -> intent = Intent(context, UpdateActivity::class.java)
                Module.Calculator -> intent = Intent(context, CalcActivity::class.java)
                Module.Bookmarks -> {
                    intent = Intent(context, BookmarksActivity::class.java)
                }
                Module.Interact -> {
                    intent = Intent(context, InteractActivity::class.java)
                }
                Module.IVCompat -> {
                    intent = Intent(context, IVCompatActivity::class.java)
                }
                Module.DrugId -> {
                    intent = Intent(context, DrugIDActivity::class.java)
                }
                Module.History -> {
                    intent = Intent(context, HistoryActivity::class.java)
                }
                // Same flow as License, but the usage name and the URL resource are the
                // privacy-policy ones.
                Module.PrivacyPolicy -> {
                    val privacyPolicyUsage =
                        LexiUsageEvents.globalUsageWithTime("lmo-appinfo-privacypolicy")
                    (context.applicationContext as LexiApplication).lexiUsageManager.logUsage(privacyPolicyUsage)
                    DialogFactory.showDialog(
                        context,
                        DialogFactory.createYesNoDialog(
                            context,
                            R.string.external_link,
                            R.string.external_link_open
                        ) { dialogInterface, which ->
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(context.resources.getString(R.string.privacy_policy_url))
                                    )
                                )
                            }
                            DialogFactory.dismissDialog(context as Activity, dialogInterface);
                        })
                    return
                }
                Module.MergeAccount -> {
                    intent = Intent(context, MergeLoginActivity::class.java)
                }
                Module.OfflineScreen -> {
                    intent = getOfflineScreenIntent(context)
                }
                Module.Preferences -> {
                    usage = LexiUsageEvents.globalUsageWithTime("lmo-top-menu-preferences")
                    intent = Intent(context, PreferencesActivity::class.java)
                }
                Module.Settings -> {
                    usage = LexiUsageEvents.globalUsageWithTime("lmo-pref-settings")
                    intent = Intent(context, PreferencesActivity::class.java)
                }
                // This intent already carries NEW_TASK and CLEAR_TOP. The addFlags call at the end
                // adds REORDER_TO_FRONT to them.
                Module.Databases -> {
                    intent = getDatabasesIntent(context);
                }
                // These three branches delegate and return, so none of them logs a usage here or
                // finishes a MonographActivity.
                Module.Home -> {
                    goToMain(context)
                    return
                }
                Module.KidneyDosing -> {
                    goToKidneyDosing(context)
                    return
                }
                Module.MyAccount -> {
                    goToMyAccount(context, drawerLayout)
                    return
                }
                else -> {}
            }
            // Logging happens before the launch and only for the branches that assigned a usage.
            usage?.let {
                (context.applicationContext as LexiApplication).lexiUsageManager.logUsage(it)
            }
            // Finishing a monograph caller removes it from the back stack, so Back from the new
            // screen skips it.
            if(context is MonographActivity){
                context.finish()
            }

            // Adding flags keeps any flags that were set earlier.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            context.startActivity(intent)
        }

        /**
         * When online, this only asks the drawer to open the profile editor, so a null
         * drawerLayout makes it do nothing. When offline, it shows the no-network dialog, which
         * needs a FragmentActivity context.
         */
        private fun goToMyAccount(context: Context, drawerLayout: DrawerUtil? = null) {
            if(LexiApplication.isOnline()){
                drawerLayout?.openEditProfile()
            } else{
                val dialog = BaseLexiDialog.newInstance(
                    context.getString(R.string.no_network_connection),
                    context.getString(R.string.lexi_requires_an_internet_connection),
                    context.getString(R.string.ok)) {  }
                dialog.show((context as FragmentActivity).supportFragmentManager, "")
            }
        }

        /**
         * When offline, this shows the no-network dialog with the extra true argument. When
         * online, it opens KidneyDosingActivity with no flags and no usage event.
         */
        private fun goToKidneyDosing(context: Context) {

            if(!LexiApplication.isOnline()){
                val  dialog = BaseLexiDialog.newInstance(
                    context.getString(R.string.no_network_connection),
                    context.getString(R.string.lexi_requires_an_internet_connection),
                    context.getString(R.string.ok), true) {
                       }
                dialog.show((context as FragmentActivity).supportFragmentManager, "")
            } else{
                context.startActivity(Intent(context, KidneyDosingActivity::class.java))
            }
        }

        /**
         * CLEAR_TOP finishes any activities above an existing DatabasesActivity in the task rather
         * than adding a new copy on top. NEW_TASK lets this start from a non-activity context.
         */
        private fun getDatabasesIntent(context: Context): Intent {
            val intent: Intent = DatabasesActivity.getIntent(context)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }
        /**
         * A plain intent with no flags of its own. It gets REORDER_TO_FRONT only when it is
         * launched through goToModule.
         */
        private fun getOfflineScreenIntent(context: Context): Intent {
            return Intent(context, OfflineDatabasesActivity::class.java)
        }

        /**
         * Opens the same intent as Module.Databases, but without the added REORDER_TO_FRONT, usage
         * logging or MonographActivity finish.
         */
        fun goToDatabasesScreen(context: Context) {
            context.startActivity(getDatabasesIntent(context))
        }

        /**
         * Only the activity stack is reset. CLEAR_TASK with NEW_TASK leaves LoginActivity as the
         * single activity in the task, and the process keeps running.
         */
        fun restartApp(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }

        /**
         * An alias for restartApp, so both entry points land on the same cleared-task login
         * screen.
         */
        fun goToLogin(context: Context) {
            restartApp(context)
        }


        /**
         * The logout runs only when online. Otherwise the user gets a dialog with an empty
         * callback, and the session stays unchanged.
         */
        private fun logoutClicked(activity: FragmentActivity) {
            if (LexiApplication.isOnline()) {
                doLogout(activity)
            } else {
                val dialog = BaseLexiDialog.newInstance(
                    activity.getString(R.string.no_network_connection),
                    activity.getString(R.string.lexi_requires_an_internet_connection),
                    activity.getString(R.string.ok)
                ) {
                }
                dialog.show(activity.supportFragmentManager, "")
            }

        }

        /**
         * The order matters. The logout usage is logged first, then the login flag is turned off
         * and user info is cleared, and only then is the SSO flag read to pick a path. The !!
         * throws if no application instance is available.
         */
        fun doLogout(context: Context) {
            val lexiApplication = LexiApplication.getApplication()
            val preferencesManager: SharedPreferencesManager =
                SharedPreferencesManager.getInstance(
                    lexiApplication!!
                )
            sendLogoutUsageEvent(lexiApplication)
            preferencesManager.isLoggedIn = false
            preferencesManager.clearUserInfo()
            if (preferencesManager.isSsoUser) {
                // The coroutine runs in GlobalScope, tied to no lifecycle, so it continues after
                // the calling screen is gone. The cast throws if the manager is not an
                // MsalAuthentication. This path does not call restartApp.
                GlobalScope.launch {
                    (lexiApplication.msalAuthenticationManager as MsalAuthentication).logout()
                }
            } else {
                restartApp(context)
            }
        }

        /**
         * Logs the logged-out event through the application's usage manager. doLogout calls it
         * before stored user info is cleared.
         */
        private fun sendLogoutUsageEvent(lexiApplication: LexiApplication) {
            lexiApplication.lexiUsageManager.logUsage(
                LexiUsageEvents.userLoggedOut()
            )
        }


    }
}
