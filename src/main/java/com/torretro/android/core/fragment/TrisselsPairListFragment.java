/*
 * Shows the interaction pairs for the current analysis selection, grouped by administration site
 * in an expandable list. onCreateView builds the list and reads the selection from the
 * application. onResume then starts a background thread that queries the IVC database and fills
 * mPairList. That thread posts back through mHandler, which swaps in an adapter built from the
 * results or shows a no-results message. When the database has expired, the query never runs and a
 * renewal panel is appended to the layout instead. Tapping a row replaces the content area with a
 * study list for that pair.
 */
package com.torretro.android.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.AnalysisDatabase;
import com.torretro.android.core.dao.IVCDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisPair;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.IVCPairTrissels;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.TrisselsOverflowUtils;
import com.torretro.android.core.views.AppContextualMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class TrisselsPairListFragment extends Fragment {

   
    /**
     * Bundle key under which newInstance(AnalysisItem) stores the item as a Serializable argument.
     */
    private static final String ANALYSIS_ITEM = "item";

    // Drawables to use for Compatible, Incompatible, conflict.
    private static Bitmap sIVCCompatible;
    private static Bitmap sIVCConflict;
    private static Bitmap sIVCIncompatible;

    /**
     * Read from the application in onCreateView; it stays null when the expired-database path
     * returns early.
     */
    private AnalysisSelection mAnalysisSelection;
    /**
     * Written by the background query thread and read by TrisselsListAdapter's constructor on the
     * main thread once a Runnable is posted.
     */
    private List<AnalysisPair> mPairList;

    private TextView tvStatusText;
    private Handler mHandler;
    private AnalysisDatabase mDb;

    /**
     * A typed null, so inflate calls pass no parent ViewGroup and the inflated view is not
     * attached.
     */
    final ViewGroup nullParent = null;
    private ExpandableListView listView;
    private TrisselsListAdapter mTrisselsListAdapter;
    private LexiApplication mApplication;
    /**
     * -1 means no position has been saved yet; onPause records the first visible row and
     * updateListRunnable restores it.
     */
    private int mSavedListPosition = -1;
    private AppContextualMenu mAppContextualMenu;
    private TrisselsOverflowUtils trisselsOverflowUtils;

    /**
     * This method returns a new TrisselsPairListFragment.
     * @return the new fragment
     */
    public static TrisselsPairListFragment newInstance() {
    	return new TrisselsPairListFragment();
    }
    
    /**
     * Wraps the item in the fragment's arguments so it survives fragment recreation by the system.
     */
    public static TrisselsPairListFragment newInstance(AnalysisItem item) {
    	TrisselsPairListFragment fragment = new TrisselsPairListFragment();
		Bundle args = new Bundle();
		args.putSerializable(ANALYSIS_ITEM, item);
		fragment.setArguments(args);
		return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retained instance keeps mPairList and mSavedListPosition across configuration changes,
        // so the saved scroll position outlives a rotation.
        setRetainInstance(true);
        mApplication = (LexiApplication) getActivity().getApplication();
        AccountManager mAccountManager = mApplication.getAccountManager();
        mPairList = new ArrayList<AnalysisPair>();
        // Created on the main thread in onCreate, so Runnables posted from the query thread run on
        // the UI thread.
        mHandler = new Handler();
        mDb = mAccountManager.getIVCDatabase();
        // The three icons are static and shared by every instance; each onCreate decodes them
        // again and overwrites the previous bitmaps.
        sIVCCompatible = BitmapFactory.decodeResource(getResources(),
        		R.drawable.ivc_compatible);
        sIVCConflict = BitmapFactory.decodeResource(getResources(),
        		R.drawable.ivc_conflict);
        sIVCIncompatible = BitmapFactory.decodeResource(getResources(),
        		R.drawable.ivc_incompatible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.analysis_pair_trissels, nullParent);
        tvStatusText = (TextView) view.findViewById(R.id.empty_trissels);
        tvStatusText.setText(getResources().getString(R.string.loading_indicator));

        // On first creation mPairList is still empty, so this adapter has no groups until
        // updateListRunnable replaces it.
        mTrisselsListAdapter = new TrisselsListAdapter(getActivity());
        mAppContextualMenu = view.findViewById(R.id.app_contextual_menu);
        trisselsOverflowUtils = new TrisselsOverflowUtils(getActivity(), mAppContextualMenu);

        listView = (ExpandableListView) view.findViewById(R.id.trisselsList);
        listView.setAdapter(mTrisselsListAdapter);
        listView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
			// The adapter's children are AnalysisPair objects; the cast assumes each one is an
			// IVCPairTrissels, as the adapter constructor also does.
			IVCPairTrissels trissels = (IVCPairTrissels) mTrisselsListAdapter.getChild(groupPosition, childPosition);
			mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.ivcDetailTapped(trissels));

			TrisselsStudyListFragment trisselsStudyListFragment = TrisselsStudyListFragment.Companion.newInstance(trissels);
			FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			fragmentTransaction.replace(R.id.FragmentContent, trisselsStudyListFragment);
			// Adding to the back stack lets Back return to this list, where onPause has already
			// saved the scroll position.
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			return false;
		});

        // Returning here skips the assignment of mAnalysisSelection, which is what keeps onResume
        // from starting a query.
        if (mDb.isExpired()) {  // Handle expired database.
            return addExpiredView(view, inflater, mDb.getTitle());
        } else {  // Not expired
            TextView tvCopyright = (TextView)view.findViewById(R.id.ivc_copyrightview_results);
            tvCopyright.setVisibility(View.GONE);
        }
        /**
         * Starting point for results of search.
         * Grab the search parameters (AnalysisSelection) from the mApplications.
         */
        mAnalysisSelection = mApplication.getAnalysisSelection();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(getResources().getString(R.string.compatibility_title));
        // onCreateView leaves mAnalysisSelection unset when it shows the expired view instead.
        if (mAnalysisSelection != null) {
            // The database query runs off the UI thread; a new thread is started on every resume
            // while a selection exists.
            Thread thread = new Thread(geAnalysisPairRunnable);
            thread.start();
        }
    }
    
    /**
     * The saved position is reapplied by updateListRunnable after the next query completes.
     */
    @Override
	public void onPause() {
		// Saves 'header' position of ListView
		mSavedListPosition = listView.getFirstVisiblePosition();
		super.onPause();
	}
    
    /**
     * Posted to the UI thread after a non-empty query. It rebuilds the adapter only while the
     * current one has no groups, so a list that is already populated is not replaced.
     */
    private Runnable updateListRunnable = new Runnable() {
    	@Override
    	public void run() {
    		if(mTrisselsListAdapter.getGroupCount() == 0) {
	 			mTrisselsListAdapter = new TrisselsListAdapter(getActivity());
	 			listView.setAdapter(mTrisselsListAdapter);

	 			// Every site group is expanded so all pairs are visible without tapping a header.
	 			for (int i = 0; i < mTrisselsListAdapter.getGroupCount(); i++)
	 			     listView.expandGroup(i);
    		}
    			
    			if(tvStatusText != null)
    				tvStatusText.setVisibility(View.GONE);
    			if(mSavedListPosition != -1)
    				listView.setSelection(mSavedListPosition);
    		
    	}
    };

    /**
     * Posted when the query returns nothing; tvStatusText stays visible and swaps its loading text
     * for the no-results message.
     */
    private Runnable setNoResultsRunnable = new Runnable() {
        @Override
		public void run() {
			tvStatusText.setText(getResources().getString(R.string.no_ivc_interactions));
		}
	};

	/**
	 * Section ID 0 is treated as the base list and ID 4 as the interacting list; any other section
	 * is ignored when choosing the query.
	 */
	private Runnable geAnalysisPairRunnable = new Runnable() {

		public void run() {
            /*
             * Search of IVC pairs here.
             */
			AnalysisSection baseSelectionSection = null;
			// Check if there is only one item in e base search list
			int baseSelectionSize = 0;
			int interactingSelectionSize = 0;
			// For example, base with one item and interacting with none selects the single-product
			// query; two base items, or any interacting item, select the full-selection query.
			// With no section 0 the base size stays 0, so the full-selection query is used.
			for(AnalysisSection section : mAnalysisSelection.getSections()) {
				if(section.getSectionID() == 0) {
					baseSelectionSize = section.getSelection().size();
					baseSelectionSection = section;
				} else if(section.getSectionID() == 4)
					interactingSelectionSize = section.getSelection().size();
			}
			// If only one item in base list, use method to search for a singe item
			// with no specified interacting item.
			if(baseSelectionSize == 1 && interactingSelectionSize == 0)
				mPairList = ((IVCDatabase) mDb).getTrisselsPairsForSingleProduct(baseSelectionSection.getSelection().get(0));
			else
				mPairList = ((IVCDatabase) mDb).getTrisselsPairsForSelection(mAnalysisSelection);
            // Both branches post to mHandler because views may only be touched on the UI thread.
            if (mPairList.size() == 0) {
                mHandler.post(setNoResultsRunnable);
            } else {
                mHandler.post(updateListRunnable);
            }
        }
    };

    /**
     * The renewal panel is only added when the root view is a LinearLayout; otherwise the view is
     * returned unchanged.
     */
    protected View addExpiredView(View view, LayoutInflater inflater, String title) {
        if (view instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) view;
            if (tvStatusText != null) {
                tvStatusText.setText("");
            }
            View noDatabaseView = inflater.inflate(R.layout.no_database,
                    nullParent);
            final String renewal = getString(R.string.renewal_server);
            // The Renew button stays hidden unless the renewal_server string resource is
            // non-empty; tapping it opens that URI with ACTION_VIEW.
            if (renewal != null && renewal.length() > 0) {
                TextView tv = (TextView) noDatabaseView.findViewById(R.id.btnRenew);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(renewal));
                        startActivity(intent);
                    }
                });
                tv.setVisibility(View.VISIBLE);
                tv.setGravity(0x11); // center
            }
            TextView tvInfo = (TextView) noDatabaseView.findViewById(R.id.tvModule);
            String message = getResources().getString(R.string.database_has_expired_message_mcd);
            // Each "$1" in the message is replaced with the database title passed in from
            // mDb.getTitle().
            message = message.replace("$1", title);
            tvInfo.setText(message);
            linearLayout.addView(noDatabaseView);
        }
        return view;
    }

    /**
     * Builds its groups once from mPairList at construction; later changes to mPairList are seen
     * only through a new adapter instance.
     */
    private class TrisselsListAdapter extends BaseExpandableListAdapter {

	    Context context;

	    List<String> parentData = new ArrayList<String>();
	    
	    /**
	     * The LinkedHashMap keeps insertion order, so groups always appear as Y-Site, Admixture,
	     * Solution, Syringe, minus any group left empty.
	     */
	    LinkedHashMap<String, ArrayList<AnalysisPair>> listChildData = new LinkedHashMap<String, ArrayList<AnalysisPair>>();

	    TrisselsListAdapter(Context ctx) {

	        context = ctx;	        
	        listChildData.put("Y-Site", new ArrayList<AnalysisPair>());
	        listChildData.put("Admixture", new ArrayList<AnalysisPair>());
	        listChildData.put("Solution", new ArrayList<AnalysisPair>());
	        listChildData.put("Syringe", new ArrayList<AnalysisPair>());


	        // Site codes are matched case-insensitively to group keys. A site that is not one of
	        // these codes must already equal a key exactly, because get() is called without a null
	        // check.
	        for(AnalysisPair item : mPairList) {
	        	IVCPairTrissels currentPair = (IVCPairTrissels) item;
	        	String site = currentPair.getSite();
	        	if(site.equalsIgnoreCase("admix"))
	        		site = "Admixture";
	        	else if(site.equalsIgnoreCase("soln"))
	        		site = "Solution";
	        	else if(site.equalsIgnoreCase("syr"))
	        		site = "Syringe";
	        	else if(site.equalsIgnoreCase("ysite"))
	        		site = "Y-Site";
	        	listChildData.get(site).add(item);
	        }
	        
	        // remove any keys with no data
	        List<String> keysToRemove = new ArrayList<String>();
	        // Keys are collected first and removed afterwards, because removing entries while
	        // iterating keySet would throw ConcurrentModificationException.
	        for(String key : listChildData.keySet()) {
		        	if(listChildData.get(key).size() <= 0) {
		        		keysToRemove.add(key);
		        	}
	        }
	        for(String key : keysToRemove) {
	        	listChildData.remove(key);
	        }
	        
	        // setup the parent list by taking the keys
	        for(String key : listChildData.keySet()) {
	        	// parentData mirrors the remaining keys in the same order as keySet, so group
	        	// positions agree with getGroup. Example: sites "admix" and "syr" give Admixture
	        	// at 0 and Syringe at 1.
	        	parentData = new ArrayList<String>(listChildData.keySet());
	        }
	        
	        // sort each list of paired data
	        for(ArrayList<AnalysisPair> pairList : listChildData.values()) {
	        	// Sorting uses AnalysisPair's natural ordering within each site group; the group
	        	// order is unchanged.
	        	Collections.sort(pairList);
	        }
	        
	    }

		@Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	    	
	        // The group's position in the map's key order gives its title, the same order that
	        // parentData holds.
	        String group = (String) listChildData.keySet().toArray()[groupPosition];
	
	        if (convertView==null) {
	            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.analysis_header_trissels, nullParent);
	        }
	
	        TextView textView = (TextView)convertView.findViewById(R.id.listTitle);
	        textView.setText(group);
	        return convertView;
	    }
	
	    @Override
	    public ArrayList<AnalysisPair> getGroup(int groupPosition) {
					String group = (String) listChildData.keySet().toArray()[groupPosition];
					return listChildData.get(group);
	    }
	    
	    @Override
	    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
	        AnalysisPair item = getChild(groupPosition, childPosition);
	        if (convertView==null) {
	            // Uses the fragment's activity rather than the adapter's stored context, so the
	            // fragment must be attached when rows are drawn.
	            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = inflater.inflate(R.layout.analysis_pair_row, nullParent);
	        }
	
	        // Grab the widgets.
	        ImageView ivAnalysisIcon = (ImageView)
	                convertView.findViewById(R.id.ivAnalysisIcon);
	        TextView tvPowerInfusionBase = (TextView)
	                convertView.findViewById(R.id.tvAnalysisFirst);
	        TextView tvPowerInfusionInteracting = (TextView)
	                convertView.findViewById(R.id.tvAnalysisSecond);

	        // Now populate with view
	        if (item != null) {
	            // Set text for base and interacting.
	            tvPowerInfusionBase.setText(item.getBaseItem().getName());
	            tvPowerInfusionInteracting.setText(item.getInteractingItem().getName());

	            // set image resource based on the pair level.
	            switch (item.getLevel()) {
	                // Levels 5, 3 and 1 each select one of the static icons decoded in onCreate.
	                case 5: // compatible
	                    ivAnalysisIcon.setImageBitmap(sIVCCompatible);
	                    break;
	                case 3: // conflict
	                    ivAnalysisIcon.setImageBitmap(sIVCConflict);
	                    break;
	                case 1: // incompatible
	                    ivAnalysisIcon.setImageBitmap(sIVCIncompatible);
	                    break;
	            }
	        }
	
	        return convertView;
	    }
	
	
	    @Override
	    public int getGroupCount() {
	        return parentData.size();
	    }
	
	    @Override
	    public int getChildrenCount(int groupPosition) {
			// Looks up the child list through parentData while getGroup uses keySet order; the two
			// agree because parentData was copied from that key set.
			return listChildData.get(parentData.get(groupPosition)).size();
	    }
	
	    @Override
	    public AnalysisPair getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).get(childPosition);
	    }
	
	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        // Ids are plain positions, which is why hasStableIds returns false.
	        return childPosition;
	    }
	
	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }
	
	    @Override
	    public boolean hasStableIds() {
	        return false;
	    }
	
	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }
	}

}
