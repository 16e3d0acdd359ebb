package com.torretro.android.core.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torretro.android.core.R;
import com.torretro.android.core.base.LexiBaseFragment;

/**
 * List fragment whose content view is inflated by the subclass. The list is the ListView with id
 * new_list in that view, and the view with id new_empty, when present, shows while the list is
 * empty. An adapter set before the view exists is attached once it does.
 */
public abstract class NewListFragment extends LexiBaseFragment {

    private ListView mList;
    private View mEmptyView;
    private ListAdapter mAdapter;

    private final AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureList(view);
    }

    @Override
    public void onDestroyView() {
        mList = null;
        mEmptyView = null;
        super.onDestroyView();
    }

    /**
     * Called when an item of the list is clicked. Subclasses override it.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
    }

    /**
     * Sets the adapter of the list; kept until the view exists when called earlier.
     */
    public void setListAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (mList == null && getView() != null) {
            ensureList(getView());
        }
        if (mList != null) {
            mList.setAdapter(adapter);
        }
    }

    @Nullable
    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    /**
     * The ListView with id new_list of this fragment's view.
     *
     * @throws IllegalStateException when the view does not exist yet or has no such list
     */
    @NonNull
    public ListView getListView() {
        if (mList == null) {
            View root = getView();
            if (root == null) {
                throw new IllegalStateException("Content view not yet created");
            }
            ensureList(root);
        }
        return mList;
    }

    public void setSelection(int position) {
        getListView().setSelection(position);
    }

    public int getSelectedItemPosition() {
        return getListView().getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        return getListView().getSelectedItemId();
    }

    private void ensureList(@NonNull View root) {
        if (mList != null) {
            return;
        }
        View list = root.findViewById(R.id.new_list);
        if (!(list instanceof ListView)) {
            if (root instanceof ListView) {
                list = root;
            } else {
                throw new IllegalStateException(
                        "Content has no ListView with id 'new_list'");
            }
        }
        mList = (ListView) list;
        mEmptyView = root.findViewById(R.id.new_empty);
        if (mEmptyView != null) {
            mList.setEmptyView(mEmptyView);
        }
        mList.setOnItemClickListener(mOnClickListener);
        if (mAdapter != null) {
            mList.setAdapter(mAdapter);
        }
    }
}
