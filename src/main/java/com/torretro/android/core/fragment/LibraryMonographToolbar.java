/*
 * Builds the bottom toolbar shown over a library monograph. Its buttons take the current document
 * to drug identification, interaction analysis, IV compatibility or the adult or pediatric
 * leaflet, or add it to or remove it from favorites. The host sets the callback and calls
 * loadToolbarItemsForDocument after onCreateView; the load task checks off the UI thread which
 * databases exist, are not applying updates and contain the document's global id, and posts each
 * button's state to the UI thread. The same task registers the fragment as an update listener on
 * each database it finds, so onDatabaseUpdateFinished can reveal buttons later, and onDestroy
 * unregisters it. Taps either show an alert or hand a selection or document to the callback.
 */
package com.torretro.android.core.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torretro.android.core.R;
import com.torretro.android.core.ThreadPoolAsyncTask;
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
import java.util.Collection;
import java.util.EventObject;
import java.util.List;

public class LibraryMonographToolbar extends Fragment implements UpdatableDatabaseProgresssEventListener {

	/**
	 * Set in onCreate from the host activity's application; click handlers, tasks and onDestroy
	 * all reach the databases through it, so none of them may run before onCreate.
	 */
	private LexiApplication mApplication;

	/**
	 * Receives navigation requests and is called without a null check, so it must be set before
	 * any button is tapped or any Interact or IVC task finishes.
	 */
	private LibraryMonographCallback mCallback;

	/**
	 * The Interact task now pending, or null; each new one cancels the previous one in
	 * onPreExecute and clears this field in onPostExecute.
	 */
	private GoToInteractTask goToInteractTask = null;

	private GoToIVCTask goToIVCTask = null;

	/**
	 * The toolbar load task now pending, or null; a second loadToolbarItemsForDocument call
	 * cancels the earlier load through this field.
	 */
	private LoadToolbarInMonograph mLoadToolbarTask;

	// UI references.
	private LibraryDocument mDocument;
	/**
	 * Returned by getToolbarLayout and made visible only when LoadToolbarInMonograph finishes;
	 * null before onCreateView.
	 */
	private HorizontalScrollView monographToolbarView;
	private ImageButton drugIDButton;
	private ImageButton interactButton;
	private ImageButton ivcButton;
	private ImageButton adultLeafletButton;
	private ImageButton pedsLeafletButton;
	private ImageButton favoriteButton;

	public View getToolbarLayout() {
		return monographToolbarView;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Requests cancellation of every task still stored here; the fields are not cleared, and
		// the next task of the same kind cancels the stored one again in onPreExecute.
		if (this.goToInteractTask != null)
			this.goToInteractTask.cancel(true);
		if (this.goToIVCTask != null)
			this.goToIVCTask.cancel(true);
		if (mLoadToolbarTask != null)
			mLoadToolbarTask.cancel(true);

	}

