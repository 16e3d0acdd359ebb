/*
 * Shows the user's unexpired books in a list, with history and favorites entries and an optional
 * trailing "get more" row, and switches the same list to search results while search mode is on.
 * In onCreate it registers as an update listener on every updatable database in the library
 * module, and it unregisters them in onDestroy. While an update runs, a 250 ms timer keeps
 * redrawing the list through the main-thread handler; the finish event stops the timer and either
 * reloads the list or shows a toast. Edit mode is toggled from the contextual menu's right button.
 * It shows checkboxes and drag handles, records ticked books in a shared map, and deletes them in
 * a background task; leaving edit mode saves the dragged order. The host activity must implement
 * every callback interface cast in onAttach.
 */
package com.torretro.android.core.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.torretro.android.core.R;
import com.torretro.android.core.TouchInterceptor;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.activity.UpdateActivity;
import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.dao.CalcDatabase;
import com.torretro.android.core.dao.Database;
import com.torretro.android.core.dao.FavoritesDatabase;
import com.torretro.android.core.dao.HistoryDatabase;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.enums.SearchType;
import com.torretro.android.core.model.IndexItem;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.model.SearchIndex;
import com.torretro.android.core.model.SearchItem;
import com.torretro.android.core.service.UpdatableDatabaseProgresssEventListener;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.views.AppContextualMenu;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import android.database.MatrixCursor;

/**
 * Fragment showing the list of library books, history and favorites.
 */
public class LibraryListFragment extends SearchFragment implements UpdatableDatabaseProgresssEventListener {

	/**
	 * Host activity callback for row taps, set in onAttach and set to null again in onDetach.
	 */
	private OnListItemSelected mListener;
	private FilteredListFragment.Callback mLibraryActivityCallback;
	private ToggleEditButtonListener mToggleEditButtonListener;
	private SearchStatusCallback mSearchStatusCallback;

	private BookListAdapter mListAdapter;
	private AccountManager mAccountManager;
	/**
	 * Backing list for mListAdapter, and the list the drop listener reorders; reloadBookList
	 * replaces it and builds a new adapter over the new list, so the two always change together.
	 */
	private List<UpdatableDatabase> mBooks;
	/**
	 * Every database in the library module, kept so that onDestroy removes exactly the listeners
	 * that onCreate added.
	 */
	private List<UpdatableDatabase> mAllLibraryBooks;
	private ListView mBookList;
	private boolean mEditMode;
	private Button mBtnDelete;
	/**
	 * Maps each book whose checkbox state was set to its ticked state; unticked books can stay in
	 * the map with false, so readers test the value and not just presence. Cleared on reload and
	 * after a delete.
	 */
	private Map<UpdatableDatabase, Boolean> mSelectedBookMap;
	private Handler mHandler;
	/**
	 * Row checked when the fragment paused, reapplied in onResume; -1 equals
	 * ListView.INVALID_POSITION and means there is nothing to restore.
	 */
	private int mSavedPostion = -1;
	/**
	 * Non-null only while progress refreshes are running; cancelTimer sets it back to null so the
	 * next progress event can start a new timer.
	 */
	private Timer mUpdateProgressTimer = null;
	/**
	 * Passed as the inflate root so inflated views are not attached to any parent.
	 */
	private ViewGroup nullViewGroup = null;

	private AppContextualMenu mAppContextualMenu;

	/**
	 * Installed only in edit mode. Moves the dragged book from index from to index to in mBooks,
	 * e.g. drop(0, 2) on [A,B,C,D] gives [B,C,A,D]; the new order is saved only when edit mode is
	 * left.
	 */
	private TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Ignores drops onto or past the "get more" row at index mBooks.size(), and drags that
			// start from that row.
			if (to >= mBooks.size() || from == mBooks.size())
			  return;

