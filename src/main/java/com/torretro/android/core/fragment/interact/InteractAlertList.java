/*
 * Shows the user's saved drug-to-drug comparisons, read from the notes database on the account
 * manager, and routes each row action to the host activity through two callback interfaces that
 * onAttach requires it to implement. The interaction ids arrive in the arguments and are kept for
 * the row tap. That tap loads the search's fields and opens the monograph with them, or shows a
 * dialog when there are no ids or the comparison's database is not downloaded. Rows mark the
 * primary comparison and offer edit, which also needs the database, and delete, which asks first.
 * Delete then removes the search from both the notes database and the list. The instance is
 * retained across configuration changes.
 */
package com.torretro.android.core.fragment.interact;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.fragment.AlertDialogFragment;
import com.torretro.android.core.fragment.MenuListFragment;
import com.torretro.android.core.model.DrugToDrugSearchDefinition;
import com.torretro.android.core.model.LexiApplication;

import java.util.ArrayList;
import java.util.List;

public class InteractAlertList extends MenuListFragment
{

	private GoToAddDrugToDrugComparisonFragment mGoToAddDrugToDrugComparisonFragment;
	private GoToInteractAlertMonographActivity mGoToInteractAlertMonographActivity;
	private AlertListAdapter mListAdapter;
	/**
	 * Loaded in onActivityCreated and shared with AlertListAdapter as its backing list, so
	 * removing from it and calling notifyDataSetChanged updates the rows.
	 */
	private List<DrugToDrugSearchDefinition> dTdSearchList;
	/**
	 * Read once in onCreate; because the instance is retained, it survives configuration changes.
	 * An empty list blocks opening a comparison.
	 */
	private ArrayList<Integer> ids;

