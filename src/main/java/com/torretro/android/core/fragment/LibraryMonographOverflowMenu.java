/*
 * Drives the overflow popup on a monograph screen. Each time a document is passed to
 * adjustVisibleMenuItemsBasedOnDocument, a background task checks the Interact, Drug ID, IV
 * compatibility and two leaflet databases (product ids 259 and 261) for that document's global id,
 * then shows or hides the matching items on the UI thread. The same task registers one progress
 * listener on those databases so that an item can reappear when an update finishes;
 * removeDatabaseEventListeners detaches it again. Clicks, whether from the popup or from the
 * public trigger methods, go to handlers that log usage and then either show an alert (database
 * missing, not downloaded or expired) or pass the result to the LibraryMonographCallback, in some
 * cases after a background task fills a shared analysis selection. Most handlers read the document
 * field and call the callback, so both must be set before those handlers run.
 */
package com.torretro.android.core.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import com.torretro.android.core.R;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.dao.CalcDatabase;
import com.torretro.android.core.dao.DrugIdDatabase;
import com.torretro.android.core.dao.FavoritesDatabase;
import com.torretro.android.core.dao.IVCDatabase;
import com.torretro.android.core.dao.InteractDatabase;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.drugid.DrugIdGlobalIDSelection;
import com.torretro.android.core.service.UpdatableDatabaseProgresssEventListener;
import com.torretro.android.core.usage.LexiUsageEvents;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * LibraryMonographOverflowMenu is a graphical UI class for displaying popup
 * menus in the library monograph screen of the application.<p> Whenever the
 * document is changed on the LibraryMonographFragment the results should be
 * submited to the call to the adjustVisibleMenuItemsBasedOnDocument to reflect
 * any changes.
 */
class LibraryMonographOverflowMenu extends PopupMenu {

	/**
	 * {@linkplain AsyncAdjustVisibleMenuItems}
	 */
	private AsyncAdjustVisibleMenuItems asyncMenuFromDocument;

	/**
	 * {@linkplain GoToIVCTask}
	 */
	private GoToIVCTask asyncIVCTask;

	/**
	 * {@linkplain GoToInteractTask}
	 */
	private GoToInteractTask asyncInteractGoTo;

	/**
	 * Taken from the constructor's context, which must be an AppCompatActivity or the cast in the
	 * constructor throws; used for dialogs, the support fragment manager and posting to the UI
	 * thread.
	 */
	private AppCompatActivity activity;
	private Resources resources;
	/**
	 * Supplies the account manager, favorites database, usage logger and the shared analysis
	 * selections that the handlers and tasks work on.
	 */
	private LexiApplication application;

	/**
	 * Receives the result of each selection: documents to show, the Drug ID selection, print jobs
	 * and the Interact/IVC notifications. It must be set before any of those paths runs.
	 */
	private LibraryMonographCallback mCallback;

	/**
	 * {@linkplain UpdatableDatabaseProgresssEventListener}
	 */
	private UpdatableDatabaseProgresssEventListener eventListenerDatabase = new MenuUpdatableProgressEventListener();

	/**
	 * The current monograph. It is replaced on each adjustVisibleMenuItemsBasedOnDocument call and
	 * read by the handlers, the listener and the background tasks.
	 */
	private LibraryDocument document;
	private boolean allowBookmarks;

	/**
	 * Does nothing until a document has been set; otherwise it flips the document's membership in
	 * favorites.
	 */
	public void toggleBookmark() {
		if (document != null) {
			isFavoritesMenuItemSelected();
		}
	}

	public boolean isAllowBookmarks() {
		return allowBookmarks;
	}

	public void setAllowBookmarks(boolean allowBookmarks) {
		this.allowBookmarks = allowBookmarks;
	}

	/**
	 * Public entry points that run the same handlers as the popup items. Unlike the popup path,
	 * the two leaflet triggers log no usage event.
	 */
	public void triggerInteract() {
		isInteractMenuItemSelected();
	}

