/*
 * Lets the user look up insurance drug plans by state and plan type, tick the ones to keep, and in
 * edit mode drop or drag-reorder the kept plans. When the activity is created, a background task
 * loads the states and plan types into two spinners, and the search button starts a second task
 * whose results fill `plans`. One adapter serves both modes: `editMode` picks whether rows come
 * from `selectedPlans` or `plans`, so a mode switch must call notifyDataSetChanged. Ticking,
 * deleting and dragging each write `selectedPlans` back through setSelectedPlans. Tapping a row
 * opens DrugPlanDetailsFragment on the back stack.
 */
package com.torretro.android.core.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.TouchInterceptor;
import com.torretro.android.core.activity.BaseActionBarActivity;
import com.torretro.android.core.dao.DrugPlansDatabase;
import com.torretro.android.core.exceptions.DeviceNotRegisteredException;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.drugplans.InsurancePlan;
import com.torretro.android.core.model.drugplans.PlanType;
import com.torretro.android.core.model.drugplans.State;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A Fragment for selecting and editing a list of drug plans
 */
public class DrugPlanChooserFragment extends MenuListFragment {
	
	private DrugPlansDatabase drugPlansDatabase;
	private List<State> states = null;
	private Spinner stateSpinner;
	/**
	 * Position last picked in the state spinner, kept so a retained instance can restore it; -1
	 * means none picked yet, and the first item is used.
	 */
	private int mSelectedStatePos = -1;
	private List<PlanType> planTypes = null;
	private Spinner planTypeSpinner;
	private int mSelectedPlanTypePos = -1;
	private List<InsurancePlan> plans = null;
	/**
	 * Plans the user keeps, in display order; loaded from the database once and saved back after
	 * each change.
	 */
	private List<InsurancePlan> selectedPlans = null;
	/**
	 * Plans ticked for deletion in edit mode; emptied on entering edit mode and after each delete.
	 */
	private List<InsurancePlan> plansToRemove = null;
	private Button searchButton;
	private Button editButton;
	private Button deleteButton;
	private TextView messageView;
	private ListView listView;
	/**
	 * Passed as the inflater root so inflated views are returned without being attached to a
	 * parent.
	 */
	private ViewGroup nullViewGroup = null;
	private DrugPlanChooserListAdapter mListAdapter;
	private boolean editMode;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Fields survive activity recreation, so the null checks in onActivityCreated skip
		// reloading lists that already exist.
		this.setRetainInstance(true);
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.drug_plan_chooser, nullViewGroup);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // A retained instance keeps its editMode value, which is applied again below.
        
        // Get the accessor for retrieving drug plan data
        drugPlansDatabase = ((LexiApplication) getActivity().getApplication()).getDrugPlansDatabase();
        
        // Views are looked up in the activity's hierarchy, which holds this fragment's layout only
        // once the activity is created.
        stateSpinner = (Spinner) getActivity().findViewById(R.id.spnState);
        planTypeSpinner = (Spinner) getActivity().findViewById(R.id.spnPlanType);
        messageView = (TextView) getActivity().findViewById(R.id.tvMessage);
        
        editButton = (Button) getActivity().findViewById(R.id.btnEdit);
        searchButton = (Button) getActivity().findViewById(R.id.btnSearch);
        deleteButton = (Button) getActivity().findViewById(R.id.btnDelete);
        
        searchButton.setOnClickListener(searchButtonClickListener);
        editButton.setOnClickListener(editButtonClickListener);
        deleteButton.setOnClickListener(deleteButtonClickListener);
        
        // Null checks keep lists held by a retained instance; only the first creation reads stored
        // selections from the database.
        if (plans == null) plans = new ArrayList<InsurancePlan>();
        if (selectedPlans == null) selectedPlans = new ArrayList<InsurancePlan>(drugPlansDatabase.getSelectedDrugPlans());
        if (plansToRemove == null) plansToRemove = new ArrayList<InsurancePlan>();
        // A new adapter is bound to the current activity; it stores no items itself, since
        // getCount and getView read the fragment's lists.
        mListAdapter = new DrugPlanChooserListAdapter(getActivity(), R.layout.drug_plan_chooser_row);
        setListAdapter(mListAdapter);
        listView = getListView();
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setCacheColorHint(Color.WHITE);
        ((TouchInterceptor) listView).setDropListener(mDropListener);
       	
        // Runs on first creation, and also after recreation if the earlier load never delivered
        // both lists; search and spinners stay disabled until the load completes.
        if (states == null || planTypes == null) {
        	searchButton.setEnabled(false);
            stateSpinner.setEnabled(false);
            planTypeSpinner.setEnabled(false);
            
        	GetStatesAndPlansTask task = new GetStatesAndPlansTask(this, drugPlansDatabase);
        	task.execute();
        	
        	// If user already has stored selected plans, then by default we'll
        	// show them in Edit mode
        	if (editMode || selectedPlans.size() > 0) setEditMode(true);
        } else {
        	// A retained instance rebuilds the spinners from its cached lists with no database
        	// call, then reapplies its mode.
        	onCompletedGetStatesAndPlansTask(states, planTypes);
        	setEditMode(editMode);
        }
        getActivity().setTitle(getResources().getString(R.string.drug_plans_chooser_title));
    }
    
    /**
     * Switches between Add mode and Edit mode
     */
    private void setEditMode(boolean isEditMode) {
    	this.editMode = isEditMode;
    	
    	if (isEditMode) {
    		// Clearing here means the delete button always starts disabled in edit mode, because
    		// its enabled state below tracks this list's size.
    		plansToRemove.clear();
    		
    		getActivity().findViewById(R.id.LinearLayout02).setVisibility(View.GONE);
            getActivity().findViewById(R.id.LinearLayout03).setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            
            editButton.setText(getResources().getString(R.string.add_more_plans_button_text));
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setEnabled(plansToRemove.size() > 0);
            
            messageView.setText(getResources().getString(R.string.drug_plans_no_plan_to_edit_text));
            // The "no plans to edit" message shows only when there are no kept plans.
            if (selectedPlans.size() > 0) {
                messageView.setVisibility(View.GONE);
            } else {
            	messageView.setVisibility(View.VISIBLE);
            }
    	} else {
    		getActivity().findViewById(R.id.LinearLayout02).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.LinearLayout03).setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            
            editButton.setText(getResources().getString(R.string.edit_selected_plans_button_text));
            deleteButton.setVisibility(View.GONE);
            
            messageView.setText(getResources().getString(R.string.drug_plans_chooser_instructions));
            if (plans.size() > 0) {
                messageView.setVisibility(View.GONE);
            } else {
            	messageView.setVisibility(View.VISIBLE);
            }
    	}
    	// The adapter's row source depends on editMode, so the list must be redrawn after every
    	// switch.
    	mListAdapter.notifyDataSetChanged();
    }
    
    @Override
	public void onListItemClick(ListView list, View view, int position, long id) {
    	// The position indexes the same list that getCount uses for the current mode.
    	InsurancePlan plan = (editMode) ? selectedPlans.get(position) : plans.get(position);
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		DrugPlanDetailsFragment detailsFragment = DrugPlanDetailsFragment.newInstance(plan);

		// Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack so the user can navigate back
        ft.replace(R.id.FragmentContent, detailsFragment);
        ft.addToBackStack(null);

        // Commit the transaction
        ft.commit();
	}
    
    /**
     * Returns the selected drug plan state
     */
    private State getSelectedState() {
    	// Returns null when the spinner has no selection, for example before its adapter is set.
    	return (State) stateSpinner.getSelectedItem();
    }
    
    /**
     * Returns the selected drug plan type
     */
    private PlanType getSelectedPlanType() {
    	return (PlanType) planTypeSpinner.getSelectedItem();
    }
    
    /**
     * Asynchronous task for retrieving the supporting drug plan states and types
     */
	private static class GetStatesAndPlansTask extends AsyncTask<Void, Void, Void>  {
		
		/**
		 * A weak reference lets the fragment be collected while the query runs; every callback
		 * checks for null.
		 */
		private WeakReference<DrugPlanChooserFragment> drugPlanChooserFragmentRef;
		private DrugPlansDatabase mDrugPlansDatabase;
		private List<State> states;
		private List<PlanType> planTypes;
		
		GetStatesAndPlansTask(DrugPlanChooserFragment fragment, DrugPlansDatabase drugPlansDatabase) {
			this.drugPlanChooserFragmentRef = new WeakReference<DrugPlanChooserFragment>(fragment);
			this.mDrugPlansDatabase = drugPlansDatabase;
		}
		
		@Override
		protected Void doInBackground(Void... unused) {
			try {
                // If the database throws, one or both lists stay null, which sends onPostExecute
                // to the error branch.
                states = mDrugPlansDatabase.getDrugPlanStates();
                planTypes = mDrugPlansDatabase.getDrugPlanTypes();
            } catch (DeviceNotRegisteredException e) {
                final DrugPlanChooserFragment fragment = drugPlanChooserFragmentRef.get();
                if (fragment != null) {
                    // doInBackground runs off the main thread, so the activity's handler is posted
                    // to the UI thread.
                    fragment.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            final BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) fragment.getActivity();
                            baseActionBarActivity.handleDeviceNotRegistered();
                        }
                    });
                }
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void unused) {
			DrugPlanChooserFragment fragment = drugPlanChooserFragmentRef.get();
			if (fragment == null) return;
			
			// Both lists must have loaded; a partial result is treated as a failure.
			if (states != null && planTypes != null) {
				fragment.onCompletedGetStatesAndPlansTask(states, planTypes);
			} else {
				fragment.onErrorGetStatesAndPlansTask();
			}
		}
	}
	
	/**
	 * Asynchronous task for retrieving the list of plans corresponding to the state
	 * and plan types that the user selected
	 */
	private static class GetDrugPlansTask extends AsyncTask<Void, Void, List<InsurancePlan>>  {
		
		private WeakReference<DrugPlanChooserFragment> drugPlanChooserFragmentRef;
		private DrugPlansDatabase drugPlansDatabase;
		private State searchState;
		private PlanType searchType;
		
		GetDrugPlansTask(DrugPlansDatabase drugPlansDatabase, DrugPlanChooserFragment fragment) {
			this.drugPlansDatabase = drugPlansDatabase;
			this.drugPlanChooserFragmentRef = new WeakReference<DrugPlanChooserFragment>(fragment);
		}
		
		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the spinner choices are read here, before the
			// background query.
			DrugPlanChooserFragment fragment = drugPlanChooserFragmentRef.get();
			if (fragment != null) {
				fragment.onPreGetDrugPlans();
				searchState = fragment.getSelectedState();
				searchType = fragment.getSelectedPlanType();
			}
		}
		
		@Override
		protected List<InsurancePlan> doInBackground(Void... unused) {
			try {
                // An empty list, rather than null, is returned when no state or type was captured,
                // such as when the fragment was already gone.
                if (searchType == null || searchState == null) return new ArrayList<InsurancePlan>();
                // Queries by the state's abbreviation and the plan type's id.
                return drugPlansDatabase.getDrugPlanFormularies(searchState.getAbbreviation(), searchType.getId());
            } catch (DeviceNotRegisteredException e) {
                final DrugPlanChooserFragment fragment = drugPlanChooserFragmentRef.get();
                if (fragment != null) {
                    fragment.getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            final BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) fragment.getActivity();
                            baseActionBarActivity.handleDeviceNotRegistered();
                        }
                    });
                }
            }
            // After a registration failure, an empty list makes the screen show its "no plans
            // found" message.
            return new ArrayList<InsurancePlan>();
		}
		
		@Override
		protected void onPostExecute(List<InsurancePlan> plans) {
			DrugPlanChooserFragment fragment = drugPlanChooserFragmentRef.get();
			if (fragment != null) {
				fragment.onCompletedGetDrugPlans(plans);
			}
		}
	}
	
	/**
	 * Updates the views when the background task retrieving the drug plan states and types has finished
	 */
	private void onCompletedGetStatesAndPlansTask(List<State> states, List<PlanType> planTypes) {
		// Cached so a retained instance can refill the spinners without querying again.
		this.states = states;
		this.planTypes = planTypes;
		
		ArrayAdapter<State> stateAdapter = new ArrayAdapter<State>(getActivity(), android.R.layout.simple_spinner_item, this.states);
		stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		stateSpinner.setAdapter(stateAdapter);
		// Records each pick so it can be restored after recreation; for example, choosing the
		// fifth state stores 4, and the rebuilt spinner is set back to position 4.
		stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View spinner,
                    int selectedItemPosition, long id) {
                    mSelectedStatePos = selectedItemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }});
		// Passing false selects without animating; a stored -1 falls back to the first item.
		stateSpinner.setSelection(mSelectedStatePos == -1? 0: mSelectedStatePos, false);
        
		ArrayAdapter<PlanType> planTypeAdapter = new ArrayAdapter<PlanType>(getActivity(), android.R.layout.simple_spinner_item, this.planTypes);
		planTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View spinner,
                    int selectedItemPosition, long id) {
                    mSelectedPlanTypePos = selectedItemPosition;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }});
		planTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		planTypeSpinner.setAdapter(planTypeAdapter);
		planTypeSpinner.setSelection(mSelectedPlanTypePos == -1? 0: mSelectedPlanTypePos, false);
        
		messageView.setText(getResources().getString(R.string.drug_plans_chooser_instructions));
		
		// Controls disabled during loading are enabled only once both lists have arrived.
		searchButton.setEnabled(true);
        stateSpinner.setEnabled(true);
        planTypeSpinner.setEnabled(true);
	}
	
	/**
	 * Displays error message if the background task retrieving the drug plan states and types fails
	 */
	private void onErrorGetStatesAndPlansTask() {
    	// Search and spinners stay disabled after this, so the user cannot search without states
    	// and types.
    	messageView.setText(getResources().getString(R.string.drug_plans_chooser_error_loading_text));
	}
	
	/**
	 * Updates the views when the background task begins to retrieve the drug plans
	 */
	private void onPreGetDrugPlans() {
    	messageView.setText(getResources().getString(R.string.drug_plans_search_plans));
        messageView.setVisibility(View.VISIBLE);
        // Old results are cleared while the new search runs.
        plans.clear();
        mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Updates the views when the background task retrieving the drug plans has finished
	 */
	private void onCompletedGetDrugPlans(List<InsurancePlan> plans) {
		// Results are copied into the existing list because the adapter reads `this.plans`; a null
		// result leaves the list unchanged.
		if (plans != null) { this.plans.clear(); this.plans.addAll(plans); }
		mListAdapter.notifyDataSetChanged();
        
        // The message stays visible from onPreGetDrugPlans; only its text changes when nothing was
        // found.
        if (this.plans.size() == 0) {
        	messageView.setText(getResources().getString(R.string.drug_plans_no_plans_found));
        } else {
    		messageView.setVisibility(View.GONE);
    	}
	}
    
	/**
	 * Called when the user clicks Search button to look up the drug plans
	 */
	private View.OnClickListener searchButtonClickListener = new View.OnClickListener() {
    	@Override
		public void onClick(View v) {
    		// A new task is started per click; it captures the spinner choices when it begins.
    		GetDrugPlansTask task = new GetDrugPlansTask(drugPlansDatabase, DrugPlanChooserFragment.this);
        	task.execute();
		}
   	};
   	
   	/**
	 * Called when the user clicks Edit button to toggle between add and edit modes
	 */
	private View.OnClickListener editButtonClickListener = new View.OnClickListener() {
    	@Override
		public void onClick(View v) {
    		DrugPlanChooserFragment.this.setEditMode(!editMode);
		}
   	};
   	
   	/**
	 * Called when the user clicks Delete button to delete the selected plans
	 */
	private View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {
    	@Override
		public void onClick(View v) {
    		// Matching relies on InsurancePlan equality, as do the contains checks in the adapter.
    		selectedPlans.removeAll(plansToRemove);
    		// Saves the shortened list, and plansToRemove is emptied afterwards so the old ticks
    		// are not applied again.
    		setSelectedPlans();
    		plansToRemove.clear();
    		if (selectedPlans.size() > 0) {
                messageView.setVisibility(View.GONE);
            } else {
            	messageView.setVisibility(View.VISIBLE);
            }
    		mListAdapter.notifyDataSetChanged();
		}
   	};
   	
	/**
     * Saves the {@link List} of selected drug plans.
     */
    private void setSelectedPlans() {
    	// Saves both membership and order, so a drag-reorder is also kept.
    	drugPlansDatabase.setSelectedDrugPlans(selectedPlans);
    }
    
    private TouchInterceptor.DropListener mDropListener =
        new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
            	// A drop at or past the end of the list is ignored.
            	if (to >= selectedPlans.size()) return;
            	// Remove then insert at `to`: with [A, B, C], dropping from 0 to 2 gives [B, C]
            	// and then [B, C, A].
            	InsurancePlan item = selectedPlans.get(from);
            	selectedPlans.remove(from);
            	selectedPlans.add(to, item);
            	mListAdapter.notifyDataSetChanged();
                setSelectedPlans();
                listView.invalidate();
            }
        };
    
    /**
	 * The custom {@link ArrayAdapter} for displaying the {@link List} of drug plans to the user
	 */
    private class DrugPlanChooserListAdapter extends ArrayAdapter<InsurancePlan> {
    	
    	DrugPlanChooserListAdapter(Context context, int viewId) {
			super(context, viewId);
		}
    	
    	@Override
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View row;
    		// A recycled row is reused; its checkbox listener is replaced below, so stale
    		// listeners never act on another plan.
    		if (convertView == null) {
    			LayoutInflater l = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    			row = l.inflate(R.layout.drug_plan_chooser_row, nullViewGroup);
    		} else {
    			row = convertView;
    		}

    		TextView text = (TextView) row.findViewById(R.id.tvItemText);
    		CheckBox checkBox = (CheckBox) row.findViewById(R.id.cbCheckBox);
    		ImageView dragHandle = (ImageView) row.findViewById(R.id.ivDragHandle);
    		
    		// Edit mode
    		if (editMode) {
    			// In edit mode, rows show the kept plans with a drag handle, and ticks mark them
    			// for removal.
    			final InsurancePlan plan = selectedPlans.get(position);
        		text.setText(plan.getName());
        		dragHandle.setVisibility(View.VISIBLE);
        		// The listener is set before setChecked, so any state change there runs this row's
        		// listener, which finds the lists already matching.
        		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The contains check stops one plan from being queued twice.
							if (!plansToRemove.contains(plan)) plansToRemove.add(plan);
						} else {
							plansToRemove.remove(plan);
						}
						// Delete is enabled only while at least one plan is ticked.
						deleteButton.setEnabled(plansToRemove.size() > 0);
					}
    			});
        		checkBox.setChecked(plansToRemove.contains(plan));
    		} else { // Add mode
	    		// In add mode, rows show search results, and ticks add them to the kept plans.
	    		final InsurancePlan plan = plans.get(position);
	    		text.setText(plan.getName());
	    		dragHandle.setVisibility(View.GONE);
	    		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							// The contains check keeps a plan from being added twice when it shows
							// up in more than one search.
							if (!selectedPlans.contains(plan)) selectedPlans.add(plan);
						} else {
							selectedPlans.remove(plan);
						}
						// Each tick or untick is saved at once.
						setSelectedPlans();
					}
	    		});
	    		checkBox.setChecked(selectedPlans.contains(plan));
    		}
    		
    		return row;
    	}
    	
    	@Override
    	public int getCount() {
    		// Must match the list that getView and onListItemClick index for the same mode.
    		return (editMode) ? selectedPlans.size() : plans.size();
    	}
    }
}
