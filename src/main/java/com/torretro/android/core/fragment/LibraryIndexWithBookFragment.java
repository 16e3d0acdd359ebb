/*
 * Finds every library document that shares one global id and opens the right one. If content
 * delivery is enabled, it hands the id straight to the couchbase monograph screen and finishes.
 * Otherwise GlobalIdSearchAsyncTask searches the unexpired books in the background and calls
 * onSearchGlobalIdCompleted. No match shows a no-result panel, one match opens directly, and
 * several matches are listed for the user to pick. Opening a document whose database is applying
 * an update shows a dialog instead.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.couchbase.monograph.MonographActivity;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.Database;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.service.edge.ServerInfoDataManager;
import com.torretro.android.core.utils.ActivityUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LibraryIndexWithBookFragment extends MenuListFragment {
    private DrugListWithBookViewAdapter mListAdapter;
    /**
     * Stays -1 unless a global id argument other than -1 was supplied.
     */
    private int mGlobalId = -1;
    private View mEmptyView;
    private View mNoResultGlobalIdView;
    private Button mNoResultFoundButton;
    /**
     * Rows to show. The adapter's getCount and getView, and item clicks, all read this field, so
     * replacing it changes the list.
     */
    private List<LibraryDocument> mDocumentsByGlobalId;

    public LibraryIndexWithBookFragment() {
    }

    public static LibraryIndexWithBookFragment newInstance(int globalId) {
        Bundle args = new Bundle();
        args.putInt("globalid", globalId);
        LibraryIndexWithBookFragment fragment = new LibraryIndexWithBookFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle arguments = getArguments();
        // The search runs only when a global id argument other than -1 is present.
        if (arguments != null && arguments.getInt("globalid") != -1) {
            mGlobalId = arguments.getInt("globalid");
            boolean isContentDeliveryEnabled = ServerInfoDataManager.Companion.getInstance(getActivity()).isContentDeliveryFeatureEnabled();
            if(isContentDeliveryEnabled){
                // Hands the id over with the "global" type, then finishes the host activity, so
                // this fragment never shows a list.
                getActivity().startActivity(MonographActivity.Companion.getIntent(getContext(), String.valueOf(mGlobalId), "global"));
                requireActivity().finish();
            } else {
                // The task reads the account manager from the activity in its constructor, so it
                // must be created while the fragment is attached.
                new GlobalIdSearchAsyncTask(this, mGlobalId).execute();
            }
        }
        getActivity().setTitle(getResources().getString(R.string.search_all_books));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.library_index_with_book, null);
        mEmptyView = view.findViewById(R.id.new_empty);
        mNoResultGlobalIdView = view.findViewById(R.id.RelativeLayout1);
        mNoResultFoundButton = (Button) view.findViewById(R.id.noResultFoundButton);
        mNoResultFoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        // onAttach runs before onCreate, so the adapter exists before the search can report. An
        // absent list becomes empty rather than null.
        mDocumentsByGlobalId = ActivityUtils.getDocumentsByGlobalId(activity);
        if (mDocumentsByGlobalId == null) {
            mDocumentsByGlobalId = new ArrayList<LibraryDocument>();
        }
        mListAdapter = new DrugListWithBookViewAdapter(activity, mDocumentsByGlobalId);
        setListAdapter(mListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        LibraryDocument doc = mDocumentsByGlobalId.get(position);
        if (doc != null) {
            if (!doc.getDAO().isApplyUpdating()) {
                // The current time in milliseconds serves as a fresh key. The chosen document is
                // stored under it, and MonographActivity receives it in the intent.
                Long documentId = System.currentTimeMillis();
                ActivityUtils.setSelectedDocument(getActivity(), documentId, doc);
                Intent intent = com.torretro.android.core.activity.MonographActivity.intentWithBundle(getActivity(), documentId, "");
                startActivity(intent);

            } else {
                // The regex "\\$1" matches the literal text "$1" in the message and replaces it
                // with the database title.
                AlertDialogFragment dialogFragment = AlertDialogFragment.newInstance(getResources().getString(R.string.database_is_updating_title),
                                                                                     getResources().getString(R.string.ok_button_text),
                                                                                     getResources().getString(R.string.database_is_applying_updates).replaceAll("\\$1", doc.getDAO().getTitle()));
                dialogFragment.setCancelable(false);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Any dialog already shown under this tag is removed first, so repeated taps do
                // not stack dialogs.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("applyUpdateDialogFragment");
                if (prev != null) {
                    transaction.remove(prev);
                }

                transaction.addToBackStack(null);

                // Create and show the dialog.
                dialogFragment.show(transaction, "applyUpdateDialogFragment");
            }
        }
    }

    /**
     * The indeterminate progress spinner shows while the UI is disabled. The host must be an
     * AppCompatActivity.
     */
    public void setEnabledUIDuringBackgroundTask(boolean enabled) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        activity.setSupportProgressBarIndeterminateVisibility(!enabled);
    }

    public void onSearchGlobalIdCompleted(List<LibraryDocument> libraryServiceDocuments) {
        setEnabledUIDuringBackgroundTask(true);
        // Zero results swaps the loading view for the no-result panel. Its button goes back.
        if (libraryServiceDocuments.size() == 0) {
            mEmptyView.setVisibility(View.GONE);
            mNoResultGlobalIdView.setVisibility(View.VISIBLE);
        } else if (libraryServiceDocuments.size() == 1) {
            mEmptyView.setVisibility(View.GONE);
            Long documentId = System.currentTimeMillis();
            ActivityUtils.setSelectedDocument(getActivity(), documentId, libraryServiceDocuments.get(0));
            Intent intent = com.torretro.android.core.activity.MonographActivity.intentWithBundle(getActivity(), documentId, "");
            startActivity(intent);
            getActivity().finish();
        } else {
            // Several results: the field is replaced, and the adapter reads the field rather than
            // its backing list, so notifyDataSetChanged shows the new rows.
            mDocumentsByGlobalId = libraryServiceDocuments;
            mListAdapter.notifyDataSetChanged();
            setEnabledUIDuringBackgroundTask(true);
        }
    }

    /**
     * Array adapter for globalId index list view
     */
    private class DrugListWithBookViewAdapter extends ArrayAdapter<LibraryDocument> {
        public DrugListWithBookViewAdapter(Context context, List<LibraryDocument> documents) {
            super(context, R.layout.list_two_line_item, documents);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.list_two_line_item, null);
            }
            TextView drugTitle = (TextView) view.findViewById(R.id.drugNameLabel);

            TextView databaseLabel = (TextView) view.findViewById(R.id.databaseLabel);
            LibraryDocument doc = mDocumentsByGlobalId.get(position);

            // A null entry leaves whatever text a recycled row already had.
            if (doc != null) {
                drugTitle.setText(doc.getName());
                databaseLabel.setText(doc.getDAO().getTitle());
            }

            return view;
        }

        @Override
        public int getCount() {
            return mDocumentsByGlobalId.size();
        }
    }

    /**
     * Process search by Global Id
     *
     */
    private static class GlobalIdSearchAsyncTask extends AsyncTask<Void, Void, List<LibraryDocument>> {
        /**
         * A weak reference lets the fragment be collected while the search runs. Each callback
         * checks that it still exists.
         */
        private WeakReference<LibraryIndexWithBookFragment> fragmentRef;
        private AccountManager accountManager;
        private int globalId;



        public GlobalIdSearchAsyncTask(LibraryIndexWithBookFragment fragment, int globalId) {
            this.fragmentRef = new WeakReference<LibraryIndexWithBookFragment>(fragment);
            Activity activity = fragment.getActivity();
            LexiApplication application = (LexiApplication) activity.getApplication();
            this.accountManager = application.getAccountManager();
            this.globalId = globalId;
        }

        @Override
        protected void onPreExecute() {
            LibraryIndexWithBookFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.setEnabledUIDuringBackgroundTask(false);
            }
        }

        @Override
        protected List<LibraryDocument> doInBackground(Void... voids) {
            List<LibraryDocument> documents = new ArrayList<LibraryDocument>();
            // Only LibraryDatabase entries are searched.
            for (Database database : accountManager.getUnexpiredBookList(false, true)) {
                if (database instanceof LibraryDatabase) {
                    LibraryDatabase libraryDatabase = (LibraryDatabase) database;
                    // Skip databases that are missing or currently applying an update.
                    if (!libraryDatabase.exists() || libraryDatabase.isApplyUpdating()) {
                        continue;
                    }

                    for (LibraryDocument document : libraryDatabase.getDocuments(this.globalId)) {
                        // Duplicates are dropped by equals, keeping the order in which they were
                        // first seen.
                        if (!documents.contains(document)) {
                            documents.add(document);
                        }
                    }
                }
            }
            return documents;
        }

        @Override
        protected void onPostExecute(List<LibraryDocument> libraryServiceDocuments) {
            LibraryIndexWithBookFragment fragment = fragmentRef.get();
            // Results are delivered only to a fragment that is still attached, because the handler
            // touches its views and activity.
            if (fragment != null && fragment.isAdded() && fragment.getActivity() != null) {
                fragment.onSearchGlobalIdCompleted(libraryServiceDocuments);
            }
        }
    }

}
