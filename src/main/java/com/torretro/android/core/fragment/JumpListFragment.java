/*
 * Shows a monograph's table of contents as a list and jumps to the tapped field. A retained
 * instance receives the loaded Document through monographContentLoaded. That call builds the rows
 * either alphabetically from the field dictionary or in the document's view order. In view order,
 * the Edit button switches edit mode. Entering it loads the user's order in the background and
 * enables drag-and-drop and show/hide toggles. Leaving it saves the order in the background, then
 * asks the host to reload through onViewReorder. The host activity must implement
 * JumpListFragmentCallback.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Debug;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.torretro.android.core.R;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.TouchInterceptor;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.DrugToDrugCompareDocument;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.DocumentUtil;
import com.torretro.android.core.utils.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class JumpListFragment
        extends NewListFragment
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private LexiApplication mApplication;

    /**
     * Host contract. onAttach calls onAttachSetJumpList with the order type and this instance.
     * onFieldSelected fires after the tapped field has been stored as the current library field.
     */
    public interface JumpListFragmentCallback {
        void onAttachSetJumpList(final int orderType, final JumpListFragment jumpListFragment);
        void onFieldSelected();
        /*
         * Fired after a JumpList View Order re-order has been saved.
         */
        void onViewReorder();
    }

    /**
     * Values of the "whichFieldOrder" argument; they choose both the layouts and how the rows are
     * built.
     */
    private static final int JUMP_LIST_ALPHA_ORDERING = 0;
    private static final int JUMP_LIST_VIEW_ORDERING = 1;

    private Document mSelectedDocument;
    private ListView mListView;

    /**
     * Rows in display order. getView, clicks and drops index into this list by position, so it
     * must stay aligned with the adapter's count.
     */
    private List<DocumentField> mFieldList;
    private List<DocumentField> mDocFieldList;

    private JumpListFragmentCallback mJumpListFragmentCallback;

    private TextView mTextView;

    private Button mEditButton;

    private boolean mEditMode = false;
    private JumpListArrayAdapter mListAdapter;

    private int mItemHeightNormal;
    private int mOrderType;

    /**
     * First visible row and its pixel offset, captured in onPause and reapplied after the content
     * is reloaded.
     */
    private int mIndex;
    private int mTop;
    /**
     * Latest edit-mode load or save task; a newly started one cancels it so the two never overlap.
     */
    private ThreadPoolAsyncTask<Void, Void, Void> mJumpListEditTask = null;

    /**
     * Create Jump List fragment.
     */
    public static JumpListFragment newInstance(Long documentId, float
            scrollRatio, int whichFieldOrder)

    {
        // whichFieldOrder is read back in onAttach, before any view exists, to pick layouts and
        // row building.
        final JumpListFragment fragment = new JumpListFragment();
        final Bundle arguments = new Bundle();

        arguments.putLong("param_key", documentId);
        arguments.putFloat("scrollRatio", scrollRatio);
        arguments.putInt("whichFieldOrder", whichFieldOrder);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Used to re-populate the table of contents once the content has been
     * loaded and parsed.  This is necessary because the table of contents
     * is retrieved from the Document object, which is unavailable
     * until it is fully loaded
     */
    public void monographContentLoaded(Document document) {
        // Runs once per document. The save task clears mSelectedDocument after a reorder so that
        // the next call rebuilds the rows.
        if (mSelectedDocument != null) return;
        mSelectedDocument = document;

        // Alphabetical mode lists every field-dictionary key, sorted by DocumentField's natural
        // order.
        if (mOrderType == JUMP_LIST_ALPHA_ORDERING){
            mFieldList = new ArrayList<>();
            mFieldList.addAll(mSelectedDocument.getFieldDictionary().keySet());
            Collections.sort(mFieldList);
            mListAdapter = new JumpListArrayAdapter(getActivity(),
                    mFieldList, R.layout.jump_list_row);

        }
        else {
            // A non-empty list is reused because the instance is retained across activity
            // recreation. Otherwise the document's current field order is preferred, falling back
            // to its view order.
            if (mFieldList == null || mFieldList.isEmpty()) {
                mFieldList = new ArrayList<>();
                List<DocumentField> currentFieldOrder = document.getCurrentFieldOrder();
                if (currentFieldOrder != null) {
                    mFieldList.addAll(currentFieldOrder);
                } else {
                    mFieldList.addAll(document.getViewFieldOrder());
                }
            }
            mListAdapter = new JumpListArrayAdapter(getActivity(),
                    mFieldList, R.layout.jump_list_row_edit);
            // If edit button is set, set visibility to GONE.
            // Currently, for regular drugs, we don't show edit button at all.
            if (mEditButton != null) {
                mEditButton.setVisibility(View.GONE);
            }
        }

        setListAdapter(mListAdapter);

        // With no rows, the loading text is hidden.
        int count = mListAdapter.getCount();
        if (count == 0)
            mTextView.setVisibility(View.GONE);

        // Restores the scroll position captured by onPause.
        if (mIndex != -1) {
            getListView().setSelectionFromTop(mIndex, mTop);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Remember the scroll position so it can be restored.
        mIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        mTop = (v == null) ? 0 : v.getTop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps fields such as mFieldList, mEditMode and the saved scroll position alive across
        // configuration changes.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view;
        setHasOptionsMenu(true);
        // mOrderType was set in onAttach, which runs before onCreateView, so the right layout is
        // chosen here.
        if (mOrderType == JUMP_LIST_ALPHA_ORDERING){
            view = inflater.inflate(R.layout.jump_list, null);
        }
        else {
            view = inflater.inflate(R.layout.jump_list_edit, null);
            mEditButton = (Button)view.findViewById(R.id.btnEdit);
            // Hide Edit button until initial tile list order is loaded.
            mEditButton.setVisibility(View.GONE);
        }

        mTextView = (TextView) view.findViewById(R.id.new_empty);
        mTextView.setText(R.string.loading_indicator);

       return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read before the callback cast so that the order type is ready for onAttachSetJumpList
        // below.
        mOrderType = getArguments().getInt("whichFieldOrder");
        // The cast fails if the activity lacks the callback or its application is not a
        // LexiApplication. Both cases are rethrown with one message.
        try {
            mJumpListFragmentCallback = (JumpListFragmentCallback) activity;
            mApplication = (LexiApplication) activity.getApplication();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement JumpListFragment.Callback!");
        }
        mJumpListFragmentCallback.onAttachSetJumpList(this.mOrderType, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mJumpListFragmentCallback = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Replays a content-loaded event the activity queued for this fragment; the list view
        // exists only from this point.
        if (getActivity() instanceof MonographActivity) {
            MonographActivity activity = (MonographActivity) getActivity();
            if (activity.hasPendingMonpgraphContentLoadedEvent(this)) {
                monographContentLoaded(((MonographActivity) getActivity()).getCurrentDocument());
            }
        }
        mListView = getListView();
        // A retained instance can come back in edit mode, so the drop listener is reattached to
        // the new list view.
        if (mEditMode) {
            ((TouchInterceptor) mListView).setDropListener(new JumpListDropListener());
        }
        final Resources resources = getResources();
        // Row height applied by the adapter to each row it inflates.
        mItemHeightNormal = resources.getDimensionPixelSize(R.dimen.normal_height);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        /*
         * Ensure the clicked item represents an enabled view field before firing.
         */
        if (mSelectedDocument.getFieldDictionary().containsKey(mFieldList.get(position)) == false) {
            return;
        }

        DocumentField field = mFieldList.get(position);
        mApplication.getLexiUsageManager()
                .logUsage(LexiUsageEvents.jumpFieldTapped(mSelectedDocument, field.getFieldTitle()));
        // Stores the dictionary's value for this field, as a string, as the current library field
        // before notifying the host.
        ActivityUtils.setCurrentLibraryField(getActivity(), String.valueOf(mSelectedDocument.getFieldDictionary().get(field)));
        Debug.isDebuggerConnected();
        mJumpListFragmentCallback.onFieldSelected();

    }

    @Override
    public void onClick(View v) {
        // Each tap flips the mode. The button stays disabled until the task started below
        // re-enables it.
        mEditMode = !mEditMode;

        mEditButton.setEnabled(false);
        // Captured before the adapter is emptied so that the same field can be scrolled back into
        // view after reloading.
        final DocumentField firstVisibleField = mListAdapter.getItem(mListView.getFirstVisiblePosition());
        mListAdapter.clear();

        if(!mEditMode){
            ((TouchInterceptor) getListView()).setDropListener(null);
            // Leaving edit mode: the drop listener is removed so the list cannot change while it
            // is saved.
            new ThreadPoolAsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    if (mJumpListEditTask != null) {
                        mJumpListEditTask.cancel(true);
                    }
                    mJumpListEditTask = this;
                }

                @Override
                protected Void doInBackground(Void... params) {
                    // Applies the edited order to the document, then persists the user's order
                    // under the document's view id.
                    mSelectedDocument.setViewFieldOrder(mFieldList);
                    DocumentUtil.Companion.storeUserFieldOrder(mSelectedDocument.getUserViewFieldOrder(), mSelectedDocument.getViewId());
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Clearing the document lets the next monographContentLoaded call rebuild the
                    // rows after onViewReorder.
                    mSelectedDocument = null;// To refresh view
                    mJumpListFragmentCallback.onViewReorder();
                }
            }.executeOnThreadPool();
        }
        else{
            new ThreadPoolAsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    if (mJumpListEditTask != null) {
                        mJumpListEditTask.cancel(true);
                    }
                    mJumpListEditTask = this;
                }

                @Override
                // getUserViewFieldOrder can be a long running job.
                protected Void doInBackground(Void... params) {
                    // Runs off the UI thread. mFieldList is replaced, so getView and drops use
                    // this new list from here on.
                    mFieldList = mSelectedDocument.getUserViewFieldOrder();
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    mListAdapter.addAll(mFieldList);
                    // indexOf compares by equals; the field captured before the reload scrolls
                    // back to the top of the list.
                    int index = mFieldList.indexOf(firstVisibleField);
                    mListView.setSelection(index);
                    // The button now reads "done"; the next tap takes the save branch.
                    mEditButton.setText(getString(R.string.done_button_text));
                    mEditButton.setEnabled(true);
                    ((TouchInterceptor) getListView()).setDropListener(new JumpListDropListener());
                }
            }.executeOnThreadPool();
        }

    }

    /**
     * Array adapter for Jump List fragment.
     */
    private class JumpListArrayAdapter extends ArrayAdapter<DocumentField> {
        /**
         * Row layout id, jump_list_row for alphabetical lists or jump_list_row_edit for view
         * order.
         */
        private int mRowLayout;

        public JumpListArrayAdapter(Context context, List<DocumentField> fieldList, int rowLayout) {
            super(context, rowLayout, fieldList);
            mRowLayout = rowLayout;
        }

        @Override
        public void addAll(Collection<? extends DocumentField> collection) {
            super.addAll(collection);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // New rows are forced to MATCH_PARENT width and mItemHeightNormal height. Recycled
                // rows keep the params they already have.
                rowView = inflater.inflate(mRowLayout, null);

                // Set the row height to match the list preferences.
                AbsListView.LayoutParams rowLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeightNormal);
                rowView.setLayoutParams(rowLayoutParams);
            }
            TextView jumpListItemTitle = (TextView) rowView.findViewById(R.id.tv_jump_raw_title);
            // The title comes from mFieldList by position, not from the adapter's own item.
            jumpListItemTitle.setText(mFieldList.get(position).getFieldTitle());


            // If this is view ordering, it would have to show the Edit and Hide toggle
            // based whether is under edit mode or not.
            if (mOrderType == JUMP_LIST_VIEW_ORDERING) {

                CompoundButton toggle = (CompoundButton) rowView.findViewById(R.id.toggle);

                // We should not allow to turn off the Monograph.
                // Otherwise, there is no way for user to enable it
                if (mSelectedDocument instanceof DrugToDrugCompareDocument) {
                    if (mEditMode) {
                        rowView.findViewById(R.id.dragIcon).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.tvHide).setVisibility(View.VISIBLE);
                        toggle.setVisibility(View.GONE);
                        // The tag carries the field so that onCheckedChanged knows which field to
                        // update.
                        toggle.setTag(mFieldList.get(position));
                        toggle.setChecked(mFieldList.get(position).isExpanded());
                        toggle.setOnCheckedChangeListener(JumpListFragment.this);
                    } else {
                        rowView.findViewById(R.id.dragIcon).setVisibility(View.GONE);
                        rowView.findViewById(R.id.tvHide).setVisibility(View.GONE);
                        toggle.setVisibility(View.GONE);
                    }
                }
                else {
                    // Other documents never get edit controls on row 0, which matches the drop
                    // clamp that keeps row 0 in place.
                    if (mEditMode && position != 0) {
                        rowView.findViewById(R.id.dragIcon).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.tvHide).setVisibility(View.VISIBLE);
                        toggle.setVisibility(View.VISIBLE);
                        toggle.setTag(mFieldList.get(position));
                        toggle.setChecked(mFieldList.get(position).isExpanded());
                        toggle.setOnCheckedChangeListener(JumpListFragment.this);
                    } else {
                        rowView.findViewById(R.id.dragIcon).setVisibility(View.GONE);
                        rowView.findViewById(R.id.tvHide).setVisibility(View.GONE);
                        toggle.setVisibility(View.GONE);
                    }
                }
            }
            return rowView;
        }
    }

    /**
     * Called for each bound toggle, including the setChecked calls in getView. The field's
     * expanded flag mirrors the toggle.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
        final Object privateData = buttonView.getTag();
        if (privateData instanceof DocumentField) {
            final DocumentField field = (DocumentField) privateData;

            field.setExpanded(isChecked);

        } else {
            Log.w("AppLog", String.format("privateData is not of type DocumentField, ignoring onCheckedChanged event for %s", buttonView.toString()));
        }
    }

    /**
     * Attached only while in edit mode; it moves fields within mFieldList.
     */
    private class JumpListDropListener implements TouchInterceptor.DropListener {
        @Override
        public void drop(final int from, int to) {
            final DocumentField item = mFieldList.get(from);
            // Drops at or above the top go to row 0 for compare documents and to row 1 otherwise.
            // For example, on a regular document a drop from 3 to 0 inserts the item at index 1.
            if (to <= 0) {
                if (mSelectedDocument instanceof DrugToDrugCompareDocument) {
                    to = 0;
                }
                else { // Document Views, item in position 0 is to be skipped.
                    to = 1;
                }
            }

            // The target index applies after removal. For [A,B,C,D], drop(1,3) removes B to give
            // [A,C,D], then inserts at 3 to give [A,C,D,B].
            mFieldList.remove(from);
            mFieldList.add(to, item);
            mListAdapter.notifyDataSetChanged();
            // Forces every visible row to rebind, since getView reads mFieldList directly.
            getListView().invalidateViews();
        }
    }
}
