/*
 * Hosts the app's home screen: it inflates a view-binding layout and fills its ComposeView with a
 * navigation host that has a single home destination. The home UI shows a header with logo, search
 * bar and History/Bookmarks links, then a grid of active modules, an offline-download prompt and
 * an app info footer. onCreate logs out on a rooted device, starts session and account syncs,
 * schedules update work and turns errors reported by UpdateWorkerManager into dialogs. onResume
 * picks between the policy alert, the What's New dialog and module download, and the What's New
 * dialog's dismiss then starts the download, so downloading comes after the dialogs. Lifecycle and
 * startup-sync callbacks are handed to a BaseActivityHelper, and flags in SharedPreferencesManager
 * decide which one-time prompts appear.
 */
package com.torretro.android.core.activity.v2

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.torretro.android.core.R
import com.torretro.android.core.SyncOnStartupEventListener
import com.torretro.android.core.activity.BaseActivityHelper
import com.torretro.android.core.activity.ondemand.OnDemandWelcomeAlertDialog
import com.torretro.android.core.couchbase.UpdateWorkerManager
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModel
import com.torretro.android.core.couchbase.libraryrewrite.NewLibraryViewModelFactory
import com.torretro.android.core.couchbase.search.SearchResultsActivity
import com.torretro.android.core.databinding.ActivityMainBinding
import com.torretro.android.core.enums.MainNavigation
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.NavigationManager
import com.torretro.android.core.managers.PendoManager
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.service.edge.ServerInfoDataManager
import com.torretro.android.core.utils.DeviceRootCheckUtil
import com.torretro.android.core.utils.DialogUtils
import com.torretro.android.core.utils.FirebaseAnalyticsManager
import com.torretro.android.core.utils.MenuUtils
import com.torretro.android.core.utils.compose_utils.LexiBasicDialog
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.EventObject
import java.util.Locale

class MainActivity : BaseNavigationActivity(), SyncOnStartupEventListener {

    /**
     * Assigned in onCreate before setContentView, and every toolbar and ComposeView access that
     * follows depends on it.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Assigned only when the Compose content first composes inside setContent, so reading it
     * before that first composition throws UninitializedPropertyAccessException.
     */
    private lateinit var navController: NavHostController
    /**
     * Starts out as this activity and is set to this again in onCreate, so every use in the class
     * resolves to the activity itself.
     */
    var context: Context = this
    private val mBaseActivityHelper: BaseActivityHelper = BaseActivityHelper(this)
    /**
     * Held as Compose state, so a write from onResume or from the policy dismiss listener
     * recomposes whatever composable reads it.
     */
    internal val showWhatsNewAlertState = mutableStateOf(false)

    /**
     * Resolved through Koin on first access, as are the other injected fields below.
     */
    private val libraryViewModelFactory: NewLibraryViewModelFactory by inject()

    /**
     * Built lazily through ViewModelProvider scoped to this activity, so the same
     * NewLibraryViewModel outlives configuration changes. Its first use is syncProductList at the
     * end of onCreate.
     */
    private val viewModel: NewLibraryViewModel by lazy {
        ViewModelProvider(this, libraryViewModelFactory).get(NewLibraryViewModel::class.java)}

    private val deviceRootCheckUtil: DeviceRootCheckUtil by inject()

