/*
 * Builds a form that creates or edits a saved comparison from a name, a chosen database, a
 * primary-comparison toggle and an ordered, reorderable list of fields. The host activity must
 * implement the three nested listener interfaces. The fragment calls back through them to pick a
 * database, to pick fields and to report completion, and the activity feeds its choices back
 * through updateDatabase and updateFieldList. All of these paths, plus FieldAdapter, the trash
 * icons and the drag listener, read and mutate the one shared mFieldItems list. On submit the form
 * is validated, each field is stored with its list index as its order, and the definition is
 * written to the notes database.
 */
package com.torretro.android.core.fragment.interact;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.android.core.R;
import com.torretro.android.core.TouchInterceptor;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.dao.NotesDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.fragment.AlertDialogFragment;
import com.torretro.android.core.fragment.MenuListFragment;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.DrugToDrugSearchDefinition;
import com.torretro.android.core.model.DrugToDrugSearchField;
import com.torretro.android.core.model.LexiApplication;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AddComparisonFragment extends MenuListFragment {
	
	private AddDrugToDrugCompareCompletedListener mAddDrugToDrugCompareCompletedListener;
	
	private AddFieldToDrugComparison mAddFieldToDrugComparison;
	
	/**
	 * An empty Bundle is still attached because onCreate calls getArguments().containsKey, which
	 * would fail on null arguments.
	 */
	public static AddComparisonFragment newInstance() {
		AddComparisonFragment fragment = new AddComparisonFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * The key is only written for a non-null definition, so passing null gives the same add-mode
	 * fragment as the no-argument factory; the key string must match the one read in onCreate.
	 */
	public static AddComparisonFragment newInstance(DrugToDrugSearchDefinition drugToDrugSearchDefinition) {
		AddComparisonFragment fragment = new AddComparisonFragment();
		Bundle args = new Bundle();
		if (drugToDrugSearchDefinition != null) {
			args.putParcelable("drugToDrugSearchDefinition", drugToDrugSearchDefinition);
		}
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Each cast is checked separately and rethrown with the name of the missing interface, so
		// attaching to an activity that lacks any of the three fails at once rather than on a
		// later click.
		try {
			mAddDrugToDrugCompareCompletedListener = (AddDrugToDrugCompareCompletedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AddComparisonFrgament.AddDrugToDrugCompareCompletedListener.");
		}
		try {
			mAddFieldToDrugComparison = (AddFieldToDrugComparison) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AddFieldToDrugComparison interface");
		}
		try {
			mGoToDatabaseSelectionListener = (GoToDatabaseSelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement GoToDatabaseSelectionListener.");
		}
	}
	
	@Override
	public void onDetach () {
		super.onDetach();
		// Clearing the callbacks keeps the retained instance from holding the detached activity;
		// they are set again on the next onAttach.
		mAddDrugToDrugCompareCompletedListener = null;
		mAddFieldToDrugComparison = null;
		mGoToDatabaseSelectionListener = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mFieldItems = new ArrayList<DocumentField>();
		// -1 means no primary id was loaded; it stays -1 in add mode and is only replaced when
		// editing.
		mPrimaryComparisonId=-1;
		
		Bundle args = getArguments();
		if (args.containsKey("drugToDrugSearchDefinition")) {
			LexiApplication app = (LexiApplication) getActivity().getApplication();
			mDrugToDrugSearchDefinitionToEdit = (DrugToDrugSearchDefinition) args.getParcelable("drugToDrugSearchDefinition");
			// The database is looked up by the id stored in the definition. Field names are only
			// loaded if it exists, but it is selected either way so the button still shows its
			// title; a stored field id missing from the table gets a null title because
			// Hashtable.get returns null.
			LibraryDatabase selectedDB = app.getAccountManager().getDbByProductId(mDrugToDrugSearchDefinitionToEdit.getDatabaseId());
			if(selectedDB.exists()) {
				// load the stored fields with their names from the db
				Hashtable<Integer, String> fieldIdNameHashtable = selectedDB.getFieldIdNamePairs();
				for (DrugToDrugSearchField entry:mDrugToDrugSearchDefinitionToEdit.getFieldArray()) {
					mFieldItems.add(new DocumentField(entry.getFieldTypeId(), fieldIdNameHashtable.get(entry.getFieldTypeId())));
				}
			}
			mSelectedDatabase = selectedDB;
			// The current primary id is read so onCreateView can pre-check the toggle and submit
			// can skip rewriting an unchanged primary.
			mPrimaryComparisonId=app.getAccountManager().getNotesDb().getPrimaryDrugCompareId();
		}
		
		// retain this fragment
		setRetainInstance(true);
		setHasOptionsMenu(true);
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		// The cast holds because mFieldItems is always assigned an ArrayList, in onCreate or from
		// the restored Bundle.
		outState.putParcelableArrayList("fieldItems", (ArrayList<DocumentField>) mFieldItems);
		if (mDrugToDrugSearchDefinitionToEdit != null) {
			outState.putParcelable("dtdToEdit", mDrugToDrugSearchDefinitionToEdit);
		}

	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TouchInterceptor) getListView()).setDropListener(new JumpListDropListener());
		getActivity().setTitle(getActivity().getResources().getString(R.string.dtd_add_comparison_title));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	 	super.onCreateView(inflater, container, savedInstanceState);
		View rv = inflater.inflate(R.layout.add_comparison, null);
		setHasOptionsMenu(true);
		btnPrimaryComparison = (CompoundButton) rv.findViewById(R.id.toggle);
		btnDatabaseSelect = (Button) rv.findViewById(R.id.btnDatabaseSelection);
		btnDatabaseSelect.setOnClickListener(getDatabase);
		// In edit mode, or after updateDatabase on a retained instance, the button shows the
		// chosen database title instead of its default text.
		if(mSelectedDatabase!=null){
			btnDatabaseSelect.setText(mSelectedDatabase.getTitle());
		}
		tvNoItemsInList = (TextView) rv.findViewById(R.id.tvNoItemsInList);		
		btnAddComparison = (Button) rv.findViewById(R.id.btnAddComparison);
 
		btnAddComparison.setOnClickListener(addComparisonListener);
		
		Button cancel = (Button) rv.findViewById(R.id.btnCancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel leaves without saving anything.
				getFragmentManager().popBackStackImmediate();
			}
		});
		
		btnAddField = (Button) rv.findViewById(R.id.btnAddField);
		// Passes the current field ids and the database product id to the activity so it can offer
		// fields to add; with no database, or one that does not exist, only the alert is shown.
		btnAddField.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				int[] fieldIds = new int[mFieldItems.size()];
				for (int i=0; i<mFieldItems.size(); i++) {
					fieldIds[i] = mFieldItems.get(i).getFieldId();
				}
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(etComparisonName.getWindowToken(), 0);
			    if(mSelectedDatabase==null){
					AlertDialogFragment.newInstance(getResources().getString(R.string.dtd_comparison_alert_title),
							getResources().getString(R.string.ok_button_text), 
							 getResources().getString(R.string.dtd_comparison_alert_no_database))
					 .show(getFragmentManager(), "Add Comparison Fragment Invalid Data Alert");
			    }else if (mSelectedDatabase.exists()) {
					 int[] fieldIdsToPass = new int[mFieldItems.size()];
					 for (int i=0; i<mFieldItems.size(); i++) {
						 fieldIdsToPass[i] =  mFieldItems.get(i).getFieldId();
					 }
					 InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					 inputManager.hideSoftInputFromWindow(etComparisonName.getWindowToken(), 0);
					 mAddFieldToDrugComparison.addFieldToDrugComparison(fieldIdsToPass, mSelectedDatabase.getProductId());
				}else{
					 AlertDialogFragment.newInstance(getResources().getString(R.string.dtd_comparison_alert_title),
							 getResources().getString(R.string.ok_button_text), 
							 getResources().getString(R.string.dtd_comparison_alert_no_database))
					 .show(getFragmentManager(), "Add Comparison Fragment Invalid Data Alert");
				}
			}
		});
		
		etComparisonName = (EditText) rv.findViewById(R.id.etComparisonName);
		etComparisonName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			// Gaining focus hides the soft keyboard using the window token of whichever view the
			// activity currently has focused.
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Activity activity = getActivity();
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				    imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				}
				
			}
		});
		
		// The restored list replaces the one from onCreate, and this must happen before the
		// adapter is built below so the adapter wraps the same list object the rest of the class
		// mutates.
		if (savedInstanceState != null) {
			mFieldItems = savedInstanceState.getParcelableArrayList("fieldItems");
		}
		
		if (mDrugToDrugSearchDefinitionToEdit != null) {
			etComparisonName.setText(mDrugToDrugSearchDefinitionToEdit.getTitle());
			// The toggle is only pre-checked when this definition is the stored primary
			// comparison.
			if(mPrimaryComparisonId==mDrugToDrugSearchDefinitionToEdit.getSearchId()){
				btnPrimaryComparison.setChecked(true);
			}
		}
		
		// The adapter wraps mFieldItems itself, so additions, removals and moves elsewhere appear
		// after notifyDataSetChanged.
		mFieldItemAdapter = new FieldAdapter(getActivity(), mFieldItems, R.layout.list_item_delete_with_drag);
		setListAdapter(mFieldItemAdapter);
		
		if (mFieldItems.size() > 0) {
			tvNoItemsInList.setVisibility(View.GONE);
		} else {
			tvNoItemsInList.setVisibility(View.VISIBLE);
		}
	   
	    return rv;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Collects every missing-input warning under one header, then adds the name-uniqueness result
	 * from the notes database, and shows all messages in a single alert. Example: an empty name
	 * with no database gives the header followed by two indented warning lines, and the method
	 * returns false.
	 */
	private boolean addComparisonFormValidation(String nameField) {
		boolean invalidData = false;
		String invalidFieldsStrings = getResources().getString(R.string.incomplete_login_message) + "\n";
		String err = "";
		Resources res = getActivity().getResources();
		
		// Null and empty names are rejected; a name of only spaces passes this check.
		if ((nameField == null) || nameField.equals("")) {
			invalidFieldsStrings += "\n\t\t" +  res.getString(R.string.dtd_add_comparison_name_field_warning); 
			invalidData = true;
		}
		
		if (mSelectedDatabase == null) {
			invalidFieldsStrings += "\n\t\t" + res.getString(R.string.dtd_add_comparison_database_field_warning);
			invalidData = true;
		}
		
		if (mFieldItems.size() == 0) {
			invalidFieldsStrings += "\n\t\t" + res.getString(R.string.dtd_add_comparison_field_field_warning);
			invalidData = true;
		}
		
		if (invalidData) {
			err += invalidFieldsStrings;
			invalidData = true;
		}
		
		//Make sure that the comparison name is unique
		if (((mDrugToDrugSearchDefinitionToEdit == null) || !mDrugToDrugSearchDefinitionToEdit.getTitle().equals(nameField))
				&& ((LexiApplication) getActivity().getApplication()).getAccountManager().getNotesDb().isDrugComparisonNameUnique(nameField)) {
			err += "\n" + getResources().getString(R.string.dtd_comparison_name_not_unique);
			invalidData = true;
		}
		if (invalidData) {
			
			AlertDialogFragment.newInstance(res.getString(R.string.error),
					 res.getString(R.string.ok_button_text), 
					 err)
					 .show(getFragmentManager(), "Add Comparison Fragment Invalid Data Alert");
			return false;
		} else {
			return true;
		}
	}
	
	private void createDrugToDrugComparison(int drugCompareId, String nameField, int databaseID, LexiApplication app, NotesDatabase notes) {
		
		ArrayList<DrugToDrugSearchField> dtdFields = getDrugSearchFieldsFromForm(drugCompareId);

		
		DrugToDrugSearchDefinition dtdFromForm = new DrugToDrugSearchDefinition(nameField, drugCompareId, databaseID, dtdFields);
		notes.storeDrugToDrugSearch(dtdFromForm);
	}
	
	/**
	 * Each field's order is its list index. For list [A,B,C] the orders are 0,1,2; after dragging
	 * C to the top they become C=0, A=1, B=2.
	 */
	private ArrayList<DrugToDrugSearchField> getDrugSearchFieldsFromForm(int drugCompareId) {
		ArrayList<DrugToDrugSearchField> dtdFields = new ArrayList<DrugToDrugSearchField>();

		for (int i=0; i<mFieldItems.size(); i++) {
			int fieldId = mFieldItems.get(i).getFieldId();
			dtdFields.add(new DrugToDrugSearchField(drugCompareId, fieldId, i));
		}
		
		return dtdFields;
	}
	
	/**
	 * Renders each field as its title plus a trash icon, reading titles from mFieldItems directly
	 * rather than from the adapter's copy of the reference.
	 */
	private class FieldAdapter extends ArrayAdapter<DocumentField> {
		private int mRowLayout;

		public FieldAdapter(
			Context context,
			List<DocumentField> listItems,
			int rowLayout) {
				super(context,  rowLayout, listItems);
				mRowLayout = rowLayout;		
		}
 
		public FieldAdapter(Context context, List<DocumentField> listItems) {
			super(context,  R.layout.list_item_delete_with_drag, listItems);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rv = convertView;
			if (rv == null) {
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Recycled rows are reused, but the text and click listener are reset every time
				// so the captured position matches the row shown.
				rv = vi.inflate(mRowLayout, null);
			}
			TextView font = (TextView) rv.findViewById(R.id.tvItemText);
			font.setText(mFieldItems.get(position).getFieldTitle());
			ImageView ivTrashIcon = (ImageView) rv.findViewById(R.id.ivTrashIcon);
			ivTrashIcon.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Removal uses the position captured when the row was bound; the empty-list
					// label reappears once the last field is removed.
					mFieldItems.remove(position);
					mFieldItemAdapter.notifyDataSetChanged();
					if (mFieldItems.size() == 0) {
						tvNoItemsInList.setVisibility(View.VISIBLE);
					}
				}
			});
			return rv;
		}
	}
	
	View.OnClickListener getDatabase = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The activity is expected to answer by calling updateDatabase with the chosen
			// database.
			mGoToDatabaseSelectionListener.goToDatabaseSelection();
		}
	};
	
	View.OnClickListener addComparisonListener = new View.OnClickListener() {
		public void onClick(View v) {
			String newName = etComparisonName.getText().toString();
			// Validation runs before an id is allocated, so an invalid form never draws a new id
			// from the notes database.
			if (!addComparisonFormValidation(newName)) {
				return; // data is invalid.
			}
			LexiApplication app = (LexiApplication) getActivity().getApplication();
			NotesDatabase notes = app.getAccountManager().getNotesDb();
			//if we're editing reuse existing drugCompareId, else add new one
			int newDrugCompareId;
			// Editing keeps the existing id so the stored definition is written under it again; a
			// new comparison takes a fresh id.
			if (mDrugToDrugSearchDefinitionToEdit != null) {
				newDrugCompareId = mDrugToDrugSearchDefinitionToEdit.getSearchId();
			} else {
				newDrugCompareId = notes.getDrugToDrugSearchId();
			}
			
			int databaseID = mSelectedDatabase.getProductId();
			createDrugToDrugComparison(newDrugCompareId, newName, databaseID, app, notes);
			
			// The primary id is only written when the toggle is checked and differs from the
			// stored one; unchecking the toggle does not clear an existing primary.
			if(btnPrimaryComparison.isChecked()&&(newDrugCompareId!=mPrimaryComparisonId)){
					notes.setPrimaryDrugCompareId(newDrugCompareId);
			}
			
			// The comparison is already stored by this point, so a missing database only replaces
			// the completion callback with an alert.
			if (mSelectedDatabase.exists()) {
				mAddDrugToDrugCompareCompletedListener.addDrugToDrugCompareCompleted();
			} else {
				AlertDialogFragment.newInstance(getResources().getString(R.string.dtd_comparison_alert_title),
						getResources().getString(R.string.ok_button_text),
						getResources().getString(R.string.dtd_comparison_alert_no_database))
						.show(getFragmentManager(), "Alert Dialog Fragment");
			}

		}
	};
	
	public void updateFieldList(DocumentField documentField) {
		// New fields are appended at the end, after any fields already ordered by dragging.
		mFieldItems.add(documentField);
		mFieldItemAdapter.notifyDataSetChanged();
		if (mFieldItems.size() > 0) {
			tvNoItemsInList.setVisibility(View.GONE);
		} else {
			tvNoItemsInList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Keeps, in their order, only the fields whose ids exist in the new database. Example: fields
	 * 3, 7, 9 with a database holding 3 and 9 leave 3, 9 and show the removal warning. The
	 * argument must be a LibraryDatabase, or the cast throws ClassCastException.
	 */
	public void updateDatabase(UpdatableDatabase selectedDatabase){
		mSelectedDatabase=selectedDatabase;
		// keep only the fields that exist in the new db
		LibraryDatabase selectedDB = (LibraryDatabase) selectedDatabase;
		
		Hashtable<Integer, String> fieldIdNameHashtable = selectedDB.getFieldIdNamePairs();
		ArrayList<DocumentField> checkedFields = new ArrayList<DocumentField>();
		//indicates if at least one field was removed;
		boolean fieldsRemoved = false;
		for (int i=0; i<mFieldItems.size(); i++) {
			DocumentField checkedField = mFieldItems.get(i);
			int checkFieldId = checkedField.getFieldId();
			if (fieldIdNameHashtable.containsKey(checkFieldId)) {
				checkedFields.add(checkedField);
			} else {
				fieldsRemoved = true;
			}
		}
		// update the list in place so the adapter keeps showing it
		mFieldItems.clear();
		mFieldItems.addAll(checkedFields);
		// The adapter is only notified when something was removed, because otherwise the contents
		// are unchanged.
		if (fieldsRemoved) {
				//Alert that fields have been removed.
				mFieldItemAdapter.notifyDataSetChanged();
				AlertDialogFragment.newInstance(getString(R.string.warning), getString(R.string.ok_button_text), getString(R.string.dtd_comparison_fields_removed))
				.show(getFragmentManager(), "Add Comparison Fragment Invalid Data Alert");
		}
	}
	
	public interface AddDrugToDrugCompareCompletedListener {
		void addDrugToDrugCompareCompleted();
	}
	
	public interface AddFieldToDrugComparison {
		void addFieldToDrugComparison(int[] fieldIds, int productId);
	}
	
	public interface GoToDatabaseSelectionListener {
		void goToDatabaseSelection();
	}
	
	private class JumpListDropListener implements TouchInterceptor.DropListener {
	    /**
	     * Moves one field from index from to index to, clamping a negative target to 0. Example:
	     * [A,B,C] with drop(2,0) removes C to give [A,B], then inserts it at 0 to give [C,A,B].
	     */
	    public void drop(int from, int to) {
	    	DocumentField item = mFieldItems.get(from);
	    	if(to<=0){
	    		to=0;
	    	}
	        mFieldItems.remove(from);
	        mFieldItems.add(to, item);
	        mFieldItemAdapter.notifyDataSetChanged();
	        // Forces visible rows to rebind so the moved titles and trash-icon positions update
	        // immediately.
	        getListView().invalidateViews();
	    }
	}
	
	/**
	 * Stays null until a definition is edited or updateDatabase runs; the add-field button and
	 * validation both check for null.
	 */
	private UpdatableDatabase mSelectedDatabase;
	
	private GoToDatabaseSelectionListener mGoToDatabaseSelectionListener;
	
	private Button btnAddField;
	
	private EditText etComparisonName;
	
	private Button btnDatabaseSelect;

	private TextView tvNoItemsInList;
	
	private Button btnAddComparison;
	
	private CompoundButton btnPrimaryComparison;

	private FieldAdapter mFieldItemAdapter;
	
	/**
	 * This single list backs the adapter, saved state, validation, drag reorder and the stored
	 * field order.
	 */
	private List<DocumentField> mFieldItems;
	
	//Stored drug to drug search to edit
	private DrugToDrugSearchDefinition mDrugToDrugSearchDefinitionToEdit;
	
	private int mPrimaryComparisonId;
		
}
