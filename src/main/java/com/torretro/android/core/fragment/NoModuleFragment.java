/*
 * Shows a placeholder screen for a module whose data is missing, expired or waiting for an update
 * to be applied, and drives the module download. The module name comes from the fragment
 * arguments, and setDatabase maps it to the account's UpdatableDatabase held in the shared db
 * field. onResume picks one of three states from that database: expired with a renew button,
 * pending update with an apply-update message, or not present. In the not-present state it either
 * shows a download already running or offers a download button. Download progress arrives as
 * LiveData from DownloadProgressManager keyed by product code. On completion or a progress value
 * of -1, finishNoModule opens the module's own activity and finishes the host.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.CalcActivity;
import com.torretro.android.core.activity.DrugIDActivity;
import com.torretro.android.core.activity.IVCompatActivity;
import com.torretro.android.core.activity.InteractActivity;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.ModuleDownloadWorker;
import com.torretro.android.core.service.UpdatableDatabaseProgresssEventListener;
import com.torretro.android.core.service.update.DownloadProgressManager;
import com.torretro.android.core.service.update.DownloadWorker;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.Log;

import java.util.Collections;
import java.util.EventObject;

import kotlin.Unit;

public class NoModuleFragment extends MenuFragment implements UpdatableDatabaseProgresssEventListener {
    //========================================================================
    //      Fields
    //========================================================================
    private View                                progressLayout;
    private ProgressBar                         downloadProgress;
    private ProgressBar                         loader;
    private TextView                            progressStatus;
    private TextView                            mDownloadBtn;
    private TextView                            mTextView;
    private LexiApplication                     mApplication;
    /**
     * Current module database. It is reassigned by setDatabase and read by the progress observer,
     * navigation and pause cleanup. It stays null until a known module name resolves.
     */
    private UpdatableDatabase db                    = null;
    private TextView                            mRenewBtn;
    /**
     * When false, mRenewBtn is never looked up and stays null, so every use of the button is
     * guarded by this flag.
     */
    private boolean                             requiresRegistration;
    /**
     * Kept so the same observer can be detached from the progress LiveData before a new one is
     * attached and again in onPause.
     */
    private Observer<Integer>                   progressObserver;
    private static final String                 MODULE_NAME = "module_name";
    private String                              mModuleName;
    /**
     * Database this fragment registered with as an update listener in onResume; onPause
     * unregisters it.
     */
    UpdatableDatabase                           dbToDownload;

    //========================================================================
    //      Methods
    //========================================================================

    /**
     * Returns a no module fragment for the specified module.
     * @param moduleName {@link String}
     * @return NoModuleFragment
     */
    public static NoModuleFragment newInstance(String moduleName) {
        NoModuleFragment fragment = new NoModuleFragment();
        Bundle bundle = new Bundle();
        // Storing the name in the arguments lets it survive fragment recreation, where onCreate
        // and onResume read it back.
        bundle.putString(MODULE_NAME, moduleName);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws if the fragment was created without arguments, for example
        // without newInstance.
        mModuleName = requireArguments().getString(MODULE_NAME);
        // This makes the framework call onCreateOptionsMenu, which adds the IV compatibility swap
        // item.
        setHasOptionsMenu(true);
    }


    /** {@inheritDoc} */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.no_database, null);
        // mApplication must be set before refreshDatabase below, because setDatabase reads the
        // account manager through it.
        mApplication = (LexiApplication) requireActivity().getApplication();
        final String renewalServer = getString(R.string.renewal_server);
        this.mTextView = view.findViewById(R.id.tvModule);
        this.mDownloadBtn = view.findViewById(R.id.btnDownload);
        this.progressLayout = view.findViewById(R.id.progressLayout);
        this.progressStatus = view.findViewById(R.id.updateStatusTextView);
        this.downloadProgress = view.findViewById(R.id.updateProgressBar);
        this.loader = view.findViewById(R.id.loader);

        // This resource decides whether the renew button is wired here and shown or hidden in
        // onResume.
        requiresRegistration = getResources().getBoolean(R.bool.requires_registration);
        if (requiresRegistration) {
            this.mRenewBtn = view.findViewById(R.id.btnRenew);
            mRenewBtn.setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(renewalServer));
                startActivity(intent);
            });
        }
        // The connection is opened here, before onResume resolves the database again to decide
        // which state to show.
        refreshDatabase();
        return view;
    }

    private void refreshDatabase() {
        // Synchronizing on the fragment keeps a close-and-reopen from one caller from interleaving
        // with another.
        synchronized (this) {
            // The previous database is closed before the name is resolved again. If the same
            // object comes back, it is closed and then reopened.
            if (db != null)
                db.close();
            // A name that matches no case leaves db at its earlier value, which is null on the
            // first call.
            setDatabase(mModuleName);
            if (db != null) {
                db.openConnection();
            } else {
                Log.w("NoModuleFragment",
                        "Database is null for module: " + mModuleName + ". Module may not be downloaded yet.");
            }
        }
    }

    /**
     * observes the download progress  for the module
     */
    private void observeModuleDownloadProgress() {
        if (db == null) {
            Log.w("NoModuleFragment", "Database is null — skipping observeModuleDownloadProgress()");
            return;
        }

        // Each tap of the download button calls this method, so the old observer is detached
        // first. Otherwise several observers would update the same views.
        if (progressObserver != null) {
            LiveData<Integer> progressLiveData =
                    DownloadProgressManager.INSTANCE.getProgress(db.getProductCode());
            if (progressLiveData != null)
                progressLiveData.removeObserver(progressObserver);
        }

        // Progress 0 to 99 shows the percentage. Progress 100 shows a full bar plus the spinner
        // while the data is finished. Progress -1 goes straight to the module screen. Other
        // values, such as 150, navigate only when the database now exists on disk.
        progressObserver = progress -> {
            if (progress != null && progress < 100 && progress >= 0) {
                showProgress(progress);
            } else if (progress != null && progress == 100) {
                showProgress(progress);
                // showProgress hides the loader, so the spinner has to be turned back on after it.
                loader.setVisibility(View.VISIBLE);  // spinner
            } else if (progress == -1) {
                finishNoModule();
            } else if (db != null && db.exists()) {
                onDownloadSucceeded();
            }
        };

        LiveData<Integer> progressLiveData =
                DownloadProgressManager.INSTANCE.getProgress(db.getProductCode());
        if (progressLiveData != null)
            progressLiveData.observe(getViewLifecycleOwner(), progressObserver);
    }

    private void showProgress(Integer percent) {
        // The percent fills the downloading_s format argument, so 42 shows the downloading message
        // with 42.
        progressStatus.setText(requireContext().getString(R.string.downloading_s, percent));
        progressLayout.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(percent);
        loader.setVisibility(View.GONE);
        // Disabling the button keeps a second download from being started while one is in
        // progress.
        mDownloadBtn.setEnabled(false);
    }

    /**
     * This is true only for the IV compatibility module by name and product code, when its data
     * exists on disk and an update is pending to be applied. The pending-update branch of onResume
     * uses it to hide the download widgets.
     */
    private boolean shouldHideTrisselsDownloadingUi() {
        return db != null
                && db.exists()
                && db.isApplyUpdating()
                && "Trissel's IV Compatibility".equals(mModuleName)
                && "1504_trissels".equals(db.getProductCode());
    }

    private void hideDownloadingUi() {
        progressLayout.setVisibility(View.GONE);
        downloadProgress.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        mDownloadBtn.setVisibility(View.GONE);
    }

    private void onDownloadSucceeded() {
        // The download callback can arrive after the fragment is detached, where views and context
        // calls are no longer usable.
        if (!isAdded()) return;

        progressLayout.setVisibility(View.GONE);
        loader.setVisibility(View.GONE);
        // Reopening the database before navigating gives finishNoModule the freshly downloaded
        // data.
        refreshDatabase();
        finishNoModule();
    }

    private void finishNoModule() {
        if (!isAdded()) {
            Log.w("NoModuleFragment", "Fragment not attached — skipping finishNoModule()");
            return;
        }
        if (db == null) {
            Log.w("NoModuleFragment", "Database is null — skipping finishNoModule()");
            return;
        }
        Class<?> targetActivity = getTargetActivity(db.getProductCode());
        // An unmapped product code keeps the user on this screen.
        if (targetActivity == null)
            return;
        Activity activity = getActivity();
        // This check skips the launch once the host is finishing, so a repeat completion does not
        // start a second activity.
        if (activity == null || activity.isFinishing()) return;
            Intent intent = new Intent(activity, targetActivity);
            // CLEAR_TOP clears the activities above the target if it is already in the task, so
            // the user does not return to a stale copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Finishing the host means Back does not return to this placeholder.
            activity.finish();
    }

    private Class<?> getTargetActivity(String productCode) {
        switch (productCode) {
            case "drugid":
                return DrugIDActivity.class;
            case "calc":
                return CalcActivity.class;
            case "interact":
                return InteractActivity.class;
            case "1504_trissels":
                return IVCompatActivity.class;
            // Unmapped codes are logged and return null, which finishNoModule treats as "stay
            // here".
            default:
                Log.e("NoModuleFragment", "Unknown module name: " + productCode);
                return null;
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Bundle extra = getArguments();
        if (extra == null) {
            // This fails fast when the fragment has no arguments, because mModuleName comes from
            // them.
            throw new NullPointerException("extra is null");
        }
        if(mModuleName.equals("Trissel's IV Compatibility")) {
            // The swap menu is inflated only for the IV compatibility module, with its item hidden
            // until the account check below allows it.
            inflater.inflate(R.menu.ivcompat_db_swap_menu, menu);
            MenuItem swapItem = menu.findItem(R.id.menu_analysis_ivcompatdb);
            swapItem.setVisible(false);
            LexiApplication app = (LexiApplication)requireActivity().getApplication();
            boolean ive40 = false;
            boolean tri = false;
            // The item is shown only when the account has a book with product id 200 that is not
            // expired and also a book with id 1504, whatever that book's expiry.
            for (UpdatableDatabase book : app.getAccountManager().getIVCompatModuleBooks()) {
                if(book.getProductId().intValue() == 200 && !book.isExpired()) {
                    ive40 = true;
                } else if (book.getProductId().intValue() == 1504) {
                    tri = true;
                }
            }
            if(ive40 && tri) {
                swapItem.setVisible(true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The contextual title bar shows the module name instead of a generic title.
        getMAppContextualMenu().getTitleTextView().setText(mModuleName);
        // This second provider handles clicks, while the one from MenuFragment only hides the
        // search item.
        setupMenu();
    }

    private void setupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            // Items come from onCreateOptionsMenu, so this provider adds none.
            @Override public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) { }
            @Override public boolean onMenuItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                if(id == R.id.menu_analysis_ivcompatdb) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    // Adding the dialog transaction to the back stack lets Back dismiss it by
                    // popping the stack.
                    transaction.addToBackStack(null);
                    IVCompatSelectFragment currentAlertDialog = IVCompatSelectFragment.newInstance();
                    currentAlertDialog.show(transaction, "none");
                    return true;
                } else if(id == android.R.id.home) {
                    // The toolbar home button acts the same as a system Back press.
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }

    @Override
    public void onPause() {
        // Listener and observer are detached on every pause and registered again by onResume or a
        // download tap, so a paused fragment receives no updates.
        super.onPause();
        // Clean up pending update listeners
        if(dbToDownload != null) {
            dbToDownload.removeEventListener(this);
        }
        if(progressObserver != null && db != null) {
            // The progress LiveData is looked up by the current database's product code, the same
            // key used when the observer was attached.
            LiveData<Integer> progressLiveData = DownloadProgressManager.INSTANCE.getProgress(db.getProductCode());
            if (progressLiveData != null)
                progressLiveData.removeObserver(progressObserver);
        }
    }

    @SuppressWarnings("boxing")
    @Override
    public void onResume() {
        super.onResume();
        // The activity title is reset to the app name, while the module name appears in the
        // contextual title set in onViewCreated.
        requireActivity().setTitle(this.getResources().getString(R.string.app_name));
        Bundle extra = getArguments();
        if (extra == null) {
            throw new NullPointerException("extra is null");
        }
        // The name is re-read with an empty default, so a missing key resolves to no database
        // instead of a null name.
        this.mModuleName = extra.getString(MODULE_NAME,"");
        // Only db is resolved here; the connection opened in refreshDatabase is not reopened.
        setDatabase(mModuleName);
        // Starting from expired means a module with no database always shows the expired screen.
        boolean expired = true;
        boolean pendingUpdate = false;
        // Here db is null, so the shown name ends up equal to mModuleName in both branches. With a
        // database, its title is used.
        String moduleName = "Trissel's IV Compatibility";
        if(db != null) {
            expired = db.isExpired();
            moduleName = db.getTitle();
            pendingUpdate = db.isApplyUpdating();
        } else if(!mModuleName.equals("Trissel's IV Compatibility")) {
            moduleName = (mModuleName);
        }
        if(expired) {
            if(requiresRegistration) {
                this.mRenewBtn.setVisibility(View.VISIBLE);
                this.mRenewBtn.setGravity(Gravity.CENTER);
            }
            this.mDownloadBtn.setVisibility(View.GONE);
            // Every "$1" in the expiry message becomes the module title.
            mTextView.setText(getResources().getString(R.string.database_has_expired_message_mcd).replace("$1",moduleName));
        }  else if(pendingUpdate) {
            // Both placeholders receive the same title.
            mTextView.setText(getResources().getString(R.string.apply_update_for_module_message).replace("$1",moduleName).replace("$2",moduleName));
            if(requiresRegistration) {
                this.mRenewBtn.setVisibility(View.GONE);
            }
            // For the IV compatibility module with a pending update, the download widgets are
            // hidden so only the message remains.
            if(shouldHideTrisselsDownloadingUi()) {
                hideDownloadingUi();
            }
        } else  {
            // A download worker already running while online means a download is in progress. The
            // screen attaches to its progress and shows a spinner with a disabled button instead
            // of offering a new download.
            if (LexiApplication.isOnline() && DownloadWorker.Companion.isDownloadWorkerActive(requireContext())) {
                observeModuleDownloadProgress();
                this.mDownloadBtn.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                loader.setVisibility(View.VISIBLE);
                mDownloadBtn.setEnabled(false);

            } else {
                mTextView.setText(String.format(getResources().getString(R.string.module_data_required),
                        moduleName));
                if (requiresRegistration) {
                    this.mRenewBtn.setVisibility(View.GONE);
                }
                this.mDownloadBtn.setVisibility(View.VISIBLE);
                mDownloadBtn.setEnabled(true);
                // Registering for update events lets onDatabaseUpdateProgress and
                // onDatabaseUpdateFinished toggle the button while this database updates.
                dbToDownload = db;
                dbToDownload.setSelected(true);
                dbToDownload.addEventListener(this);
                // Observing starts before the download so the first progress values reach the
                // screen.
                mDownloadBtn.setOnClickListener((v) -> {
                    observeModuleDownloadProgress();
                    downloadDatabase(dbToDownload);
                });
            }
        }
        // The message is centered in every state.
        mTextView.setGravity(Gravity.CENTER);
    }

    /**
     * Sets the database to the connection needed to retrieve data from the current fragment.
     * @param moduleName {@link String}
     */
    private void setDatabase(String moduleName) {
        // Names that match no case leave db unchanged, so it can keep a database from an earlier
        // call.
        switch (moduleName) {
            case "Drug ID":
                db = mApplication.getAccountManager().getDrugIdDatabase();
                break;
            case "Interactions":
                db = mApplication.getAccountManager().getInteractDatabase();
                break;
            case "Calculators":
                db = mApplication.getAccountManager().getCalcDatabase();
                break;
            case "Trissel's IV Compatibility":
                db = mApplication.getAccountManager().getIVCDatabase();
                break;
        }
    }

    /**
     * Checks for network availability, logs the tap and starts the download worker for the module.
     * @param databaseToDownload {@link UpdatableDatabase}
     */
    private void downloadDatabase(UpdatableDatabase databaseToDownload) {
        // The download starts only when this reports the device online; otherwise the tap does
        // nothing further.
        if (LexiApplication.isOnlineWithDialog(getActivity())) {
            LexiApplication.getApplication()
                    .getLexiUsageManager()
                    .logUsage(LexiUsageEvents
                            .downloadModuleTapped(db.getProductName(), db.getProductName(),
                                    db.getProductId().toString()));
            // The worker receives the product name as a one-element list. Its completion callback
            // runs onDownloadSucceeded and returns Unit because the callback is a Kotlin function
            // type.
            new ModuleDownloadWorker().startDownloadWorker(Collections.singletonList(databaseToDownload.getProductName()), LexiApplication.getApplication(), () -> {
                onDownloadSucceeded();
                return Unit.INSTANCE;
            });
        }
    }

    private void toggleDownloadButton(final boolean enable) {
        // The view change is posted to the main thread, whichever thread delivers the update
        // event.
        requireActivity().runOnUiThread(() -> mDownloadBtn.setEnabled(enable));
    }

    @Override
    public void onDatabaseUpdateProgress(EventObject progress) {
        // Any progress event disables the button, so it cannot start another download while the
        // database is updating.
        toggleDownloadButton(false);
    }

    @Override
    public void onDatabaseUpdateFinished(EventObject downloadStatus) {
        // Re-enables the button when the update reports it is done, whatever its outcome.
        toggleDownloadButton(true);
    }
}
