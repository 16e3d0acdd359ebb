/*
 * Lists the library's updatable databases so the user can pick one, and hands the chosen database
 * to the host activity through DatabaseSelectedListener. onCreate starts a DatabaseListTask on the
 * thread pool. The task reads every database from the account manager, drops those applying
 * updates, and stores the downloaded ones followed by the rest, each group sorted, in
 * mDatabaseItems. onPostExecute then wraps that list in a DatabaseAdapter, which greys out and
 * labels rows that are not downloaded, and onListItemClick ignores taps on such rows. The host
 * must implement the listener, or attaching fails.
 */
package com.torretro.android.core.fragment.interact;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.torretro.android.core.R;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.fragment.MenuListFragment;
import com.torretro.android.core.model.DrugToDrugSearchDefinition;
import com.torretro.android.core.model.LexiApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DatabaseListFragment extends MenuListFragment
{

	/**
	 * Created only in onPostExecute, so it is null until the background load finishes, and the
	 * list has no adapter before then.
	 */
	private DatabaseAdapter mDatabaseItemAdapter;

	private DatabaseSelectedListener mDatabaseSelectedListener;

	/**
	 * Written on the background thread by DatabaseListTask and read on the main thread by
	 * onPostExecute, the adapter and click handling. Row positions index straight into it.
	 */
	private ArrayList<UpdatableDatabase> mDatabaseItems;

	// factory constructor for standalone searches
	public static DatabaseListFragment newInstance()
	{

		Bundle args;
		DatabaseListFragment fragment = new DatabaseListFragment();
		args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	// factory constructor for d to d
	public static DatabaseListFragment newInstance(
			DrugToDrugSearchDefinition drugToDrug)
	{

		Bundle args;
		DatabaseListFragment fragment = new DatabaseListFragment();
		args = new Bundle();
		// Stored under the key "drugToDrug"; the no-argument factory leaves the Bundle empty.
		args.putParcelable("drugToDrug", drugToDrug);
		fragment.setArguments(args);
		return fragment;
	}

	public interface DatabaseSelectedListener
	{

		void onDatabaseSelectedListener(UpdatableDatabase db);
	}

	@Override
	public void onAttach(Activity act)
	{

		super.onAttach(act);

		try
		{
			// Casting here makes a host that lacks the interface fail at attach time, with a
			// message naming the activity, rather than later on a click.
			mDatabaseSelectedListener = (DatabaseSelectedListener) act;
		} catch (ClassCastException e)
		{
			throw new ClassCastException(
					act.toString() + " must implement DatabaseSelectedListener.");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{

		super.onActivityCreated(savedInstanceState);

		getActivity()
				.setTitle(getActivity().getResources().getString(
						R.string.dtd_database_list_title));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		// Started before any view exists; onPostExecute checks getActivity() so a result arriving
		// after the fragment detaches is dropped.
		new DatabaseListTask().executeOnThreadPool();

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{

		super.onCreateView(inflater, container, savedInstanceState);

		return inflater.inflate(R.layout.list_view, null);
	}

	@Override
	public void onListItemClick(ListView listView, View item, int position,
			long id)
	{

		super.onListItemClick(listView, item, position, id);

		// Positions match mDatabaseItems because the adapter was built over that same list. A
		// database that is missing on disk or still applying updates is shown but not passed on,
		// so tapping it does nothing.
		UpdatableDatabase db = mDatabaseItems.get(position);
		// only let them pick it if it is downloaded

		if (db.exists() && !db.isApplyUpdating())
		{

			mDatabaseSelectedListener.onDatabaseSelectedListener(db);
		}
	}

	private class DatabaseAdapter extends ArrayAdapter<UpdatableDatabase>
	{

		public DatabaseAdapter(Context context, ArrayList<UpdatableDatabase> list)
		{

			super(context,
					R.layout.list_two_line_item,
					list);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			// use a two line list item for displaying database name and if it is downloaded
			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated for every position and convertView is not reused, so each
			// row starts with the layout's default label state.
			View row = inflater.inflate(R.layout.list_two_line_item, null);

			TextView databaseName = (TextView) row
					.findViewById(R.id.drugNameLabel);

			databaseName.setText(mDatabaseItems.get(position).getTitle());

			// take care of formatting the downloaded display text

			UpdatableDatabase db = mDatabaseItems.get(position);

			// Example: a database whose exists() is false gets a disabled name and a red
			// not-downloaded label, while one that exists and is not applying updates falls
			// through with only its title set.
			if (!db.exists())
			{

				// format to be red if not downloaded

				databaseName.setEnabled(false);
				databaseName.setText(db.getTitle());

				TextView tv = (TextView) row.findViewById(R.id.databaseLabel);

				tv.setText(getResources().getString(
						R.string.database_not_downloaded));
				tv.setTextColor(Color.RED);
				tv.setVisibility(View.VISIBLE);
				return row;
			} else if (db.isApplyUpdating())
			{

				// apply updates is running for this db

				databaseName.setEnabled(false);
				databaseName.setText(db.getTitle());

				TextView tv = (TextView) row.findViewById(R.id.databaseLabel);
				tv.setText(getResources().getString(
						R.string.database_is_applying_updates));
				tv.setTextColor(Color.RED);
				tv.setVisibility(View.VISIBLE);
				return row;
			}

			return row;
		}
	}

	private class DatabaseListTask extends ThreadPoolAsyncTask<Void, Void, Void>
	{

		DatabaseListTask()
		{

			super();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// First the available databases

			ArrayList<UpdatableDatabase> available = new ArrayList<UpdatableDatabase>();

			// Then the non available databases

			ArrayList<UpdatableDatabase> nonAvailable = new ArrayList<UpdatableDatabase>();

			Activity activity = getActivity();

			// If the fragment has already detached, the task returns with an empty list, and
			// onPostExecute then bails out on the null activity.
			if (activity == null)
			{

				mDatabaseItems = available;
				return null;
			}

			LexiApplication app = (LexiApplication) activity.getApplication();

			if (app != null && app.getAccountManager() != null)
			{
				List<UpdatableDatabase> allDatabases = app.getAccountManager()
						.getAllDatabasesInLibraryModule();

				if (allDatabases == null)
				{

					// there are no databases

					mDatabaseItems = available;
					return null;
				}

				// build two lists and sort each and combine

				// the order I want is downloaded first then the others

				for (UpdatableDatabase db : allDatabases)
				{

					// don't put a database that is applying updates in either list:

					if (db.isApplyUpdating())
					{
						continue;
					}

					// Example: for C downloaded, A not downloaded and B downloaded, with natural
					// order A, B, C, available becomes B, C, nonAvailable becomes A, and the final
					// list is B, C, A.
					if (db.exists())
					{

						available.add(db);
					} else
					{

						nonAvailable.add(db);
					}
				}

				// Collections.sort uses UpdatableDatabase's natural ordering, so each group
				// follows its compareTo.
				Collections.sort(available);
				Collections.sort(nonAvailable);

				// Appending keeps downloaded databases ahead of the rest, whatever the relative
				// order of the two groups.
				available.addAll(nonAvailable);

				mDatabaseItems = available;
				return null;
			} else
			{

				// Without an application or account manager the list is left empty rather than
				// null.
				mDatabaseItems = available;
				return null;
			}

		}

		@Override
		protected void onPostExecute(Void param)
		{

			FragmentActivity activity = getActivity();

			// Skips building the adapter when the fragment is detached, since the adapter needs a
			// Context.
			if (activity == null || mDatabaseItems == null)
			{
				return;
			}
			mDatabaseItemAdapter = new DatabaseAdapter(activity, mDatabaseItems);

			setListAdapter(mDatabaseItemAdapter);
		}
	}
}
