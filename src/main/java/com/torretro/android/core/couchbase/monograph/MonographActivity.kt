/*
 * Hosts a monograph screen: launch intents carry document and dataset identifiers, onCreate
 * settles them into dataSetCode and datasetId, and a MonographFragment is placed in the single
 * fragment container. The toolbar switches between monograph, jump-list and reorder states
 * depending on which fragment fills that container, and back presses re-derive the state from the
 * fragment left on top. A network watcher flow updates the navigation drawer and a warning icon
 * for as long as the lifecycle scope lives. Expanded-field tags sit in an activity-level set so
 * fragments can share them, and the outline-drawer methods reach into the MonographFragment's own
 * view.
 */
package com.torretro.android.core.couchbase.monograph

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torretro.android.core.R
import com.torretro.android.core.activity.v2.BaseActivity
import com.torretro.android.core.couchbase.monograph.jump.JumpMonographFragment
import com.torretro.android.core.couchbase.monograph.jump.ReorderFieldsFragment
import com.torretro.android.core.databinding.ActivityMonographBinding
import com.torretro.android.core.databinding.LayoutFindInBarBinding
import com.torretro.android.core.enums.Module
import com.torretro.android.core.managers.SharedPreferencesManager
import com.torretro.android.core.model.LexiApplication
import com.torretro.android.core.network.general.NetworkSensitiveUIState
import com.torretro.android.core.usage.LexiUsageEvents
import com.torretro.android.core.utils.DrawerUtil
import com.torretro.android.core.utils.setOnThrottleClickListener
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class MonographActivity : BaseActivity() {

    companion object {
        const val DOC_ID_KEY = "DOC_ID_KEY"
        const val SEARCH_TERM_KEY = "SEARCH_TERM_KEY"
        const val DATA_SET_CODE_KEY = "DATA_SET_CODE_KEY"
        const val PROCESS_FILE_WITHOUT_DATASET_CODE = "PROCESS_FILE_WITHOUT_DATASET_CODE"
        const val GLOBAL_ID_KEY = "GLOBAL_ID_KEY"
        const val DATA_SET_ID_KEY = "DATA_SET_ID_KEY"
        const val RELOAD_MONOGRAPH_ACTION = "reload monograph"

        /**
         * Lives in the companion, so one value is shared by every instance of this activity for
         * the life of the process rather than being reset per screen.
         */
        var hasFields: Boolean = false

        fun getIntent(context: Context, docId: String): Intent {
            val intent = Intent(context, MonographActivity::class.java).apply {
                putExtra(DOC_ID_KEY, docId)
            }
            return intent
        }

        fun getIntent(context: Context, docId: String, datasetCode: String): Intent {
            val intent = Intent(context, MonographActivity::class.java).apply {
                putExtra(DOC_ID_KEY, docId)
                putExtra(DATA_SET_CODE_KEY, datasetCode)
            }
            return intent
        }

        /**
         * A null datasetId is stored as a null extra, so onCreate sees no id and falls back to the
         * shared-preferences lookup.
         */
        fun getIntent(context: Context, docId: String, datasetId: Int?): Intent {
            val intent = Intent(context, MonographActivity::class.java).apply {
                putExtra(DOC_ID_KEY, docId)
                putExtra(DATA_SET_ID_KEY, datasetId?.let { it.toString() })
            }
            return intent
        }

        /**
         * The code "global" makes onCreate skip its remapping branch, so both the code and the
         * given dataset id are kept.
         */
        fun getIntentWithGlobalId(context: Context, globalId: String, datasetId: Int): Intent {
            val intent = Intent(context, MonographActivity::class.java).apply {
                putExtra(GLOBAL_ID_KEY, globalId)
                putExtra(DATA_SET_ID_KEY, datasetId.toString())
                putExtra(DATA_SET_CODE_KEY, "global")
            }
            return intent
        }

        /**
         * Intent with search term and dataset code
         */
        fun getIntent(
            context: Context,
            docId: String,
            searchTerm: String,
            datasetCode: String,
            shouldProcessWithoutDatasetCode: Boolean,
        ): Intent {
            val intent = Intent(context, MonographActivity::class.java).apply {
                putExtra(DOC_ID_KEY, docId)
                putExtra(SEARCH_TERM_KEY, searchTerm)
                putExtra(DATA_SET_CODE_KEY, datasetCode)
                // Passing false keeps datasetCode as given; every other intent lacks this extra,
                // and onCreate then defaults it to true.
                putExtra(PROCESS_FILE_WITHOUT_DATASET_CODE, shouldProcessWithoutDatasetCode)
            }
            return intent
        }
    }

    /**
     * Lazy, so the factory is injected with this activity as its parameter only on first access,
     * and the same ViewModel instance is returned afterwards.
     */
    val viewModel: MonographViewModel by lazy {
        val factory: MonographViewModelFactory by inject { parametersOf(this) }
        ViewModelProvider(this, factory)[MonographViewModel::class.java]
    }
    var dataSetCode: String? = null
    var datasetId: String? = null
    val sharedPrefs: SharedPreferencesManager by inject()

    /**
     * Tags of currently expanded fields; set semantics make repeated expand calls for one tag
     * harmless.
     */
    val expandSet = mutableSetOf<String>()
    private lateinit var binding: ActivityMonographBinding

    /**
     * Lazy because it reads the binding, which exists only after inflation in onCreate; its first
     * use comes after setContentView.
     */
    private val drawerUtil: DrawerUtil by lazy {
        DrawerUtil(
            this,
            binding.navigationView.root,
            binding.drawerLayout,
            binding.navigationView.navigationRecyclerView,
            currentModule(),
        )
    }
    private var coachmarkPopup: CoachmarkFactory.CoachmarkPopup? = null
    private fun currentModule(): Module = Module.Separator

    /**
     * Reads the lateinit binding, so calling it before onCreate has inflated the layout throws
     * UninitializedPropertyAccessException.
     */
    val barFindIn: LayoutFindInBarBinding
        get() = binding.barFindIn

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dataSetCode = intent.getStringExtra(DATA_SET_CODE_KEY)
        datasetId = intent.getStringExtra(DATA_SET_ID_KEY)

        // Example: getIntent(context, id, "abc") sets no flag, so this is true, "abc" is not
        // "global", datasetId becomes the stored id for "abc" as text, and dataSetCode is cleared.
        // With the five-argument intent and false, both values stay as passed.
        val processFileWithoutDataSetCode =
            intent.getBooleanExtra(PROCESS_FILE_WITHOUT_DATASET_CODE, true)

        // We need to check the dataset mapped to a module and get its dataset id
        if (processFileWithoutDataSetCode && dataSetCode != "global") {
            // An id already present in the intent wins; the preference lookup runs only when none
            // was supplied.
            datasetId = datasetId ?: sharedPrefs.getDatasetIdForCode(dataSetCode ?: "").toString()
            dataSetCode = null
        }

        // Only on a fresh start; after recreation the fragment manager restores its fragments
        // itself, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainerMonograph, MonographFragment())
                .commit()
        }
        // commit() above only schedules the transaction, so the container inflated here exists by
        // the time the fragment is attached.
        binding = ActivityMonographBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.monographToolbar.imageViewBack.setOnClickListener { onBackPressed() }

        drawerUtil.setupNavigation()
        binding.monographToolbar.imageViewMenu.hamburgerMenuView.setOnClickListener {
            drawerUtil.openDrawer()
        }
        setupNetworkTracker()
    }

    private fun setupNetworkTracker() {
        // Collection runs until lifecycleScope is cancelled when the activity is destroyed, and
        // every emission is handled on the main thread.
        lifecycleScope.launch {
            networkWatcher.subscribe().collect { state ->
                onNetworkStateChanged(state)
            }
        }
    }

    fun onNetworkStateChanged(newState: NetworkSensitiveUIState) {
        drawerUtil.onNetworkChanged(newState)
        // Only IS_VISIBLE shows the warning; any other state hides it with INVISIBLE, which keeps
        // its layout space.
        when (newState) {
            NetworkSensitiveUIState.IS_VISIBLE -> {
                binding.monographToolbar.imageViewMenu.warningImage.isVisible = true
            }

            else -> {
                binding.monographToolbar.imageViewMenu.warningImage.visibility = View.INVISIBLE
            }
        }
    }

    override fun onUserInteraction() {
        super.onUserInteraction()
        // Any touch or key event dismisses an open coachmark; with none showing, the safe call
        // does nothing.
        coachmarkPopup?.dismiss()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Read after super has handled the back press, so this is the fragment left in the
        // container once the top back-stack entry is gone.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainerMonograph)
        when (currentFragment) {
            is JumpMonographFragment -> showJumpListToolbar()
            is ReorderFieldsFragment -> showReorderToolbar()
            is MonographFragment -> showMonographToolbar()
        }
    }
    fun showMonographToolbar() {
        binding.monographToolbar.imageViewMenu.hamburgerMenuView.isVisible = true
        binding.monographToolbar.textViewJump.isVisible = false
    }

    fun showJumpListToolbar(
        showEditButton: Boolean = false,
        onEditClick: (() -> Unit)? = null,
    ) {
        binding.monographToolbar.imageViewMenu.hamburgerMenuView.isVisible = false
        // The edit button appears only when both the flag and a callback are given; otherwise the
        // listener is cleared so an earlier callback can no longer fire.
        if (showEditButton && onEditClick != null) {
            binding.monographToolbar.textViewJump.text = getString(R.string.edit_button_text)
            binding.monographToolbar.textViewJump.isVisible = true
            binding.monographToolbar.textViewJump.setOnThrottleClickListener { onEditClick() }
        } else {
            binding.monographToolbar.textViewJump.isVisible = false
            binding.monographToolbar.textViewJump.setOnClickListener(null)
        }
    }

    fun showReorderToolbar() {
        binding.monographToolbar.imageViewMenu.hamburgerMenuView.isVisible = false
        binding.monographToolbar.textViewJump.text = getString(R.string.done_button_text)
        binding.monographToolbar.textViewJump.isVisible = true
        // The order matters: the reorder fragment is looked up and finishes its work before the
        // back stack is popped, because popping removes it from the container.
        binding.monographToolbar.textViewJump.setOnThrottleClickListener {
            (
                supportFragmentManager.findFragmentById(R.id.fragmentContainerMonograph)
                    as? ReorderFieldsFragment
                )?.apply { doneButton() }
            val intent = Intent(RELOAD_MONOGRAPH_ACTION)
            // Restricting the broadcast to this package means only receivers in this app get the
            // reload action.
            intent.setPackage(packageName)
            sendBroadcast(intent)
            // Passing null with the inclusive flag pops every back-stack entry, leaving the
            // MonographFragment that was added outside the back stack.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            showMonographToolbar()
        }
    }

    fun onJumpButtonClicked() {
        LexiApplication.getApplication().lexiUsageManager.logUsage(
            LexiUsageEvents.jumpButtonTapped(
                dataSetCode,
                datasetId.toString(),
                viewModel.docId.value ?: "",
            ),
        )
        // Added on top of the current fragment rather than replacing it, and recorded on the back
        // stack so a back press removes only the jump list.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fragmentContainerMonograph, JumpMonographFragment())
            .addToBackStack("jump")
            .commit()
        showJumpListToolbar()
    }

    fun expandField(tag: String, expand: Boolean) {
        if (expand) {
            expandSet.add(tag)
        } else {
            expandSet.remove(tag)
        }
    }

    fun isExpanded(tag: String): Boolean = expandSet.contains(tag)

    /**
     * Acts only when the MonographFragment is on top and its view exists; in any other case the
     * call does nothing.
     */
    fun openOutlineDrawer() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainerMonograph)
        if (fragment is MonographFragment) {
            val drawerLayout = fragment.view?.findViewById<DrawerLayout>(R.id.monograph_drawer_layout)
            val outlineDrawer = drawerLayout?.findViewById<View>(R.id.outline_drawer)
            if (outlineDrawer != null) {
                drawerLayout?.openDrawer(outlineDrawer)
            }
        }
    }

    /**
     * Mirrors openOutlineDrawer and needs the same conditions before it closes the drawer.
     */
    fun closeOutlineDrawer() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragmentContainerMonograph)
        if (fragment is MonographFragment) {
            val drawerLayout = fragment.view?.findViewById<DrawerLayout>(R.id.monograph_drawer_layout)
            val oultineDrawer = drawerLayout?.findViewById<View>(R.id.outline_drawer)
            if (oultineDrawer != null) {
                drawerLayout?.closeDrawer(oultineDrawer)
            }
        }
    }
}
