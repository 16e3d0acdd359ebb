package com.torretro.android.core.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torretro.android.core.R;
import com.torretro.android.core.activity.BaseActionBarActivity;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.databinding.UpdateBinding;
import com.torretro.android.core.databinding.UpdateRowBinding;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.exceptions.ServerErrorException;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.service.UpdatableDatabaseProgresssEventListener;
import com.torretro.android.core.service.UpdateService;
import com.torretro.android.core.utils.Log;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Update screen: lists the account's module databases with their update status, lets the
 * user pick the ones to update (or all of them) and starts, follows and cancels the update
 * through UpdateService, which this fragment binds to. Once bound, the service checks for updates
 * when nothing has been checked yet; each row then shows its status and, while it is updated, its
 * progress.
 */
public class UpdateFragment extends MenuFragment implements UpdatableDatabaseProgresssEventListener {

    private UpdateBinding mBinding;
    private UpdateRowAdapter mAdapter;
    private AccountManager mAccountManager;
    private final List<UpdatableDatabase> mDatabases = new ArrayList<>();

    private UpdateService mUpdateService;
    private boolean mBound;
    /** True from the bindService call in onStart until the unbind in onStop. */
    private boolean mBindRequested;
    /** True once this fragment has asked the service to check for updates. */
    private boolean mCheckedForUpdates;
    /** True while the server was unreachable on the last check. */
    private boolean mCheckFailed;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mUpdateService = ((UpdateService.LocalBinder) service).getService();
            mBound = true;
            if (!mCheckedForUpdates) {
                checkForUpdates();
            }
            refreshUpdateUI();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
            mUpdateService = null;
            refreshUpdateUI();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountManager = ((LexiApplication) requireActivity().getApplication()).getAccountManager();
        loadDatabases();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mBinding = UpdateBinding.inflate(inflater, container, false);
        mAdapter = new UpdateRowAdapter(requireContext(), mDatabases);
        mBinding.newList.setAdapter(mAdapter);