	@Override
	public void onDestroy() {

		// Undoes the addEventListener calls made by LoadToolbarInMonograph on the same five
		// databases, looked up the same way, so update events stop reaching this fragment.
		DrugIdDatabase drugIdDb = mApplication.getAccountManager().getDrugIdDatabase();
		if (drugIdDb != null)
			drugIdDb.removeEventListener(this);

		InteractDatabase interactDb = mApplication.getAccountManager().getInteractDatabase();
		if (interactDb != null)
			interactDb.removeEventListener(this);

		IVCDatabase ivcDB = mApplication.getAccountManager().getIVCDatabase();
		if (ivcDB != null)
			ivcDB.removeEventListener(this);

		// 259: adult leaflet product, 261: pediatric leaflet product
		LibraryDatabase adultPALSDb = mApplication.getAccountManager().getDbByProductId(259);
		if (adultPALSDb != null)
			adultPALSDb.removeEventListener(this);

		LibraryDatabase pedsPALSDb = mApplication.getAccountManager().getDbByProductId(261);
		if (pedsPALSDb != null)
			pedsPALSDb.removeEventListener(this);

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host's Application to be a LexiApplication; any other application
		// class fails here with a ClassCastException.
		mApplication = (LexiApplication) getActivity().getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated with a null parent, so layout parameters on the XML root are not resolved
		// against the container.
		View v = inflater.inflate(R.layout.library_monograph_toolbar, null);

		View toolbarLayout = v.findViewById(R.id.library_toolbar_layout);		
		// setAlpha takes 0 to 255, so 153 draws the toolbar background at 153/255, about 60%
		// opacity.
		toolbarLayout.getBackground().setAlpha(153);

		monographToolbarView = (HorizontalScrollView) v.findViewById(R.id.bottom_toolbar_layout);

		drugIDButton = (ImageButton) v.findViewById(R.id.drugIdButton);
		// Below API level 11 the Drug ID button is hidden and gets no listener;
		// setDrugIdButtonVisibilityFromBackground and onDatabaseUpdateFinished check the same
		// level, so it stays hidden there.
		if (Build.VERSION.SDK_INT < 11) {
			drugIDButton.setVisibility(View.GONE);
		} else {
			drugIDButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Usage is logged before any check, so taps that end in an alert are counted
					// as well.
					mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.menuDrugIdTapped(mDocument));

					DrugIdDatabase drugIdDb = mApplication.getAccountManager().getDrugIdDatabase();

					// Database present, its data does not exist yet and it is not expired: shows
					// the needs-update message with $1 replaced by the Drug ID title.
					if ((drugIdDb != null) && ((!drugIdDb.exists()) && !drugIdDb.isExpired())) {
						AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
						alert.setTitle(getResources().getString(R.string.drugid_title));
						alert.setMessage(getResources().getString(R.string.database_needs_update_message).replace("$1",
								getResources().getString(R.string.drugid_title)));
						alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alert.show();
					} else if (drugIdDb.isExpired()) {
						AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
						alert.setTitle(getResources().getString(R.string.drugid_title));
						alert.setMessage(getResources().getString(R.string.no_subscription_to_message)
								.replace("$1", getResources().getString(R.string.drugid_title))
								.replace("$2", getResources().getString(R.string.renewal_server)));
						alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alert.show();
					} else {
						// A global id of 0 is passed over without a message, so no Drug ID
						// selection is built for such documents.
						if (mDocument.getGlobalId() != 0) {
							DrugIdGlobalIDSelection selection = DrugIdGlobalIDSelection.createNewDrugIdGlobalIDSelection(mDocument.getGlobalId());
							mCallback.addToDrugIDClicked(selection);
						}
					}
				}
			});
		}

		interactButton = (ImageButton) v.findViewById(R.id.interactButton);
		interactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.menuInteractTapped(mDocument));
				InteractDatabase interactDb = mApplication.getAccountManager().getInteractDatabase();
				// Same three-way choice as Drug ID: needs-update alert, expired alert, or else
				// GoToInteractTask with the document's global id, which does the item lookup off
				// the UI thread.
				if ((interactDb != null) && ((!interactDb.exists()) && !interactDb.isExpired())) {
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
					alert.setTitle(getResources().getString(R.string.interact_title));
					alert.setMessage(getResources().getString(R.string.database_needs_update_message).replace("$1",
							getResources().getString(R.string.interact_title)));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alert.show();
				} else if (interactDb.isExpired()) {
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
					alert.setTitle(getResources().getString(R.string.interact_title));
					alert.setMessage(getResources().getString(R.string.no_subscription_to_message)
							.replace("$1", getResources().getString(R.string.interact_title))
							.replace("$2", getResources().getString(R.string.renewal_server)));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alert.show();
				} else {
					new GoToInteractTask().execute(mDocument.getGlobalId());
				}
			}
		});
		ivcButton = (ImageButton) v.findViewById(R.id.ivcButton);
		ivcButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.menuIVCTapped(mDocument));
				IVCDatabase ivcDb = mApplication.getAccountManager().getIVCDatabase();
				// As for Interact, but the final branch runs GoToIVCTask, which feeds the IV
				// compatibility selection.
				if ((ivcDb != null) && ((!ivcDb.exists()) && !ivcDb.isExpired())) {
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
					alert.setTitle(getResources().getString(R.string.ivc_title));
					alert.setMessage(getResources().getString(R.string.database_needs_update_message).replace("$1",
							getResources().getString(R.string.ivc_title)));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alert.show();
				} else if (ivcDb.isExpired()) {
					AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
					alert.setTitle(getResources().getString(R.string.ivc_title));
					alert.setMessage(getResources().getString(R.string.no_subscription_to_message)
							.replace("$1", getResources().getString(R.string.ivc_title))
							.replace("$2", getResources().getString(R.string.renewal_server)));
					alert.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.ok_button_text),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					alert.show();
				} else {
					new GoToIVCTask().execute(mDocument.getGlobalId());
				}
			}
		});

		pedsLeafletButton = (ImageButton) v.findViewById(R.id.pedLeafletButton);
		pedsLeafletButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 261 selects the pediatric leaflet database; null means leatletClick already
				// showed an alert, an empty list opens nothing, and otherwise only the first
				// document is shown.
				List<LibraryDocument> docs = leatletClick(261);
				if (docs != null && !docs.isEmpty()) {
					mCallback.showDocument(docs.get(0));
				}
			}
		});
		
		adultLeafletButton = (ImageButton) v.findViewById(R.id.adultLeafletButton);
		adultLeafletButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the pediatric button, using product id 259.
				List<LibraryDocument> docs = leatletClick(259);
				if (docs != null && !docs.isEmpty()) {
					mCallback.showDocument(docs.get(0));
				}
			}
		});

		
		
		favoriteButton = (ImageButton) v.findViewById(R.id.addRemoveFavButton);
		favoriteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoritesDatabase db = mApplication.getFavoritesDb();
				// Toggles on the stored favorites state, not on the icon, then sets the icon to
				// the opposite action: remove_favorites after adding, add_favorites after
				// removing, matching what LoadToolbarInMonograph chose.
				if (db.documentExistsInFavorites(mDocument)) {
					mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.menuRemoveFavoriteTapped(mDocument));
					db.deleteDocument(mDocument);
					// The $1 placeholder in the message is replaced with the document's name.
					String msg = getResources().getString(R.string.removed_from_favorites_message).replace("$1", mDocument.getName());
					favoriteButton.setImageResource(R.drawable.add_favorites);
					Toast.makeText(mApplication.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				} else {
					mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.menuFavoriteTapped(mDocument));
					db.storeDocument(mDocument);
					String msg = getResources().getString(R.string.added_to_favorites_message).replace("$1", mDocument.getName());
					favoriteButton.setImageResource(R.drawable.remove_favorites);
					Toast.makeText(mApplication.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
				}
			}
		});

		return v;
	}

	/**
	 * Takes the first library-module database whose product id matches. Returns null after an
	 * alert when none matches or its data does not exist. While updates are being applied it shows
	 * an alert yet still reads the documents. Otherwise returns a new list of the documents for
	 * the current global id, which may be empty.
	 */
	private List<LibraryDocument> leatletClick(int productId) {

		LibraryDatabase libraryDb = null;

		Collection<UpdatableDatabase> databases = mApplication.getAccountManager().getAllDatabasesInLibraryModule();
		for (UpdatableDatabase updatableDatabase : databases) {
			if (updatableDatabase.getProductId() == productId) {
				// The cast requires any library-module database with a matching product id to be a
				// LibraryDatabase.
				libraryDb = (LibraryDatabase) updatableDatabase;
				break;
			}
		}
		if (libraryDb == null) {
			String title = getResources().getString(R.string.doc_not_found_title);
			String message = getResources().getString(R.string.doc_not_found_message);
			AlertDialogFragment.newInstance(title, getResources().getString(R.string.ok_button_text), message).show(getFragmentManager(),
					"leatletClick");
			return null;
		}
		if (!libraryDb.exists()) {
			String title = getResources().getString(R.string.warning);
			String message = getResources().getString(R.string.have_access_but_need_update_message).replace("$1", libraryDb.getTitle());
			AlertDialogFragment.newInstance(title, getResources().getString(R.string.ok_button_text), message).show(getFragmentManager(),
					"leatletClick");
			return null;
		}

		if (libraryDb.isApplyUpdating()) {
			String title = getResources().getString(R.string.database_is_updating_title);
			String message = getResources().getString(R.string.database_is_applying_updates).replaceAll("\\$1", libraryDb.getTitle());
			AlertDialogFragment.newInstance(title, getResources().getString(R.string.ok_button_text), message).show(getFragmentManager(),
					"leatletClick");
		}

		// Copied into a fresh ArrayList, so callers receive a list of their own rather than the
		// collection getDocuments returned.
		List<LibraryDocument> documents = new ArrayList<LibraryDocument>();

		documents.addAll(libraryDb.getDocuments(this.mDocument.getGlobalId()));
		return documents;
	}

	/**
	 * Must be called before taps or task completions, because the callback is used unchecked.
	 */
	public void setLibraryMonographToolBarCallback(LibraryMonographCallback cb) {
		this.mCallback = cb;
	}

	/**
	 * Stores the document before starting the task because doInBackground reads mDocument for its
	 * ids. Requires onCreateView to have run, since the task reads and posts to the buttons; a
	 * repeat call cancels the earlier load in onPreExecute.
	 */
	public void loadToolbarItemsForDocument(LibraryDocument document) {
		this.mDocument = document;
		new LoadToolbarInMonograph().execute();
	}

	/**
	 * Adds the Interact item for the given global id to the interaction selection held by the
	 * application, then notifies the callback. Only one runs at a time: onPreExecute cancels the
	 * task stored in goToInteractTask and takes its place.
	 */
	private class GoToInteractTask extends ThreadPoolAsyncTask<Integer, Void, Void> {

		private AnalysisSelection mAnalysisSelection;

		@Override
		protected void onPreExecute() {
			if (goToInteractTask != null)
				goToInteractTask.cancel(true);
			goToInteractTask = this;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// The selection is held by the application, so the item added below remains in it
			// after this task ends.
			mAnalysisSelection = mApplication.getInteractAnalysisSelection();
			AnalysisItem i = mApplication.getAccountManager().getInteractDatabase().getItemForGlobalID(params[0]);
			// Only sections with ID 0 receive the item; if the selection has no such section
			// nothing is added, yet the callback still runs.
			for (AnalysisSection section : mAnalysisSelection.getSections()) {
				if (section.getSectionID() == 0)
					section.addItem(i);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mCallback.addToInteractClicked();
			goToInteractTask = null;
		}
	}

	/**
	 * Same as GoToInteractTask, but reads the IVC database and the application's general analysis
	 * selection, and reports through addToIVCompatClicked.
	 */
	private class GoToIVCTask extends ThreadPoolAsyncTask<Integer, Void, Void> {

		private AnalysisSelection mAnalysisSelection;

		@Override
		protected void onPreExecute() {
			if (goToIVCTask != null)
				goToIVCTask.cancel(true);
			goToIVCTask = this;
		}

		@Override
		protected Void doInBackground(Integer... params) {
			mAnalysisSelection = mApplication.getAnalysisSelection();
			AnalysisItem i = mApplication.getAccountManager().getIVCDatabase().getItemForGlobalID(params[0]);
			for (AnalysisSection section : mAnalysisSelection.getSections()) {
				if (section.getSectionID() == 0)
					section.addItem(i);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mCallback.addToIVCompatClicked();
			goToIVCTask = null;
		}
	}

	/**
	 * Decides each button's state for mDocument off the UI thread and registers this fragment on
	 * every database it finds, so a button hidden now can still be revealed by
	 * onDatabaseUpdateFinished.
	 */
	private class LoadToolbarInMonograph extends ThreadPoolAsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (mLoadToolbarTask != null)
				mLoadToolbarTask.cancel(true);
			mLoadToolbarTask = this;
		}

		@Override
		protected Void doInBackground(Void... params) {
			InteractDatabase interactDb = mApplication.getAccountManager().getInteractDatabase();
			DrugIdDatabase drugIdDb = mApplication.getAccountManager().getDrugIdDatabase();
			IVCDatabase ivcDB = mApplication.getAccountManager().getIVCDatabase();
			FavoritesDatabase favoritesDB = mApplication.getAccountManager().getFavoritesDb();

			// Copied into locals once, so all checks below use the same ids even if mDocument is
			// replaced while the task runs.
			final int globalId = mDocument.getGlobalId();
			final String title = mDocument.getName(); 
			final int docId = mDocument.getDocId();
			final int productId = mDocument.getDAO().getProductId();

			 if (interactDb != null)
			 interactDb.addEventListener(LibraryMonographToolbar.this);
			 // Visible only when the database exists, is not applying updates and has an item for
			 // this global id; any other case, including a null database, hides the button.
			 if ((interactDb != null)&&((interactDb.exists())&&(!interactDb.isApplyUpdating()))&&(interactDb.getItemForGlobalID(globalId) !=
			 null))
			 setInteractButtonVisibilityFromBackground(View.VISIBLE);
			 else
			 setInteractButtonVisibilityFromBackground(View.GONE);
	
			 if (drugIdDb != null)
			 drugIdDb.addEventListener(LibraryMonographToolbar.this);
			 if ((drugIdDb != null)&&((drugIdDb.exists())&&(!drugIdDb.isApplyUpdating()))&&(drugIdDb.containsGlobalId(globalId)))
			 setDrugIdButtonVisibilityFromBackground(View.VISIBLE);
			 else
			 setDrugIdButtonVisibilityFromBackground(View.GONE);
	
			 if (ivcDB != null)
			 ivcDB.addEventListener(LibraryMonographToolbar.this);
			 if ((ivcDB != null)&&((ivcDB.exists())&&(!ivcDB.isApplyUpdating()))&&(ivcDB.getItemForGlobalID(globalId) != null))
			 setIVCButtonVisibilityFromBackground(View.VISIBLE);
			 else
			 setIVCButtonVisibilityFromBackground(View.GONE);


			// A leaflet button also needs the current document to come from another product. For
			// example, while viewing a product 259 document the adult button stays hidden even if
			// 259 holds documents for the same global id.
			int adultProdID = 259;
			LibraryDatabase adultLayletDb = mApplication.getAccountManager().getDbByProductId(adultProdID);
			if (adultLayletDb != null)
				adultLayletDb.addEventListener(LibraryMonographToolbar.this);
			if (adultLayletDb != null && adultLayletDb.exists() && !adultLayletDb.isApplyUpdating() && adultLayletDb.getDocuments(globalId).size() > 0
					&& productId != adultProdID)
				setAdultPalsButtonVisibilityFromBackground(View.VISIBLE);
			else
				setAdultPalsButtonVisibilityFromBackground(View.GONE);

			int pedstProdID = 261;
			LibraryDatabase pedsLayletDb = mApplication.getAccountManager().getDbByProductId(pedstProdID);
			if (pedsLayletDb != null)
				pedsLayletDb.addEventListener(LibraryMonographToolbar.this);
			if (pedsLayletDb != null && pedsLayletDb.exists() && !pedsLayletDb.isApplyUpdating() && pedsLayletDb.getDocuments(globalId).size() > 0
					&& productId != pedstProdID)
				setPedsPalsButtonVisibilityFromBackground(View.VISIBLE);
			else
				setPedsPalsButtonVisibilityFromBackground(View.GONE);
			// Matched by doc id, global id and name, whereas the click handler passes the whole
			// document.
			if (favoritesDB.documentExistsInFavorites(docId, globalId, title)) {
				setFavoriteButtonImageFromBackground(R.drawable.remove_favorites);
			} else {
				setFavoriteButtonImageFromBackground(R.drawable.add_favorites);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void notUsed) {
			// The visibility posts from doInBackground were queued on the main thread before this
			// runs, so the buttons reach their final state no later than the toolbar appears.
			monographToolbarView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Callable from any thread: compares the current visibility and posts a change only when it
	 * differs. The comparison runs before the post executes, so two quick calls with different
	 * values both post and the later one wins.
	 */
	public void setInteractButtonVisibilityFromBackground(final int visible) {
		if (interactButton.getVisibility() != visible) {
			interactButton.post(new Runnable() {
				public void run() {
					interactButton.setVisibility(visible);
				}
			});
		}
	}

	/**
	 * Returns early below API level 11, leaving the button hidden as onCreateView set it.
	 */
	public void setDrugIdButtonVisibilityFromBackground(final int visible) {
		if (Build.VERSION.SDK_INT < 11)
			return;
		if (drugIDButton.getVisibility() != visible) {
			drugIDButton.post(new Runnable() {
				public void run() {
					drugIDButton.setVisibility(visible);
				}
			});
		}
	}

	public void setIVCButtonVisibilityFromBackground(final int visible) {
		if (ivcButton.getVisibility() != visible) {
			ivcButton.post(new Runnable() {
				public void run() {
					ivcButton.setVisibility(visible);
				}
			});
		}
	}

	public void setAdultPalsButtonVisibilityFromBackground(final int visible) {
		if (adultLeafletButton.getVisibility() != visible) {
			adultLeafletButton.post(new Runnable() {
				public void run() {
					adultLeafletButton.setVisibility(visible);
				}
			});
		}
	}

	public void setPedsPalsButtonVisibilityFromBackground(final int visible) {
		if (pedsLeafletButton.getVisibility() != visible) {
			pedsLeafletButton.post(new Runnable() {
				public void run() {
					pedsLeafletButton.setVisibility(visible);
				}
			});
		}
	}

	/**
	 * Always posts, even when the button already shows this image.
	 */
	public void setFavoriteButtonImageFromBackground(final int rid) {
		favoriteButton.post(new Runnable() {
			public void run() {
				favoriteButton.setImageResource(rid);
			}
		});
	}

	/**
	 * Progress events are ignored; only a finished update changes the toolbar.
	 */
	@Override
	public void onDatabaseUpdateProgress(EventObject event) {
	}

	/**
	 * Only ever reveals buttons: a finished update that leaves a database without this document
	 * never hides its button. It reads mDocument, which is set before LoadToolbarInMonograph
	 * registers this listener, and the setters post to the UI thread whichever thread raises the
	 * event.
	 */
	@Override
	public void onDatabaseUpdateFinished(EventObject event) {
		if (event.getSource() instanceof UpdatableDatabase) {
			UpdatableDatabase db = (UpdatableDatabase) event.getSource();

			getActivity();
			int globalID = mDocument.getGlobalId();

			if (db instanceof DrugIdDatabase) {
				// Unlike the initial load, this checks only that the global id is now present, not
				// exists or isApplyUpdating.
				if ((Build.VERSION.SDK_INT >= 11) && (mApplication.getAccountManager().getDrugIdDatabase().containsGlobalId(globalID))) {
					setDrugIdButtonVisibilityFromBackground(View.VISIBLE);
				}
			} else if (db instanceof InteractDatabase) {
				InteractDatabase idb = (InteractDatabase) db;
				AnalysisItem interactItem = idb.getItemForGlobalID(globalID);
				if (interactItem != null) {
					setInteractButtonVisibilityFromBackground(View.VISIBLE);
				}
			} else if (db instanceof IVCDatabase) {
				IVCDatabase idb = (IVCDatabase) db;
				AnalysisItem ivcItem = idb.getItemForGlobalID(globalID);
				if (ivcItem != null) {
					setIVCButtonVisibilityFromBackground(View.VISIBLE);
				}
			} else if (db instanceof LibraryDatabase) {
				// Same rule as the initial load: a leaflet button shows only if the finished
				// database is 259 or 261, holds documents for this global id, and is not the
				// product of the document being viewed.
				if (((LibraryDatabase) db).getProductId() == 259) {
					if ((mDocument.getDAO().getProductId() != 259)
							&& (((LibraryDatabase) db).getDocuments(globalID).size() > 0)) {
						setAdultPalsButtonVisibilityFromBackground(View.VISIBLE);
					}
				} else if (((LibraryDatabase) db).getProductId() == 261) {
					if ((mDocument.getDAO().getProductId() != 261)
							&& (((LibraryDatabase) db).getDocuments(globalID).size() > 0)) {
						setPedsPalsButtonVisibilityFromBackground(View.VISIBLE);
					}
				}
			}
		}
	}
}