			UpdatableDatabase item = mBooks.get(from);
		  mBooks.remove(from);
		  mBooks.add(to, item);
		  mListAdapter.notifyDataSetChanged(); 
		}
	}; 

	/**
	 * Called when an update of a document occurs
	 */
	@Override
	public void onDatabaseUpdateProgress(EventObject e) {
		
		// Only events raised by an updatable database drive the refresh; any other source is
		// ignored.
		if(e.getSource() instanceof UpdatableDatabase) {
			
			//Start a timer to refresh the list while the update runs
			if(mUpdateProgressTimer == null)
			{
				// One timer serves all running updates; progress events that arrive while it
				// exists start nothing new.
				mUpdateProgressTimer = new Timer();
				// Delay 0 and period 250 ms give about four redraws a second, so the progress bars
				// in the rows keep moving.
				mUpdateProgressTimer.scheduleAtFixedRate(new TimerTask() {
					
					@Override
					public void run() {
						// The task runs on the timer's own thread, so the adapter change is posted
						// to mHandler, which was created on the main thread in onCreate.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// The fragment may have been detached, or its view destroyed,
								// between scheduling and running, so the redraw is skipped then.
								if (mListAdapter != null && isAdded() && !isDetached()) {
									mListAdapter.notifyDataSetChanged();
								}
							}
						});	

					}
					
				}, 0, 250);
				
				
			}
		}
		
		
	}
	
	@Override
	public void onDatabaseUpdateFinished(EventObject e) {
		if(e.getSource() instanceof UpdatableDatabase) {
		
			final UpdatableDatabase updatedDb = (UpdatableDatabase) e.getSource();		

			// Stops the shared refresh timer; a later progress event from any database starts a
			// fresh one.
			cancelTimer();				
				
			// when the book no longer exists (it was deleted), just reload the list
			// instead of notifying the user about the update
			if (!updatedDb.exists()) {
				// Runs later on the main thread; by then the fragment may have lost its activity,
				// so it checks getActivity first.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						reloadBookList();
					}
				});
			
			} else {
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (getActivity() == null) {
							return;
						}
						// Appends the updated book when mBooks does not hold it yet, so it appears
						// at the end of the list.
						if (!mBooks.contains(updatedDb)) {
							mBooks.add(updatedDb);
						}
						
						// Toast text is the title, a space, then the database's status text.
						String statusMessage = String.format("%s %s", updatedDb.getTitle(), updatedDb.getStatusText());
						Toast.makeText(getActivity().getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
						
						mListAdapter.notifyDataSetChanged();
					}
				});	
			
			}
		}
		
	}
	
	@Override
	public void onDestroyView() {
		// Stops the timer before the view goes away, so no further refreshes are scheduled for
		// this view.
		cancelTimer();
		super.onDestroyView();
	}

	private void cancelTimer() {
		if(mUpdateProgressTimer != null) {
			// purge drops the cancelled tasks, cancel ends the timer thread, and null lets
			// onDatabaseUpdateProgress create a new timer.
			mUpdateProgressTimer.purge();
			mUpdateProgressTimer.cancel();
			mUpdateProgressTimer = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// mSearchType and mSearchIndex belong to SearchFragment; searches here run against the
		// database index of this account.
		mSearchType = SearchType.Database;
		
		mSelectedBookMap = new HashMap<UpdatableDatabase, Boolean>();
		// Needs an attached activity whose application is a LexiApplication, or the cast fails.
		mAccountManager = ((LexiApplication)getActivity().getApplication()).getAccountManager();
		mSearchIndex = new SearchIndex(mAccountManager);
		
		// Same call as in reloadBookList, so the first list and every reloaded list are built the
		// same way.
		mBooks = mAccountManager.getUnexpiredBooksWithModules(false, true);
		mAllLibraryBooks = mAccountManager.getAllDatabasesInLibraryModule();
		
		// Listens on all library databases, not only the shown ones, so a book missing from mBooks
		// still reports its finish and is appended there.
		if (mAllLibraryBooks != null) {
			for (Database db : mAllLibraryBooks) {
				if(db instanceof UpdatableDatabase) {
					((UpdatableDatabase)db).addEventListener(this);
				}
			}
		}
		
		// A no-argument Handler binds to the looper of the current thread, which is the main
		// thread in onCreate.
		mHandler = new Handler();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup parent, Bundle savedInstanceState) {

		View view = inflator.inflate(R.layout.books, nullViewGroup);		
		// The adapter wraps mBooks itself, so edits to mBooks show after notifyDataSetChanged.
		mListAdapter = new BookListAdapter(getActivity(), mBooks);
		// Built anew on each view creation; executeSearchQuery replaces it for every new query.
		mSearchAdapter = new SearchAdapter(getActivity(), R.layout.list_three_line_item, null, 0, 3);

		mAppContextualMenu = (AppContextualMenu)view.findViewById(R.id.app_contextual_menu);
		mAppContextualMenu.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The right button of the contextual menu switches edit mode on and off.
				onToggleEditMode();
				
			}
		});


		mBtnDelete = (Button) view.findViewById(R.id.btnDelete);
		mBtnDelete.setOnClickListener(new DeleteButtonListener());

		initSearchUI(view, true, getString(R.string.search_library_hint));

		//Display search message and results count if in search mode
		if( mSearchMode && mSearchAdapter != null) {

			//unhide views for results count
			showSearchResultsCountLayout(true);
			
			//set display views
			int itemCount = mSearchAdapter.getCount();
			// Both messages replace the "$1" placeholder with the quoted filter, e.g. filter heart
			// becomes "heart" inside the text.
			if(itemCount != 0) {
				
				String results = getResources().getString(R.string.search_results);
				results = results.replace("$1", "\"" + mCurFilter + "\"");				
				
				setSearchResultText(results);
				setSearchResultsCount(String.valueOf(itemCount));

				
			} else {
				 
				String results = getResources().getString(R.string.search_no_results);
				results = results.replace("$1", "\"" + mCurFilter + "\"");				
				
				setSearchResultText(results);
				setSearchResultsCount("");
			}
			
		} else {
			//hide seach result views
			showSearchResultsCountLayout(false);			
			// The book adapter is set only outside search mode.
			setListAdapter(mListAdapter);
		}
		
		// Hides the edit button when there are no books to edit.
		hideShowEditButton();

		return view;
	}

	@Override
	protected void postSearchUI(View v) {
		super.postSearchUI(v);
		
		// Runs after the base search UI is built and hides its edit button.
		v.findViewById(R.id.btnEdit).setVisibility(View.GONE);
	}
	
	@Override
	public boolean executeSearchQuery(String query) {
		super.executeSearchQuery(query);		
		// Each query gets a fresh search adapter, which then replaces the book adapter in the
		// list.
		mSearchAdapter = new SearchAdapter(getActivity(), R.layout.list_three_line_item, null, 0, 3);
		setListAdapter(mSearchAdapter);
		return true;
	}
	
	@Override
	public boolean closeSearchQuery() {
		super.closeSearchQuery();
			
		// Ending a search puts the book adapter back on the list.
		setListAdapter(mListAdapter);
		return false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.global_search_menu, menu);

	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		MenuItem globalSearchMenuItem = menu.findItem(R.id.global_search);
		
		if(globalSearchMenuItem != null){
			//If edit mode hide search menu
			globalSearchMenuItem.setVisible(mEditMode ? false : true);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    if (item.getItemId() == android.R.id.home) {
	        // The home button acts like the back button.
	        getActivity().onBackPressed();
	    } else if (item.getItemId() == R.id.global_search) {
	    	if (mListener != null) {
	    		mListener.onGlobalSearchSelected();	    	
	    	}
	    }

	    return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * mEditMode still holds the old state while the branch runs, so its first branch is the one
	 * that leaves edit mode; the flag flips only near the end.
	 */
	private void onToggleEditMode() {
		//Inform the activity
		mListener.onEditModeSelected();
		
		//Toggle the edit mode.
		if (mEditMode) {			
			mAppContextualMenu.getRightButton().setText(R.string.edit_button_text);
			mBtnDelete.setVisibility(View.GONE);
	
			// disable drop-able beahvior ...
			((TouchInterceptor) mBookList).setDropListener(null);
			
			// Saves the order made by dragging; this must run before reloadBookList below fetches
			// mBooks again.
			mAccountManager.updateOrderFromLibrary(mBooks);
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			hideShowEditButton();
		} else {
			mAppContextualMenu.getRightButton().setText(R.string.done_button_text);

			// prevent clicking on item while editing list ...
			int checkedItemPosition = mBookList.getCheckedItemPosition();
			// Clears the highlighted row so no book stays selected while editing.
			if (checkedItemPosition != ListView.INVALID_POSITION) {
				mBookList.setItemChecked(checkedItemPosition, false);
			}
			// Stays disabled until a checkbox change finds at least one ticked book.
			mBtnDelete.setEnabled(false);
			mBtnDelete.setVisibility(View.VISIBLE);
			getActivity().setTitle(getString(R.string.app_name));
			// CHOICE_MODE_NONE stops taps from highlighting rows while editing.
			getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
			
			// enable drop-able beahvior ...
			((TouchInterceptor) mBookList).setDropListener(mDropListener);
		}
		
		// Flip the flag before reloading, so the rebuilt rows render for the new mode.
		mEditMode = !mEditMode;
		// Reloading also clears mSelectedBookMap, so ticks never carry over from one edit session
		// to the next.
		reloadBookList();
		getActivity().invalidateOptionsMenu();
	}

	private void hideShowEditButton() {
		// With an empty mBooks there is nothing to edit, so the button is hidden.
		if(mBooks.size() == 0) {
			mAppContextualMenu.getRightButton().setVisibility(View.GONE);
		} else {
			mAppContextualMenu.getRightButton().setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement every interface cast below; the first block covers both
		// OnListItemSelected and FilteredListFragment.Callback, and any failed cast is rethrown
		// with a message.
		try {
			mListener = (OnListItemSelected) activity;
			mLibraryActivityCallback = (FilteredListFragment.Callback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnListItemSelected");
		}

		try {
			mToggleEditButtonListener = (ToggleEditButtonListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ToggleEditButtonListener");
		}
		
		try {
			mSearchStatusCallback = (SearchStatusCallback) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SearchStatusCallback");
		}		
		
	}

	@Override
	public void onDetach() {		
		super.onDetach();		
		// Drops every reference to the detached activity.
		mListener = null;
		mLibraryActivityCallback = null;
		mToggleEditButtonListener = null;
		mSearchStatusCallback = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getListView works only once the view exists; onToggleEditMode casts this list to
		// TouchInterceptor, so the list view in the layout must be of that type.
		mBookList = getListView();
	}

	@Override
	public void onPause() {
		
		super.onPause();
		
		// save the currently selected item,  when the app enters the background
		// so that when it returns from back ground we restore it
		mSavedPostion = mBookList.getCheckedItemPosition();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mAllLibraryBooks != null) {
			for (Database db : mAllLibraryBooks) {
				if(db instanceof UpdatableDatabase) {
					((UpdatableDatabase)db).removeEventListener(this);
				}
			}
		}		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the keys "mEditMode" and "position".
		outState.putBoolean("mEditMode", mEditMode);
		outState.putInt("position", mSavedPostion);
	}

	/**
	 * Fetches the books again, clears selections, passes the list to ActivityUtils and builds a
	 * new adapter; the adapter is set on the list only outside search mode, so search results stay
	 * visible.
	 */
	public void reloadBookList() {
		
		mBooks = mAccountManager.getUnexpiredBooksWithModules(false, true);
		mSelectedBookMap.clear();
		
		ActivityUtils.setBookList(getActivity(), mBooks);
		
		mListAdapter = new BookListAdapter(getActivity(), mBooks);
		if(!mSearchMode)
			setListAdapter(mListAdapter);
		mListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Redraws the rows after a rotation without fetching the books again.
	 */
	public void handleRotationChange() {
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		// resets title back to default
		getActivity().setTitle(getString(R.string.app_name));
		
		// Checks the row saved in onPause again.
		if (mSavedPostion != ListView.INVALID_POSITION) {
			mBookList.setItemChecked(mSavedPostion, true);
		}

	}

	public void unCheckSelection() {
		mBookList.clearChoices();
	}

	/**
	 * Posts the reload to the UI thread so it can be called from any thread; the fragment must
	 * still have an activity.
	 */
	public void onCompleteSyncOnStartup() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				reloadBookList();
			}
		});
	}

	/**
	 * Shows a modal progress dialog, deletes the ticked books with their history and favorites
	 * entries on a background thread, then removes them from mBooks on the main thread.
	 */
	private class DeleteButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final ProgressDialog progress = new ProgressDialog(getActivity());
			progress.setMessage(getResources().getString(R.string.deleting_books_message));
			progress.setIndeterminate(true);
			// The dialog cannot be dismissed while the delete runs.
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			// Filled in doInBackground and read in onPostExecute, which AsyncTask runs on the main
			// thread after the background work ends.
			final List<UpdatableDatabase> deletedBooks = new ArrayList<UpdatableDatabase>();
			
			AsyncTask<Void, Void, Boolean> deletingTask = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					try {
						List<Database> databases = new ArrayList<Database>();
						for (UpdatableDatabase db : mSelectedBookMap.keySet()) {
							// Tests the value because unticked books stay in the map as false.
							if (mSelectedBookMap.get(db)) {

								// Removes the book's history and favorites entries before the book
								// itself.
								mAccountManager.getHistoryDb().deleteAllDocuments(db);
								mAccountManager.getFavoritesDb().deleteAllDocuments(db);

								databases.add(db);
								deletedBooks.add(db);
							}
						}
						// deleteBooks receives the whole batch in one call once all books have
						// been collected.
						mSelectedBookMap.clear();
						mAccountManager.deleteBooks(databases);
					} catch (Exception e) {
						// Exceptions are only printed, and false is returned on both paths.
						e.printStackTrace();
					}
					return false;
				}

				@Override
				protected void onProgressUpdate(Void... values) {
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// Removes only the books collected before any failure.
					mBooks.removeAll(deletedBooks);
					// Updates views only while the fragment is still attached.
					if (isAdded() && !isDetached()) {
						mBtnDelete.setEnabled(false);
						mListAdapter.notifyDataSetChanged();
						progress.dismiss();
					}
				}

			};
			deletingTask.execute();

		}

	}

	/**
	 * Renders one row per book plus the optional "get more" row; getView and getCount read the
	 * fragment's mBooks, which is the same list passed to the constructor.
	 */
	private class BookListAdapter extends ArrayAdapter<UpdatableDatabase> {

		BookListAdapter(Context context, List<UpdatableDatabase> books) {
			
			super(context, R.layout.small_listview_icon_row, books);

		}

		@Override
		public View getView(final int position, View row, ViewGroup parent) {

			// Recycled rows come back with whatever the last binding left, so every branch below
			// sets the visibility of each view it uses.
			if (row == null) {
				row = getActivity().getLayoutInflater().inflate(
						R.layout.small_listview_icon_row, nullViewGroup);
			}

			ImageView ivBrandingLogo = (ImageView) row.findViewById(R.id.ivBrandingLogo);
			CheckBox chbox = (CheckBox) row.findViewById(R.id.cbDelete);
			ImageView ivDragHandle = (ImageView) row.findViewById(R.id.ivDragHandle);
			TextView text = (TextView) row.findViewById(R.id.tvItemText);

			// Add the "get more" entry.
			if(position >= mBooks.size()) {
				text.setText(getResources().getString(R.string.other_db_available_message));
				ivBrandingLogo.setImageResource(0);
				ivBrandingLogo.setVisibility(View.GONE);
				chbox.setVisibility(View.GONE);
				ivDragHandle.setVisibility(View.GONE);
				
				return row;
			}

			final Database database = mBooks.get(position);

			// Display the title text.
			boolean isFavoritesDatabase = database instanceof FavoritesDatabase;
			// History and favorites get fixed titles; all other books show their own title.
			if (isFavoritesDatabase) {
				text.setText(getContext().getResources().getString(R.string.favorite_title));
			} else if (database instanceof HistoryDatabase) {
				text.setText(getContext().getResources().getString(R.string.history_title));
			} else {
				text.setText(database.getTitle());
				//If the db is being updated disable updating text
				if(((UpdatableDatabase)database).isApplyUpdating()) {
					text.setTextColor(ContextCompat.getColor(getContext(), R.color.list_row_text_color));
					
				} else {
					text.setTextColor(ContextCompat.getColor(getContext(), R.color.list_row_text_color_selected));
				}
			}
			
			//Branding Image
			Bitmap bmBranding = mAccountManager.getImageForDatabaseBrandingNamed("mobile_library_logo", (UpdatableDatabase)database);
			if(bmBranding != null) {
				ivBrandingLogo.setImageBitmap(bmBranding);
				ivBrandingLogo.setVisibility(View.VISIBLE);
			} else {
				ivBrandingLogo.setImageResource(0);
				ivBrandingLogo.setVisibility(View.GONE);
			}
			
			// Display the check-boxes for edit mode.
			if (mEditMode) {
				// Library, history and favorites rows show a drag handle; a CalcDatabase always
				// gets INVISIBLE, which keeps the space so the text lines up.
				if (database instanceof LibraryDatabase || database instanceof HistoryDatabase || isFavoritesDatabase) {
					ivDragHandle.setVisibility(View.VISIBLE);
				} else {
					ivDragHandle.setVisibility(View.INVISIBLE);
				}
				if (database instanceof CalcDatabase) {
					ivDragHandle.setVisibility(View.INVISIBLE);
				}
				
				chbox.setVisibility(View.VISIBLE);
				// The listener is replaced before setChecked below, so a recycled row never writes
				// to its previous book; setChecked then fires this listener, which stores the
				// row's current state, including false for books not ticked yet.
				chbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mSelectedBookMap.put((UpdatableDatabase) database, isChecked);
						boolean setDeleteButtonEnabled = false;
						// The delete button is enabled when any stored value is true.
						for (boolean index : mSelectedBookMap.values()) {
							if (index) {
								setDeleteButtonEnabled = true;
								break;
							}
						}
						mBtnDelete.setEnabled(setDeleteButtonEnabled);
					}
				});
				
				if (mSelectedBookMap.containsKey(database)) {
					chbox.setChecked(mSelectedBookMap.get(database));
				} else {
					chbox.setChecked(false);
				}
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)text.getLayoutParams();
				// In edit mode the text ends left of the checkbox; outside edit mode a rule of 0
				// removes that constraint.
				params.addRule(RelativeLayout.LEFT_OF, R.id.cbDelete);
				text.setLayoutParams(params);
			} else {
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)text.getLayoutParams();
				params.addRule(RelativeLayout.LEFT_OF, 0);
				text.setLayoutParams(params);
				chbox.setVisibility(View.GONE);
				ivDragHandle.setVisibility(View.GONE);
			}
			
			
			
			// Check content for updates.
			View updateLayout = row.findViewById(R.id.progressLayout);
			
			// Shows the progress layout only while the book is being updated.
			UpdatableDatabase db = (UpdatableDatabase) database;
			if (db.isBeingUpdated()) {
				// The title text view is hidden only at the moment the layout turns visible.
				if (updateLayout.getVisibility() == View.GONE) {
					row.findViewById(R.id.updateTitleTextView).setVisibility(View.GONE);
					updateLayout.setVisibility(View.VISIBLE);
				}
				
				((TextView)row.findViewById(R.id.updateStatusTextView)).setText(db.getStatusText());				
				((ProgressBar)row.findViewById(R.id.updateProgressBar)).setProgress(db.getPercentComplete().intValue());				
				
			} else {
				// Rows that are not updating always hide the progress area.
				updateLayout.setVisibility(View.GONE);
			}
			
			
			return (row);

		}

		@Override
		public int getCount() {
			int itemCount = mBooks.size();
			// One extra row when the account has databases not downloaded yet.
			itemCount += (mAccountManager.hasUndownloadedDatabases()) ? 1 : 0;
			
			return itemCount;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// Outside search mode the position indexes mBooks or the "get more" row; in search mode it
		// indexes the search adapter's cursor.
		if (!mSearchMode) {
			
			// Check for "get more" entry.
			if (position >= mBooks.size()) {
				// prevents clicking on the "get more" item while editing workaround.
				if (mEditMode) {
					return;
				}
				
				// Get more selected.
				startActivity(new Intent(getActivity(), UpdateActivity.class));
				return;
				
			} else {
	
				// Get the list item.
				Database database = mBooks.get(position);
				if (database != null) {
					
					// History selected.
					if (database instanceof HistoryDatabase) {
						
						// prevents clicking on the history item while editing workaround.
						if (mEditMode) {
							return;
						}
						mListener.onHistorySelected();
						
					// Favorites selected.
					} else if (database instanceof FavoritesDatabase) {
		
						// prevents clicking on the favorites item while editing workaround.
						if (mEditMode) {
							return;
						}			
						mListener.onFavoriteSelected();
					
					// Book selected.
					} else {
		
						if (mEditMode) {
							// Edit mode so just check the selected item.
							CheckBox box = (CheckBox) v.findViewById(R.id.cbDelete);							
							box.setChecked(!box.isChecked());					
							return;
						} else {
						    UpdatableDatabase updatableDatabase = (UpdatableDatabase) database;
							
							// Edit mode not active so prevent clicking on the book item while applying an update.				
							if (updatableDatabase.isApplyUpdating()) {
								return;
							}
							mListener.onBookSelected(updatableDatabase);
						}
					}
				}
			}
		} else {
		//we are searching
			
			MatrixCursor match = (MatrixCursor)mSearchAdapter.getItem(position);
			int libDbId = match.getInt(SearchIndex.SEARCH_BOOK_ID_COLUMN);
			// The book id column of the result row is resolved to a library database by product
			// id.
			LibraryDatabase ldb = mAccountManager.getDbByProductId(libDbId);
			
			int indexid = match.getInt(SearchIndex.SEARCH_INDEX_ID_COLUMN);
			SearchItem searchItem = new SearchItem(indexid);
			ArrayList<LibraryDocument> matchingDocuments = searchItem.getIndexDocuments(ldb);
			
			// Exactly one matching document opens the monograph screen directly; zero or several
			// open a filtered list.
			if (matchingDocuments.size() == 1) {
				//got one match only so go to the link
				Long timeStamp = System.currentTimeMillis();
				ActivityUtils.setSelectedDocument(getActivity(), timeStamp, matchingDocuments.get(0));
				startActivity(MonographActivity.intentWithBundle(getActivity(), timeStamp, mCurFilter));
			} else {
				//go to list view
				IndexItem indexItem = new IndexItem(ldb, match.getInt(SearchIndex.SEARCH_INDEX_ID_COLUMN), match.getString(SearchIndex.SEARCH_INDEX_NAME_COLUMN));
				Long timeStamp = System.currentTimeMillis();
				ActivityUtils.setParams(getActivity(), timeStamp, ldb, indexItem);
				FilteredListFragment fragment = FilteredListFragment.newInstance(indexItem.getItemText(), ldb.getTitle(), timeStamp);
				mLibraryActivityCallback.onNewFilteredListCreated(fragment);
			}
			
		}
		
		// Reached by every path that does not return early.
		super.onListItemClick(l, v, position, id);
		
	}

	@Override
	public boolean shouldEnableInlineSearch() {
		// This fragment turns inline search off.
		return false;
	}

	/**
	 * Callback used to communicate to the activity.
	 */
	public interface OnListItemSelected {
	
		/**
		 * Signifies that a bookItem has been selected.
		 */
		public void onBookSelected(UpdatableDatabase bookItem);
	
		/**
		 * Signifies that the history item has been selected.
		 */
		public void onHistorySelected();
		
		/**
		 * Signifies that the favorite item has been selected.
		 */
		public void onFavoriteSelected();
		
		/**
		 * Signifies that the Edit item has been selected.
		 */
		public void onEditModeSelected();
		
		/**
		 * Signifies that the Global Search item has been selected.
		 */
		public void onGlobalSearchSelected();
	}
	
	/**
	 * Host activities must implement this interface; onAttach enforces it.
	 */
	public interface ToggleEditButtonListener {
		
		public void onToggleEditButtonListener(boolean editModeToggled);

	}
	
	/**
	 * Host activities must implement this interface; onAttach enforces it.
	 */
	public interface SearchStatusCallback {
		public boolean isSearchActive();
	}
	
	
	
}