        mBinding.btnSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects every database that can be updated, or clears the selection when all of
                // them are selected already.
                boolean select = !allUpdatableSelected();
                for (UpdatableDatabase db : mDatabases) {
                    db.setSelected(select && canBeUpdated(db));
                }
                refreshUpdateUI();
            }
        });

        mBinding.btnBeginUpdates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpdating()) {
                    mUpdateService.cancelWork();
                } else {
                    beginUpdates();
                }
                refreshUpdateUI();
            }
        });
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getMAppContextualMenu() != null && getMAppContextualMenu().getTitleTextView() != null) {
            getMAppContextualMenu().getTitleTextView().setText(R.string.update_title);
        }
        refreshUpdateUI();
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(requireContext(), UpdateService.class);
        requireContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
    }

    @Override
    public void onStop() {
        if (mBindRequested) {
            requireContext().unbindService(mConnection);
            mBindRequested = false;
            mBound = false;
            mUpdateService = null;
        }
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        mBinding = null;
        mAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        removeListeners();
        mExecutor.shutdown();
        super.onDestroy();
    }

    /**
     * Called by UpdateActivity after the user closed the account sync dialog: the account may have
     * changed, so the list is reloaded and checked for updates again.
     */
    public void onActivityDialogsDismissed() {
        loadDatabases();
        checkForUpdates();
        refreshUpdateUI();
    }

    /**
     * Called by UpdateActivity when the start-up sync of the product list has finished: the list
     * is reloaded from the account and checked for updates again.
     */
    public void onCompleteSyncOnStartup() {
        loadDatabases();
        checkForUpdates();
        refreshUpdateUI();
    }

    /**
     * Redraws the rows, the buttons and the message from the databases' current state and the
     * service's status.
     */
    public void refreshUpdateUI() {
        if (mBinding == null || !isAdded()) {
            return;
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        boolean updating = isUpdating();
        boolean anyUpdatable = false;
        boolean anySelected = false;
        for (UpdatableDatabase db : mDatabases) {
            if (canBeUpdated(db)) {
                anyUpdatable = true;
                if (db.isSelected()) {
                    anySelected = true;
                }
            }
        }

        mBinding.btnBeginUpdates.setText(updating ? R.string.cancel_button_text : R.string.begin_update_button_text);
        mBinding.btnBeginUpdates.setEnabled(updating || (mBound && anySelected));
        mBinding.btnSelectAll.setText(allUpdatableSelected() && anyUpdatable
                ? R.string.deselect_all_button_text : R.string.select_all_button_text);
        mBinding.btnSelectAll.setEnabled(!updating && anyUpdatable);

        if (updating) {
            mBinding.textViewMessage.setText(R.string.update_in_progress);
        } else if (mCheckFailed) {
            mBinding.textViewMessage.setText(R.string.update_error);
        } else if (mDatabases.isEmpty()) {
            mBinding.textViewMessage.setText(R.string.no_subscriptions_found);
        } else if (!anyUpdatable && mCheckedForUpdates) {
            mBinding.textViewMessage.setText(R.string.up_to_date_message);
        } else {
            mBinding.textViewMessage.setText("");
        }
    }

    @Override
    public void onDatabaseUpdateProgress(EventObject eventObject) {
        postRefresh();
    }

    @Override
    public void onDatabaseUpdateFinished(EventObject eventObject) {
        postRefresh();
    }

    private void postRefresh() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshUpdateUI();
            }
        });
    }

    private boolean isUpdating() {
        return mBound && mUpdateService != null
                && (mUpdateService.getStatus() == UpdateService.Status.WORKING
                || mUpdateService.getStatus() == UpdateService.Status.CANCELING);
    }

    /** A database can be updated when it needs an update or its last update did not finish. */
    private static boolean canBeUpdated(UpdatableDatabase db) {
        int status = db.getStatusCode();
        return status == UpdatableDatabase.UPDATE_NEEDED
                || status == UpdatableDatabase.UPDATE_CANCELLED
                || status == UpdatableDatabase.UPDATE_FAILED;
    }

    private boolean allUpdatableSelected() {
        for (UpdatableDatabase db : mDatabases) {
            if (canBeUpdated(db) && !db.isSelected()) {
                return false;
            }
        }
        return true;
    }

    private void loadDatabases() {
        removeListeners();
        mDatabases.clear();
        List<UpdatableDatabase> items = mAccountManager.getUpdateItems();
        if (items != null) {
            mDatabases.addAll(items);
        }
        for (UpdatableDatabase db : mDatabases) {
            db.addEventListener(this);
        }
    }

    private void removeListeners() {
        for (UpdatableDatabase db : mDatabases) {
            db.removeEventListener(this);
        }
    }

    /**
     * Asks the service, on a background thread, which databases have updates; the databases that
     * need one are then selected. Does nothing until the service is bound or while it works.
     */
    private void checkForUpdates() {
        final UpdateService service = mUpdateService;
        if (!mBound || service == null || service.getStatus() == UpdateService.Status.WORKING) {
            return;
        }
        mCheckedForUpdates = true;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean failed = false;
                boolean notRegistered = false;
                try {
                    service.checkForUpdates();
                } catch (DeviceNotRegisteredException e) {
                    notRegistered = true;
                } catch (ServerErrorException e) {
                    Log.w("Lexicomp", "Checking for updates failed: " + e.getMessage());
                    failed = true;
                }
                final boolean checkFailed = failed;
                final boolean deviceNotRegistered = notRegistered;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCheckFailed = checkFailed;
                        for (UpdatableDatabase db : mDatabases) {
                            if (db.getStatusCode() == UpdatableDatabase.UPDATE_NEEDED) {
                                db.setSelected(true);
                            }
                        }
                        if (deviceNotRegistered && getActivity() instanceof BaseActionBarActivity) {
                            ((BaseActionBarActivity) getActivity()).handleDeviceNotRegistered();
                        }
                        refreshUpdateUI();
                    }
                });
            }
        });
    }

    /** Hands the selected databases that can be updated to the service. */
    private void beginUpdates() {
        if (!mBound || mUpdateService == null) {
            return;
        }
        List<UpdatableDatabase> selected = new ArrayList<>();
        for (UpdatableDatabase db : mDatabases) {
            if (db.isSelected() && canBeUpdated(db)) {
                selected.add(db);
            }
        }
        if (!selected.isEmpty()) {
            mUpdateService.performUpdates(selected);
        }
    }

    /**
     * One row per database: a check box to select it, its title, its status text and, while it is
     * updated, a progress bar.
     */
    private class UpdateRowAdapter extends ArrayAdapter<UpdatableDatabase> {

        UpdateRowAdapter(Context context, List<UpdatableDatabase> databases) {
            super(context, 0, databases);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            UpdateRowBinding row;
            if (convertView != null && convertView.getTag() instanceof UpdateRowBinding) {
                row = (UpdateRowBinding) convertView.getTag();
            } else {
                row = UpdateRowBinding.inflate(LayoutInflater.from(getContext()), parent, false);
                row.getRoot().setTag(row);
            }
            final UpdatableDatabase db = getItem(position);
            boolean updating = isUpdating();

            row.progressLayout.updateTitleTextView.setText(db.getTitle());
            row.progressLayout.updateStatusTextView.setText(db.getStatusText());
            if (db.isBeingUpdated()) {
                row.progressLayout.updateProgressBar.setVisibility(View.VISIBLE);
                row.progressLayout.updateProgressBar.setIndeterminate(false);
                row.progressLayout.updateProgressBar.setMax(100);
                row.progressLayout.updateProgressBar.setProgress(db.getPercentComplete().intValue());
            } else {
                row.progressLayout.updateProgressBar.setVisibility(View.GONE);
            }

            row.cbUpdateCheckBox.setOnCheckedChangeListener(null);
            row.cbUpdateCheckBox.setChecked(db.isSelected() && canBeUpdated(db));
            row.cbUpdateCheckBox.setEnabled(!updating && canBeUpdated(db));
            row.cbUpdateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                db.setSelected(isChecked);
                refreshUpdateUI();
            });
            return row.getRoot();
        }
    }
}