	public void triggerDrugId() {
		isDrugIdMenuItemOptionSelected();
	}

	public void triggerAdultLeaflet() {
		isPALSMenuItemSelected();
	}

	public void triggerPedsLeaflet() {
		isPEDSMenuItemSelected();
	}

	public void triggerPrint() {
		isPrintRequested();
	}

	/**
	 * Construct the library monograph UI class.
	 *
	 * @param context
	 * @param anchor
	 */
	LibraryMonographOverflowMenu(Context context, View anchor) {
		// Passes no gravity and no style attribute, so the popup takes its look only from the
		// given style resource.
		super(context, anchor, 0, 0, R.style.LibraryMonographOverflowMenuPopup);

		// Create the Menu from pre-existing code.
		getMenuInflater().inflate(R.menu.mono_fragment_popup_menu, getMenu());

		// Setup local variables
		activity = (AppCompatActivity) context;
		this.resources = activity.getResources();
		this.application = ((LexiApplication) activity.getApplication());

		// Define the click listener.
		setOnMenuItemClickListener(new OverflowMenuClickedListener());

		// Each tap on the anchor shows the popup. The tap is logged only once a document has been
		// set.
		anchor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LibraryMonographOverflowMenu.this.show();
				if (document != null) {
					application.getLexiUsageManager().logUsage(LexiUsageEvents.menuOverflowTapped());
				}
			}
		});
	}

	void setLibraryMonographCallback(LibraryMonographCallback callback) {
		this.mCallback = callback;
	}

	/**
	 * Handles a click on the given menu item as if it had been selected in the popup.
	 */
	boolean onMenuItemClickForItem(MenuItem menuItem) {
		// The listener holds no state, so a fresh one dispatches exactly as the popup's own
		// listener would, including returning false for ids it does not handle.
		OverflowMenuClickedListener clickListener = new OverflowMenuClickedListener();
		return clickListener.onMenuItemClick(menuItem);
	}

	private boolean isAllowPrint() {
		// Print is offered for every document except those whose DAO is a CalcDatabase. Requires
		// document to be non-null.
		return !(document.getDAO() instanceof CalcDatabase);
	}

	/**
	 * Initiates updating the visible menu items.
	 *
	 * @param document
	 */
	void adjustVisibleMenuItemsBasedOnDocument(LibraryDocument document) {
		// The background task reads this field, not the argument, so the field must be assigned
		// before execute.
		this.document = document;
		// onPreExecute of the new task cancels any adjust task still tracked and records itself as
		// current.
		new AsyncAdjustVisibleMenuItems().execute();
	}

	/**
	 * Removes the listener that the adjust task adds to the databases, so that they no longer hold
	 * the menu and its activity once the menu is no longer used.
	 */
	void removeDatabaseEventListeners() {
		// Detaches from the same five databases the adjust task registers on, and skips any that
		// are null.
		for (UpdatableDatabase db : new UpdatableDatabase[]{application.getAccountManager().getInteractDatabase(),
				application.getAccountManager().getDrugIdDatabase(), application.getAccountManager().getIVCDatabase(),
				application.getAccountManager().getDbByProductId(259), application.getAccountManager().getDbByProductId(261)}) {
			if (db != null) db.removeEventListener(eventListenerDatabase);
		}
	}

	/**
	 * Can be called from a background thread; the menu item is changed on the UI thread.
	 */
	private void setItemVisibleOnUiThread(final int menuItem, final boolean visible) {
		// Posted to the UI thread because the adjust task calls this from doInBackground. The id
		// must exist in the inflated menu, since findItem's result is used directly.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				getMenu().findItem(menuItem).setVisible(visible);
			}
		});
	}

	/**
	 * Called when the Drug ID menu item is selected.
	 */
	private void isDrugIdMenuItemOptionSelected() {
		// Usage is logged before any check, so the tap is recorded even when no dialog or
		// selection follows.
		application.getLexiUsageManager().logUsage(LexiUsageEvents.menuDrugIdTapped(document));

		DrugIdDatabase db = application.getAccountManager().getDrugIdDatabase();
		// A null database returns silently. Otherwise there are three outcomes. If the database is
		// present but not downloaded and not expired, a "needs update" alert is shown. If it is
		// expired, a subscription alert is shown. Otherwise a selection goes to the callback, but
		// only for a non-zero global id.
		if (db == null) return;
		if (db != null && !db.exists() && !db.isExpired()) {

			AlertDialog dialog = new AlertDialog.Builder(activity).create();

			dialog.setTitle(activity.getResources().getString(R.string.drugid_title));
			// String.replace substitutes every literal $1 in the template with the Drug ID title.
			dialog.setMessage(activity.getResources()
					.getString(R.string.database_needs_update_message)
					.replace("$1", activity.getResources().getString(R.string.drugid_title)));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();


		} else if (db.isExpired()) {

			AlertDialog dialog = new AlertDialog.Builder(activity).create();

			dialog.setTitle(resources.getString(R.string.drugid_title));
			// In this template $1 takes the feature title and $2 the renewal server string.
			String alertMessage = resources.getString(R.string.no_subscription_to_message);
			alertMessage = alertMessage.replace("$1", resources.getString(R.string.drugid_title));
			alertMessage = alertMessage.replace("$2", resources.getString(R.string.renewal_server));
			dialog.setMessage(alertMessage);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} else if (document.getGlobalId() != 0) {
			// Reached only for a non-zero global id, so 0 is treated as no id and nothing is sent
			// to the callback.
			DrugIdGlobalIDSelection selection = DrugIdGlobalIDSelection.createNewDrugIdGlobalIDSelection(document.getGlobalId());
			mCallback.addToDrugIDClicked(selection);
		}

	}

	/**
	 * Called when the 'Interact' menu item is selected. It adds the document's
	 * item to the interact selection and notifies the callback via
	 * addToInteractClicked.
	 */
	private void isInteractMenuItemSelected() {
		application.getLexiUsageManager().logUsage(LexiUsageEvents.menuInteractTapped(document));

		InteractDatabase db = application.getAccountManager().getInteractDatabase();
		// Same three-way check as Drug ID. The final branch has no global-id guard, and it hands
		// off to GoToInteractTask, which fills the Interact selection off the UI thread before
		// notifying the callback.
		if (db == null) return;
		if (db != null && !db.exists() && !db.isExpired()) {

			AlertDialog dialog = new AlertDialog.Builder(activity).create();

			dialog.setTitle(resources.getString(R.string.interact_title));
			dialog.setMessage(resources.getString(R.string.database_needs_update_message)
					.replace("$1", resources.getString(R.string.interact_title)));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} else if (db.isExpired()) {

			AlertDialog dialog = new AlertDialog.Builder(activity).create();

			dialog.setTitle(resources.getString(R.string.interact_title));
			String alertMessage = resources.getString(R.string.no_subscription_to_message);
			alertMessage = alertMessage.replace("$1", resources.getString(R.string.interact_title));
			alertMessage = alertMessage.replace("$2", resources.getString(R.string.renewal_server));
			dialog.setMessage(alertMessage);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} else {
			// Any GoToInteractTask still tracked is cancelled in the new task's onPreExecute.
			new GoToInteractTask().execute(document.getGlobalId());
		}
	}

	/**
	 * Called to update the application's copy of the IV compatible Analysis selection.
	 */
	private void isIVCMenuItemSelected() {
		application.getLexiUsageManager().logUsage(LexiUsageEvents.menuIVCTapped(document));

		IVCDatabase db = application.getAccountManager().getIVCDatabase();
		// Same checks and alerts as the Interact path, using the IVC title. The final branch runs
		// GoToIVCTask.
		if (db == null) return;
		if (db != null && !db.exists() && !db.isExpired()) {

			AlertDialog dialog = new AlertDialog.Builder(activity).create();

			dialog.setTitle(resources.getString(R.string.ivc_title));
			dialog.setMessage(resources.getString(R.string.database_needs_update_message)
					.replace("$1", resources.getString(R.string.ivc_title)));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} else if (db.isExpired()) {

			AlertDialog dialog = new AlertDialog.Builder(activity).create();

			dialog.setTitle(resources.getString(R.string.ivc_title));
			String alertMessage = resources.getString(R.string.no_subscription_to_message);
			alertMessage = alertMessage.replace("$1", resources.getString(R.string.ivc_title));
			alertMessage = alertMessage.replace("$2", resources.getString(R.string.renewal_server));
			dialog.setMessage(alertMessage);
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, resources.getString(R.string.ok_button_text), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();

		} else {
			new GoToIVCTask().execute(document.getGlobalId());
		}
	}

	/**
	 * Called when the PEDS menu item is selected.
	 */
	private void isPEDSMenuItemSelected() {
		// Looks up leaflets in product 261's library. Only the first matching document is shown,
		// and a null list means an alert has already been displayed.
		List<LibraryDocument> docs = leafletClick(261);
		if (docs != null && !docs.isEmpty()) {
			mCallback.showDocument(docs.get(0));
		}
	}

	/**
	 * Called when the Adult's menu item is selected.
	 */
	private void isPALSMenuItemSelected() {
		// Same as the pediatric path but against product 259.
		List<LibraryDocument> docs = leafletClick(259);
		if (docs != null && !docs.isEmpty()){
			mCallback.showDocument(docs.get(0));
		}
	}

	/**
	 * Callback that is invoked whenever print is requested.
	 */
	public void isPrintRequested() {
		// Logging needs a document, but the print job is still requested from the callback when
		// none is set.
		if (document != null) {
			application.getLexiUsageManager().logUsage(LexiUsageEvents.menuPrintTapped(document));
		}
		mCallback.createWebViewPrintJob();
	}

	/**
	 * This does the leaflet logic centrally where the only difference is the
	 * productId.
	 */
	private List<LibraryDocument> leafletClick(int productId) {

		String message;
		String title;

		// Stays null unless a library-module database carries the requested product id. The first
		// match wins and is cast to LibraryDatabase.
		LibraryDatabase db = null;

		// find the right database.
		for (UpdatableDatabase dbTmp : application.getAccountManager().getAllDatabasesInLibraryModule()) {
			// intValue() makes this a numeric comparison rather than a comparison of boxed Integer
			// identities.
			if (dbTmp.getProductId().intValue() == productId) {
				db = (LibraryDatabase) dbTmp;
				break;
			}
		}

		// No such database: a "document not found" alert is shown and null is returned.
		if (db == null) {
			title = resources.getString(R.string.doc_not_found_title);
			message = resources.getString(R.string.doc_not_found_message);
			AlertDialogFragment alertDialogFragment = AlertDialogFragment
					.newInstance(title, resources.getString(R.string.ok_button_text), message);

			alertDialogFragment.show(activity.getSupportFragmentManager(), "leatletClick");
			return null;
		}

		// Present but not downloaded: a warning naming the database title is shown and null is
		// returned.
		if (!db.exists()) {
			title = resources.getString(R.string.warning);
			message = resources.getString(R.string.have_access_but_need_update_message)
					.replace("$1", db.getTitle());
			AlertDialogFragment alertDialogFragment = AlertDialogFragment
					.newInstance(title, resources.getString(R.string.ok_button_text), message);
			alertDialogFragment.show(activity.getSupportFragmentManager(), "leatletClick");
			return null;
		}

		// While an update is being applied, the alert is shown but the method does not return; it
		// falls through and still returns the documents.
		if (db.isApplyUpdating()) {
			title = resources.getString(R.string.database_is_updating_title);
			// replaceAll treats its first argument as a regex, so the dollar sign is escaped to
			// match the literal $1 placeholder.
			message = resources.getString(R.string.database_is_applying_updates).replaceAll("\\$1", db.getTitle());
			AlertDialogFragment alertDialogFragment = AlertDialogFragment
					.newInstance(title, resources.getString(R.string.ok_button_text), message);
			alertDialogFragment.show(activity.getSupportFragmentManager(), "leatletClick");
		}

		// Collects the documents for the current document's global id into a new list that the
		// caller owns.
		List<LibraryDocument> docs = new ArrayList<>();
		docs.addAll(db.getDocuments(document.getGlobalId()));
		return docs;
	}

	private void isFavoritesMenuItemSelected() {
		FavoritesDatabase db = application.getFavoritesDb();
		// Works as a toggle: a document already in favorites is removed, otherwise it is stored.
		// Each branch logs its own event and shows a long toast with the document name in place of
		// $1.
		if (db.documentExistsInFavorites(document)) {
			application.getLexiUsageManager().logUsage(LexiUsageEvents.menuRemoveFavoriteTapped(document));
			db.deleteDocument(document);
			String template = resources.getString(R.string.removed_from_favorites_message);
			String msg = template.replace("$1", document.getName());
			Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		} else {
			application.getLexiUsageManager().logUsage(LexiUsageEvents.menuFavoriteTapped(document));
			db.storeDocument(document);
			String template = resources.getString(R.string.added_to_favorites_message);
			String msg = template.replace("$1", document.getName());
			Toast.makeText(application.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This queries the Menu to see if the menu Item is Visible.
	 *
	 * @param menuItem This is the menu item as an Integer value.
	 * @return
	 */
	public boolean isMenuItemVisible(int menuItem) {
		MenuItem item = getMenu().findItem(menuItem);
		// Returns false for ids absent from the menu as well as for hidden items.
		return item != null && item.isVisible();
	}

	public boolean isDocumentBookmarked() {
		// With no document loaded, nothing counts as bookmarked.
		if (document == null) return false;
		return application.getFavoritesDb().documentExistsInFavorites(document);
	}

	/**
	 * OverflowMenuClickedListener
	 */
	private class OverflowMenuClickedListener implements OnMenuItemClickListener {
		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// Maps each inflated item id to its handler and returns true to consume the click. Any
			// other id returns false, marking the click as unhandled.
			if (R.id.menu_item_drug_id == item.getItemId()) {
				isDrugIdMenuItemOptionSelected();
				return true;

			} else if (R.id.menu_item_interact == item.getItemId()) {
				isInteractMenuItemSelected();
				return true;

			} else if (R.id.menu_item_ivc == item.getItemId()) {
				isIVCMenuItemSelected();
				return true;

			} else if (R.id.menu_item_peds_leaflet == item.getItemId()) {
				// Leaflet usage is logged here, and only when a document is set, because the
				// leaflet handlers themselves log nothing.
				if (document != null) {
					application.getLexiUsageManager().logUsage(LexiUsageEvents.menuAdultTapped(document));
				}
				isPEDSMenuItemSelected();
				return true;

			} else if (R.id.menu_item_adult_leaflet == item.getItemId()) {
				if (document != null) {
					application.getLexiUsageManager().logUsage(LexiUsageEvents.menuPediatricTapped(document));
				}
				isPALSMenuItemSelected();
				return true;

			} else if (R.id.menu_item_print == item.getItemId()) {
				isPrintRequested();
				return true;

			} else {
				return false;
			}
		}
	}

	/**
	 * MenuUpdatableProgressEventListener
	 */
	private class MenuUpdatableProgressEventListener implements
			UpdatableDatabaseProgresssEventListener {

		@Override
		public void onDatabaseUpdateFinished(EventObject event) {

			// Runs when a registered database finishes updating. It only ever reveals items, never
			// hides them, and does nothing for sources that are not UpdatableDatabase or are
			// closed.
			if (event.getSource() instanceof UpdatableDatabase) {
				UpdatableDatabase db = (UpdatableDatabase) event.getSource();
				if (!db.isOpen()) {
					//database not open, return...
					return;
				}

				Menu menu = LibraryMonographOverflowMenu.this.getMenu();
				int globalId = document.getGlobalId();

				if (db instanceof DrugIdDatabase) {
					// For Drug ID, the account manager's current instance is queried rather than
					// the event source.
					DrugIdDatabase drugid = application.getAccountManager().getDrugIdDatabase();
					if (drugid.containsGlobalId(globalId)) {
						menu.findItem(R.id.menu_item_drug_id).setVisible(true);
					}
				} else if (db instanceof InteractDatabase) {
					InteractDatabase interact = (InteractDatabase) db;
					AnalysisItem item = interact.getItemForGlobalID(globalId);
					if (item != null) {
						menu.findItem(R.id.menu_item_interact).setVisible(true);
					}
				} else if (db instanceof IVCDatabase) {
					IVCDatabase ivc = (IVCDatabase) db;
					AnalysisItem item = ivc.getItemForGlobalID(globalId);
					if (item != null) {
						menu.findItem(R.id.menu_item_ivc).setVisible(true);
					}
				} else if (db instanceof LibraryDatabase) {
					LibraryDatabase library = (LibraryDatabase) db;
					// A leaflet item appears only when the updated library is 259 or 261, is not
					// the library the current document came from, and has documents for its global
					// id. For example, a document from 259 gains nothing when 259 updates, while a
					// 261 update with matches reveals the pediatric item.
					if (library.getProductId() == 259 && document.getDAO().getProductId() != 259) {
						List<LibraryDocument> docs = library.getDocuments(globalId);
						if (docs.size() > 0) {
							menu.findItem(R.id.menu_item_adult_leaflet).setVisible(true);
						}
					} else if (library.getProductId() == 261 && document.getDAO().getProductId() != 261) {
						List<LibraryDocument> docs = library.getDocuments(globalId);
						if (docs.size() > 0) {
							menu.findItem(R.id.menu_item_peds_leaflet).setVisible(true);
						}
					}
				}
			}
		}

		@Override
		public void onDatabaseUpdateProgress(EventObject event) {
		}
	}

	/**
	 * GoToIVCTask
	 */
	private class GoToIVCTask extends ThreadPoolAsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Cancels any IVC task still tracked and records this one as current.
			if (asyncIVCTask != null) {
				asyncIVCTask.cancel(true);
			}
			asyncIVCTask = this;
		}

		@Override
		protected Void doInBackground(Integer... params) {

			AnalysisSelection selection = application.getAnalysisSelection();
			IVCDatabase ivc = application.getAccountManager().getIVCDatabase();
			// Looks up the IVC item for the global id passed to execute and adds it to every
			// section of the application's analysis selection whose id is 0.
			AnalysisItem item = ivc.getItemForGlobalID(params[0]);

			for (AnalysisSection section : selection.getSections()) {
				if (section.getSectionID() == 0) {
					section.addItem(item);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// On the UI thread, the callback is notified and the tracking slot is cleared.
			mCallback.addToIVCompatClicked();
			asyncIVCTask = null;
		}
	}

	/**
	 * GoToInteractTask
	 */
	private class GoToInteractTask extends ThreadPoolAsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			// Same single-slot tracking as GoToIVCTask, but for the Interact selection.
			if (asyncInteractGoTo != null) {
				asyncInteractGoTo.cancel(true);
			}
			asyncInteractGoTo = this;
		}

		@Override
		protected Void doInBackground(Integer... params) {

			AnalysisSelection selection = application.getInteractAnalysisSelection();
			InteractDatabase interact = application.getAccountManager().getInteractDatabase();
			// Adds the Interact item for the global id to every section with id 0 in the
			// application's Interact selection.
			AnalysisItem item = interact.getItemForGlobalID(params[0]);

			for (AnalysisSection section : selection.getSections()) {
				if (section.getSectionID() == 0) {
					section.addItem(item);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mCallback.addToInteractClicked();
			asyncInteractGoTo = null;
		}
	}

	/**
	 * This takes an asynchronously provided document and decides what menu items are visible based on the application content.
	 */
	private class AsyncAdjustVisibleMenuItems extends ThreadPoolAsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// UI thread
			if (asyncMenuFromDocument != null) {
				// Cancels the previous adjust run and records this one as current.
				asyncMenuFromDocument.cancel(true);
			}
			asyncMenuFromDocument = this;
		}

		@Override
		protected Void doInBackground(Void... params) {
			InteractDatabase interact;
			DrugIdDatabase drugId;
			IVCDatabase ivc;

			int globalId;
			int productId;

			interact = application.getAccountManager().getInteractDatabase();
			drugId = application.getAccountManager().getDrugIdDatabase();
			ivc = application.getAccountManager().getIVCDatabase();

			// The global id selects rows in each database. The product id of the document's own
			// DAO suppresses the leaflet that the document already belongs to.
			globalId = document.getGlobalId();
			productId = document.getDAO().getProductId();

			//Interact

			//add event listener so the menu is updated once the database finishes updating.

			if (interact != null) {
				// The listener is added before the visibility check, so an update finishing later
				// can still reveal the item; removeDatabaseEventListeners undoes this.
				interact.addEventListener(eventListenerDatabase);
			}
			// Hidden if the database is absent, not downloaded, applying an update, or has no item
			// for the global id; shown otherwise. For example, a downloaded database in mid-update
			// hides the item until the listener reveals it.
			if (interact == null || !interact.exists() || interact.isApplyUpdating() || interact.getItemForGlobalID(globalId) == null) {
				setItemVisibleOnUiThread(R.id.menu_item_interact, false);
			} else {
				setItemVisibleOnUiThread(R.id.menu_item_interact, true);
			}


			//DrugID
			if (drugId != null) {
				drugId.addEventListener(eventListenerDatabase);
			}
			// Same rule as Interact, with containsGlobalId as the content test.
			if (drugId == null || !drugId.exists() || drugId.isApplyUpdating() || !drugId.containsGlobalId(globalId)) {
				setItemVisibleOnUiThread(R.id.menu_item_drug_id, false);
			} else {
				setItemVisibleOnUiThread(R.id.menu_item_drug_id, true);
			}

			//IVC
			if (ivc != null) {
				ivc.addEventListener(eventListenerDatabase);
			}
			if (ivc == null || !ivc.exists() || ivc.isApplyUpdating() || ivc.getItemForGlobalID(globalId) == null) {
				setItemVisibleOnUiThread(R.id.menu_item_ivc, false);
			} else {
				setItemVisibleOnUiThread(R.id.menu_item_ivc, true);
			}

			//Leaflets
			LibraryDatabase db = application.getAccountManager().getDbByProductId(259);
			if (db != null) {
				db.addEventListener(eventListenerDatabase);
			}
			// Besides the usual checks, this stays hidden when the document itself comes from
			// product 259. For example, productId 259 hides it even when getDocuments returns
			// matches.
			if (db == null || !db.exists() || db.isApplyUpdating() || db.getDocuments(globalId).size() <= 0 || productId == 259) {
				setItemVisibleOnUiThread(R.id.menu_item_adult_leaflet, false);
			} else {
				setItemVisibleOnUiThread(R.id.menu_item_adult_leaflet, true);
			}

			//PEDS
			db = application.getAccountManager().getDbByProductId(261);
			if (db != null) {
				db.addEventListener(eventListenerDatabase);
			}
			// Same rule as the adult leaflet, keyed to product 261 and the pediatric item.
			if (db == null || !db.exists() || db.isApplyUpdating() || db.getDocuments(globalId).size() <= 0 || productId == 261) {
				setItemVisibleOnUiThread(R.id.menu_item_peds_leaflet, false);
			} else {
				setItemVisibleOnUiThread(R.id.menu_item_peds_leaflet, true);
			}

			// Print is hidden for calculator documents.
			setItemVisibleOnUiThread(R.id.menu_item_print, isAllowPrint());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			//ui thread.
		}
	}
}