	public static InteractAlertList newInstance(ArrayList<Integer> ids)
	{

		InteractAlertList frag = new InteractAlertList();

		Bundle b = new Bundle();
		b.putIntegerArrayList("ids", ids);
		frag.setArguments(b);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// Expects the Bundle set by newInstance, with the list under the "ids" key.
		ids = getArguments().getIntegerArrayList("ids");

		// Retain data on configuration changes:

		setRetainInstance(true);

		setHasOptionsMenu(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		View fragmentView = inflater.inflate(R.layout.interact_alerts_list_view,
				container, false);

		final ImageButton btnInfo = (ImageButton) fragmentView
				.findViewById(R.id.btnInfo);

		final TextView btnAddComparison = (TextView) fragmentView
				.findViewById(R.id.btnAddComparison);
		btnInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				showInfoDialog();
			}
		});
		btnAddComparison.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Passes null where the edit icon passes a saved definition, so the host gets no
				// existing comparison to start from.
				mGoToAddDrugToDrugComparisonFragment
						.onGoToAddDrugToDrugComparisonFragment(null);
			}
		});

		setHasOptionsMenu(true);

		return fragmentView;
	}

	@Override
	public void onAttach(Activity act)
	{

		super.onAttach(act);

		try
		{
			// Each cast is checked separately so the exception names the specific interface the
			// host is missing.
			mGoToInteractAlertMonographActivity = (GoToInteractAlertMonographActivity) act;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(
					act.toString()
							+ " must implement GoToInteractAlertMonographActivity");
		}

		try
		{
			mGoToAddDrugToDrugComparisonFragment = (GoToAddDrugToDrugComparisonFragment) act;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(
					act.toString()
							+ " must implement GoToAddDrugToDrugComparisonFragment");
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);

		// Reloads from the notes database each time the activity is created, replacing the list
		// the adapter used before.
		dTdSearchList = loadAdapterArray();
		mListAdapter = new AlertListAdapter(getActivity(), dTdSearchList);

		setListAdapter(mListAdapter);
		getActivity().setTitle("Comparisons");
	}

	private void showInfoDialog()
	{

		AlertDialogFragment infoDialog = AlertDialogFragment.newInstance(
				getString(R.string.dtd_comparisons),
				getString(R.string.ok_button_text),
				getString(R.string.dtd_comparison_list_info));
		infoDialog.show(getFragmentManager().beginTransaction(), "dialog");
	}

	private class AlertListAdapter extends ArrayAdapter<DrugToDrugSearchDefinition>
	{

		public AlertListAdapter(Context context,
				List<DrugToDrugSearchDefinition> dTdSearchList)
		{

			super(context, R.layout.list_item_button, dTdSearchList);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			// Rows are recycled, so the marker visibility and all three click listeners below are
			// set on every call to match the current position.
			if (convertView == null)
			{
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_button_2, null);
			}
			LexiApplication app;
			app = (LexiApplication) InteractAlertList.this.getActivity().getApplication();
			// Example: if the primary compare id is 7, only the row whose search id is 7 shows the
			// marker label. Every other row hides it with GONE, so a recycled row does not keep
			// it.
			int primarySearchId = app.getAccountManager().getNotesDb().getPrimaryDrugCompareId();
			int currentSearchId = dTdSearchList.get(position).getSearchId();

			if (currentSearchId == primarySearchId)
			{
				TextView tv = (TextView) convertView.findViewById(R.id.databaseLabel);

				tv.setVisibility(View.VISIBLE);
				tv.setText(getActivity().getResources().getString(
						R.string.dtd_primary_comparison_marker));

			}
			else
			{
				TextView tv = (TextView) convertView.findViewById(R.id.databaseLabel);

				tv.setVisibility(View.GONE);
			}

			final TextView name = (TextView) convertView.findViewById(R.id.tvItemText);
			final ImageView edit = (ImageView) convertView.findViewById(R.id.ivEditIcon);
			final ImageView delete = (ImageView) convertView
					.findViewById(R.id.ivTrashIcon);

			final DrugToDrugSearchDefinition dTdSearch = dTdSearchList.get(position);

			name.setText(dTdSearch.getTitle());

			edit.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					DrugToDrugSearchDefinition definition = dTdSearchList.get(position);

					int dbId = definition.getDatabaseId();

					LexiApplication app = (LexiApplication) InteractAlertList.this
							.getActivity().getApplication();

					// Looks up the database by the comparison's database id. A null result, or a
					// database not on disk, shows a warning dialog instead of opening the editor.
					LibraryDatabase db = app.getAccountManager().getDbByProductId(dbId);

					if (db == null || !db.exists())
					{
						AlertDialogFragment errorDialog = AlertDialogFragment
								.newInstance(
										getString(R.string.warning),
										getString(R.string.ok_button_text),
										getString(R.string.dtd_comparison_database_not_downloaded));
						errorDialog.show(getFragmentManager(), "No Database");

						return;
					} else
					{
						mGoToAddDrugToDrugComparisonFragment
								.onGoToAddDrugToDrugComparisonFragment(dTdSearch);
					}

				}
			});

			delete.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					AlertDialogFragment alertFragment = AlertDialogFragment
							.newInstance(
									getString(R.string.dtd_comparison_alert_title),
									getString(R.string.delete_button_text),
									getString(R.string.cancel_button_text),
									getString(R.string.dtd_comparison_confirm_delete));
					alertFragment
							.setAlertDialogFragmentListener(new AlertDialogFragment.AlertDialogFragmentListener()
							{

								@Override
								public void alertDialogFragmentPositive()
								{

									LexiApplication app = (LexiApplication) InteractAlertList.this
											.getActivity().getApplication();

									// Uses the position captured when the row was bound. The
									// search is deleted from the notes database first and then
									// from the in-memory list, and notifyDataSetChanged rebinds
									// the rows so later positions get fresh listeners.
									int id = dTdSearchList.get(position).getSearchId();

									app.getAccountManager().getNotesDb().deleteDrugToDrugSearch(id);

									dTdSearchList.remove(position);
									mListAdapter.notifyDataSetChanged();
								}

								@Override
								public void alertDialogFragmentNegative()
								{

									// Cancelling leaves both the notes database and the list
									// unchanged.
									return;
								}
							});
					alertFragment
							.show(getFragmentManager(),
									"Interact Alert List Fragment Delete Comparison Alert");

				}
			});

			convertView.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// Checked before the database lookup, so with no ids the user sees the
					// no-drugs message even if the database is also missing.
					if (ids.size() == 0)
					{

						AlertDialogFragment errorDialog = AlertDialogFragment
								.newInstance(
										getString(R.string.dtd_comparison_alert_title),
										getString(R.string.ok_button_text),
										getString(R.string.dtd_comparison_no_drugs_selected));
						errorDialog.show(getFragmentManager(),
								"Add Comparison Fragment Invalid Data Alert");
						return;
					}

					DrugToDrugSearchDefinition dTdSearch = dTdSearchList.get(position);

					int dbId = dTdSearch.getDatabaseId();
					LexiApplication app = (LexiApplication) InteractAlertList.this
							.getActivity().getApplication();
					LibraryDatabase db = app.getAccountManager().getDbByProductId(dbId);
					if (db == null || !db.exists())
					{

						AlertDialogFragment errorDialog = AlertDialogFragment
								.newInstance(
										getString(R.string.warning),
										getString(R.string.ok_button_text),
										getString(R.string.dtd_comparison_database_not_downloaded));
						errorDialog.show(getFragmentManager(), "No Database");

						return;
					} else
					{
						int searchId = dTdSearch.getSearchId();

						// Fields are loaded from the notes database only at open time and attached
						// to the same definition object held in the list.
						dTdSearch.setFieldArray(app.getAccountManager().getNotesDb()
								.getDrugToDrugSearchFields(searchId));

						mGoToInteractAlertMonographActivity
								.onGoToInteractAlertMonographActivity(dTdSearch, ids);
					}
				}
			});

			return convertView;
		}

		@Override
		public int getCount()
		{
			// Reads the field, which is the same list object given to the constructor, so removals
			// through dTdSearchList are reflected in the count.
			return dTdSearchList.size();
		}

	}

	private ArrayList<DrugToDrugSearchDefinition> loadAdapterArray()
	{

		LexiApplication app = (LexiApplication) getActivity().getApplication();
		// Returns whatever the notes database holds; the adapter and getCount need a non-null
		// list.
		return app.getAccountManager().getNotesDb().getDrugToDrugSavedSearches();
	}

	public interface GoToAddDrugToDrugComparisonFragment
	{

		/**
		 * Called with null from the add button, or with a saved definition from a row's edit icon
		 * once its database is found on disk.
		 */
		void onGoToAddDrugToDrugComparisonFragment(
				DrugToDrugSearchDefinition dTdSearchDef);
	}

	public interface GoToInteractAlertMonographActivity
	{

		/**
		 * Receives the definition with its fields already loaded and the ids taken from the
		 * fragment's arguments.
		 */
		void onGoToInteractAlertMonographActivity(
				DrugToDrugSearchDefinition dtdTransport, ArrayList<Integer> ids);
	}
}