    private val sharedPreferencesManager: SharedPreferencesManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Paints the system status bar in the same dark blue used as the home header background.
        getWindow().statusBarColor = ContextCompat.getColor(context, R.color.dark_blue)
        // A colour int of 0 is fully transparent, and with zero elevation the toolbar casts no
        // shadow over the header underneath it.
        binding.menuToolbar.menuToolbar.setBackgroundColor(0)
        binding.menuToolbar.menuToolbar.elevation = 0f
        // Runs before any content is built, and on a rooted device it hands off to
        // NavigationManager.doLogout.
        checkIfDeviceIsRooted()
        val composeView: ComposeView = binding.composeView
        composeView.setContent {
            navController = rememberNavController()
            // Read inside the composition, so the active module list is recomputed whenever this
            // content recomposes and is passed unchanged to the home destination.
            val activeModules : List<Module> = MenuUtils.activeMenuItems(mApplication)
            NavHost(
                navController = navController,
                startDestination = MainNavigation.HOME_SCREEN.screenKey
            ) {
                composable(MainNavigation.HOME_SCREEN.screenKey) {
                    MainActivityHomeContent(this@MainActivity, activeModules)(this, it)
                }
            }
        }
        // Pendo and account calls below receive the activity as their context.
        context = this
        PendoManager.startPendoSession(mAccountManager, context)
        mAccountManager.ensureDeviceIdSyncedAcrossStorageLocation()
        mBaseActivityHelper.goToSubscriptions()

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        val serverInfoDataManager = ServerInfoDataManager.getInstance(this)
        // The one-off content delivery update runs only if the feature is on, there are pending
        // update items, and onceUpdated is still false. onceUpdated lives on the application
        // object, so recreating the activity in the same process does not schedule it again.
        if (serverInfoDataManager.isContentDeliveryFeatureEnabled() &&
            mApplication.onceUpdated == false && mAccountManager.updateItems.isNotEmpty()
        ) {
            // Set before scheduling so that a second onCreate in the same process sees the flag
            // and skips this branch.
            mApplication.onceUpdated = true
            UpdateWorkerManager.scheduletasks(false, "", null, false)
        }
        // Unlike the gated call above, this scheduling runs on every onCreate.
        UpdateWorkerManager.scheduletasks(true, "")
        // Observed with the activity as lifecycle owner, so error messages reach this callback
        // only while the activity is at least started, and the observer goes away when it is
        // destroyed.
        UpdateWorkerManager.errorLiveData.observe(this) { message: String? ->
            val errorMessage = message.orEmpty()
            // Matching uses substring containment against the localized response strings. A
            // message that contains the 400 text gets the 400 dialog even if it also contains the
            // 500 text, because this check runs first.
            if (errorMessage.contains(context.getString(R.string.response_400))) {
                DialogUtils.showDefaultErrorDialog(this, R.string.server_error_400)
            } else if (errorMessage.contains(context.getString(R.string.response_500))) {
                DialogUtils.showDefaultErrorDialog(this, R.string.server_error_500)
            } else {
                // Only messages that match neither response string get the generic dialog and are
                // also sent to analytics and Crashlytics as a new Exception carrying the message.
                DialogUtils.showDefaultErrorDialog(
                    this, R.string.something_went_wrong_try_later
                )
                FirebaseAnalyticsManager.setDefaultKeys(errorMessage)
                FirebaseCrashlytics.getInstance().recordException(Exception(errorMessage))
            }
        }
        // This is the first access to viewModel, which creates it through the injected factory.
        syncProductList()
    }

    override fun onStart() {
        super.onStart()
        mBaseActivityHelper.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Exactly one branch runs on each resume. If the policy alert is due, the What's New check
        // waits until that alert is dismissed. Otherwise What's New is shown if due, and only when
        // neither is due are modules downloaded right away.
        if (mBaseActivityHelper.shouldShowPolicyAcceptanceAlert()) {
            // The listener is installed before showSLA so that dismissing the policy alert can go
            // straight on to the What's New check.
            mBaseActivityHelper.slaDismissListener = DialogInterface.OnDismissListener {
                if(mBaseActivityHelper.notifyUserOfWhatsNew()){
                    // In this path module download is not started here; it comes from the What's
                    // New dialog's dismiss handler in HomeScreen.
                    showWhatsNewAlertState.value = true

                }
            }
            mBaseActivityHelper.showSLA()
        } else if (mBaseActivityHelper.notifyUserOfWhatsNew()) {
            showWhatsNewAlertState.value = true
        }else{
            // Reached only when neither the policy alert nor What's New is pending, so downloads
            // never start under an open prompt from this method.
            downloadModules()
        }
    }

    override fun onStop() {
        super.onStop()
        mBaseActivityHelper.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mBaseActivityHelper.onDestroy()
    }

    override fun onCompletedSyncOnStartup(event: EventObject): Boolean {
        // Returns whatever the helper decides for the startup sync event.
        return mBaseActivityHelper.onCompletedSyncOnStartup(event)
    }

    override fun shouldDisplayLogo(): Boolean {
        return false
    }

    override fun currentModule(): Module {
        return Module.Home
    }

    private fun checkIfDeviceIsRooted(){
        if(deviceRootCheckUtil.isRooted()){
            NavigationManager.doLogout(this)
        }
    }

    private fun syncProductList() {
        viewModel.refreshAccountData()
    }

    private fun downloadModules(){
        // Modules are turned into string keys for ModuleDownloadActivity. Calculator and IVCompat
        // get fixed keys; for example, a module named History becomes "history". Locale.ROOT keeps
        // the lowercasing independent of the device language.
        val modules = viewModel.getDownloadableModules()
        if(!modules.isNullOrEmpty()) {
            val formatedList = modules.map { module ->
                when (module) {
                    Module.Calculator -> "calc"
                    Module.IVCompat -> "trissels"
                    else -> module.name.lowercase(Locale.ROOT)
                }
            }
            val mSharedPreferencesManager = SharedPreferencesManager.getInstance(
                this@MainActivity
            )
            // This flag is read through SharedPreferencesManager.getInstance, not the injected
            // instance, and the download screen opens only while it is false.
            if (!mSharedPreferencesManager.areModulesDownloaded(this)) {
                ModuleDownloadActivity.start(this, formatedList)
            }
        }else{
            // A null or empty module list counts as nothing to fetch, so the flag is set and later
            // calls skip straight here or past the download screen.
            sharedPreferencesManager.setModulesDownloaded(this, true)
        }
    }

    private fun oldWhatsNewDialogShown() : Boolean {
        // A null result from the preference is treated as not shown.
        return sharedPreferencesManager.wasOldWhatsNewDialogShown() ?: false
    }

    @Composable
    fun HomeScreen(activeModules : List<Module>, onModuleClick: (Module) -> Unit, showDialogState: MutableState<Boolean>
    ){
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(colorResource(id = R.color.normal_background))
        ) {
            if(showDialogState.value){
                // The dialog's isNewUser flag is true while the older What's New dialog has not
                // been recorded as shown.
                val shouldShowOld = !oldWhatsNewDialogShown()

                OnDemandWelcomeAlertDialog(
                    isNewUser = shouldShowOld,
                    onDismissRequest = {
                        sharedPreferencesManager.isWhatsNewShown = true
                        showDialogState.value = false
                        downloadModules()
                    }
                )
            }
            // Image and Column both take the full 287dp height inside the Box, and the Column is
            // drawn after the image, so the logo, search bar and links sit on top of the
            // background.
            Box(
                modifier = Modifier
                    .background(colorResource(id = R.color.dark_blue))
                    .fillMaxWidth()
                    .height(287.dp),
            ) {
                Image(
                    painter = painterResource(id = R.drawable.login_backgroud),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(287.dp),
                    contentScale = ContentScale.FillBounds,
                )
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(287.dp)
                        .padding(top = 56.dp)
                ) {
                    // The same isQNF check drives searchBarTopPadding, so the choice of logo and
                    // the search bar's top gap (0dp versus 32dp) always change together.
                    if (ServerInfoDataManager.getInstance(context).isQNF()){
                        HomeQNFLogo(context)
                    }
                    else {
                        HomeLexiLogo(context)
                    }
                    SearchBar()
                    HistoryBookmarkLinks(onModuleClick)
                }
            }
            // MenuGrid chunks the list by a count derived from its size, and chunked rejects a
            // size of zero, so an empty list must not reach it.
            if(activeModules.isNotEmpty()) {
                MenuGrid(
                    activeModules = activeModules,
                    onItemClickListener = onModuleClick
                )
            }
            // weight(1f) makes this invisible divider take all leftover column height, which
            // pushes the offline prompt and app info to the bottom of the screen.
            HorizontalDivider(
                Modifier.fillMaxWidth().padding(top = 10.dp)
                    .weight(1f),
                color = Color.Transparent
            )
            OfflineDownloadView()
            AppInfoView()
        }
    }

    @Composable
    fun HistoryBookmarkLinks(
        onModuleClick: (Module) -> Unit
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 32.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // clickable comes before padding in the chain, so the touch area includes the 8dp
            // padding next to the separator.
            Text(
                text = "History",
                modifier = Modifier
                    .clickable { onModuleClick(Module.History) }
                    .padding(end = 8.dp)
                    .testTag("historyLink"),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
            )
            Text(
                text = "|",
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
                textAlign = TextAlign.Center,
            )
            Text(
                text = "Bookmarks",
                modifier = Modifier
                    .clickable { onModuleClick(Module.Bookmarks) }
                    .padding(start = 8.dp)
                    .testTag("bookmarksLink"),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.W500,
            )
        }
    }

    @Composable
    fun SearchBar() {
        // remember keeps the dialog flag across recompositions of SearchBar, so the dialog stays
        // open until its confirm handler clears it.
        var showNoInternetDialog = remember { mutableStateOf(false) }
        if (showNoInternetDialog.value) {
            ShowDownloadRequiredDialog {
                // The flag is cleared before navigating, so the dialog is gone if the user comes
                // back. The target screen depends on whether content delivery is enabled.
                showNoInternetDialog.value = false

                if (ServerInfoDataManager.getInstance(this@MainActivity).isContentDeliveryFeatureEnabled()) {
                    NavigationManager.goToModule(
                        this@MainActivity,
                        Module.OfflineScreen
                    )
                } else {
                    NavigationManager.goToModule(
                        this@MainActivity,
                        Module.Update
                    )
                }
            }
        }
        val topPadding = searchBarTopPadding(context)

        Row(
            modifier = Modifier
                .padding(start = 46.dp, top = topPadding, end = 46.dp)
                .height(48.dp)
                .fillMaxWidth()
                .clip(shape = RoundedCornerShape(24.dp))
                .border(
                    width = 2.dp, color = Color(0xFF007AC3),
                    shape = RoundedCornerShape(24.dp)
                )
                .clickable {
                    // Search is blocked only when both conditions hold: an offline device that
                    // already has books can still search.
                    if (!mAccountManager.hasBooks() && !LexiApplication.isOnline()) {
                        showNoInternetDialog.value = true
                    } else {
                        startActivity(SearchResultsActivity.createIntentWithBundle(this@MainActivity))
                    }
                }
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .height(48.dp)
                    .weight(1f)
                    .background(Color.White)
                    .testTag("searchView"),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "Search",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp)
                        .testTag("searchView_text"),
                    style = TextStyle(
                        color = Color(0xFFA3A3A3),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.W400,
                    ),
                )
            }

            // fillMaxHeight with aspectRatio(1f) inside the 48dp row makes the icon box a 48dp
            // square, and the weighted text box takes the remaining width.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f)
                    .background(Color(0xFF007AC3)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "Search",
                    tint = Color.White
                )
            }
        }
    }

    private fun searchBarTopPadding(context: Context) : Dp {
        // For example, with isQNF true the search bar sits right under the logo; otherwise it gets
        // a 32dp gap.
        return if (ServerInfoDataManager.getInstance(context).isQNF()) 0.dp else 32.dp
    }

    @Composable
    fun MenuGrid(activeModules: List<Module>, onItemClickListener: (Module) -> Unit) {
        val itemsPerRow = when {
            activeModules.size < 4 -> activeModules.size
            activeModules.size == 4 -> 2
            else -> 3
        }
        val rows = activeModules.chunked(itemsPerRow)
        val rowWidth = if (activeModules.size == 2 || activeModules.size == 4) 200.dp else 300.dp
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 56.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            rows.forEach { rowModules ->
                val horizontalSpace = if (rowModules.size == itemsPerRow) Arrangement.SpaceEvenly else Arrangement.Center
                Row(
                    modifier = Modifier
                        .width(rowWidth)
                        .padding(bottom = 4.dp),
                    horizontalArrangement = horizontalSpace,
                    verticalAlignment = Alignment.Top
                ) {
                    rowModules.forEach { module ->
                        MenuItem(
                            module = module,
                            onItemClickListener = onItemClickListener,
                            modifier = Modifier
                                .width(100.dp)
                                .height(120.dp)
                        )
                    }
                }
            }
        }
    }


    @Composable
    fun MenuItem(module: Module, onItemClickListener: (Module) -> Unit, modifier: Modifier = Modifier) {
        Box(
            modifier = modifier
                .padding(2.dp)
                .clickable { onItemClickListener(module) }
                .testTag(module.displayName),  // Add testTag for UI testing
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(2.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Image for the module icon
                Image(
                    painter = painterResource(id = module.iconDrawable!!),
                    contentDescription = null,
                    modifier = Modifier
                        .height(64.dp)
                        .width(64.dp),
                    contentScale = ContentScale.Crop
                )
                // Text for the module's display name
                Text(
                    text = module.displayName,
                    modifier = Modifier
                        .padding(5.dp)
                        .width(75.dp),
                    color = colorResource(id = R.color.black_text),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W500,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }


    @Composable
    fun AppInfoView() {
        val currentYear = Calendar.getInstance().get(Calendar.YEAR) // Get the current year dynamically
        val version = packageManager.getPackageInfo(context.packageName, 0).versionName
        Column(
            modifier = Modifier
                .padding(bottom = 20.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                painter = painterResource(id = R.drawable.wklogo),
                contentDescription = "App Logo",
                modifier = Modifier
                    .padding(top = 30.dp)
                    .width(150.dp)
                    .align(Alignment.CenterHorizontally),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(20.dp))
            Text("© $currentYear Example Publisher, Inc. All rights reserved.", color = Color.Gray, fontSize = 12.sp)
            Spacer(modifier = Modifier.height(8.dp))
            // The cast requires the application to be a LexiApplication; any other Application
            // class throws ClassCastException here.
            Text("$version ${(application as LexiApplication).environment} ", color = Color.Gray, fontSize = 12.sp)
        }
    }


    @Composable
    fun OfflineDownloadView() {
        // The prompt is due only when checkHasNoDownloads is true and the user has not dismissed
        // it before.
        val shouldShow = checkHasNoDownloads() && !sharedPreferencesManager.isOfflineDownloadOptionDismissed
        // remember captures the first value only, so once composed the card stays or stays hidden
        // for the life of this composition even if downloads or the preference change, except when
        // the close icon clears it.
        val isVisible = remember {
            mutableStateOf(shouldShow)
        }
        if (isVisible.value) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 16.dp, end = 16.dp)
                    .border(1.dp, colorResource(id = R.color.black_text), RoundedCornerShape(16.dp)),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = colorResource(id = R.color.white)),
                elevation = CardDefaults.cardElevation(4.dp),
            ) {
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Close button (X)
                    Icon(
                        painter = painterResource(id = R.drawable.cancel),
                        contentDescription = "Close",
                        modifier = Modifier
                            .size(24.dp)
                            .clickable {
                                // Hiding locally and saving the preference both matter: the first
                                // removes the card now, the second keeps it from being shown on
                                // later launches.
                                isVisible.value = false
                                sharedPreferencesManager.isOfflineDownloadOptionDismissed =
                                    true // Dismiss on click
                            }.testTag("downloadOfflineContentCloseIcon"),
                        tint = colorResource(id = R.color.black_text)
                    )
                    // Text description
                    Text(
                        text = "Download content to use Lexidrug offline.",
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 16.dp, end = 16.dp)
                            .testTag("downloadOfflineContentTitle"),
                        color = colorResource(id = R.color.black_text),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Start
                    )
                    // Download button
                    Text(
                        text = "Download",
                        modifier = Modifier
                            .clickable {
                                // The download action leaves the flag untouched, so the card can
                                // come back on a later composition as long as checkHasNoDownloads
                                // still holds.
                                NavigationManager.goToModule(
                                    context, Module.OfflineScreen, drawerUtil
                                ) // Handle download action
                            }
                            .testTag("downloadOfflineContentButton"),
                        color = colorResource(id = R.color.colorPrimary),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }

    @Composable
    fun ShowDownloadRequiredDialog(onClick: () -> Unit){
        // LocalContext gives the composition's context, so the message follows that context's
        // resources and locale.
        var dialogOnlineText = LocalContext.current.getString(R.string.download_required_to_use_this_feature_without_internet_connection)

        LexiBasicDialog(
            title = "",
            message = dialogOnlineText,
            onConfirm = { onClick() },
            testTag = "downloadRequiredMessage"
        )
    }

    /**
     * RESULT_FIRST_USER + 1 lies in the app-defined result range, apart from RESULT_OK,
     * RESULT_CANCELED and RESULT_FIRST_USER itself.
     */
    companion object {
        /** The result DecryptContentFragment finishes its activity with once the content is ready. */
        const val DECRYPT_CONTENT_RESULT_CODE = android.app.Activity.RESULT_FIRST_USER + 1
    }
}
