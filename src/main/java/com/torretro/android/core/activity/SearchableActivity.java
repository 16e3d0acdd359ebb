/*
 * Adds an action-bar search box to activities whose content fragment implements SearchFragment,
 * and sends typed or submitted queries to that fragment. onCreate restores the search flags and
 * query from the intent and from saved state. onCreateOptionsMenu inflates the search menu, and
 * postSearchSetup wires its listeners. launchKeyboardOnLoad, called back by the fragment, may
 * expand the box as soon as the screen loads. Subclasses use the three abstract methods to pick
 * the fragment that receives queries and to choose whether each keystroke or only a submit runs a
 * search; mSearchMode, mShowSearchView and mSearchQuery hold the shared state and are written out
 * in onSaveInstanceState.
 */
package com.torretro.android.core.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.torretro.android.core.R;
import com.torretro.android.core.enums.Module;
import com.torretro.android.core.fragment.AlertDialogFragment;
import com.torretro.android.core.fragment.SearchFragment;
import com.torretro.android.core.managers.NavigationManager;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.ui.SavedTextSearchView;

public abstract class SearchableActivity extends BaseActionBarActivity implements SearchFragment.SearchShowKeyboardCallback {

    /**
     * Fragment tags kept for subclasses; this class does not read them.
     */
    protected static String FILTERED_LIST_FRAGMENT_TAG = "filteredListFragment";
    protected static String INDEX_FRAGMENT_TAG = "indexFragment";
    protected static String LIBRARY_LIST_FRAGMENT_TAG = "libraryListFragment";

	// Search
	protected boolean mSearchMode = false;
    /**
     * True while the search box should be shown expanded; it is set by the "showSearchView" extra,
     * by expanding the menu item and by saved state, and cleared when the box collapses.
     */
    protected boolean mShowSearchView = false;
    protected SavedTextSearchView mSearchView;
    /**
     * The last query sent to the fragment or restored from state; launchKeyboardOnLoad writes it
     * back into the view.
     */
    protected String mSearchQuery;
    protected MenuItem mSearchMenuItem;

    @Override
    public void onCreate(Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Only the presence of the key is tested here, not its value, and the query starts empty
        // so the opened box shows no text.
        if ((extras != null) && extras.containsKey("showSearchView")) {
            // App was launched to show search view
            mShowSearchView = true;
            mSearchQuery = "";
        }

        // Saved state is read after the intent, so after recreation its values replace those set
        // from the extra.
        if (aSavedInstanceState != null) {
        	mSearchQuery = aSavedInstanceState.getString("query");
	        mSearchMode = aSavedInstanceState.getBoolean("searchMode");
	        mShowSearchView = aSavedInstanceState.getBoolean("showSearchView");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The search item is offered only when no database is tracked or the tracked one has not
        // expired; with the drawer open, every item is hidden instead.
        if (mUpdatableDatabase == null || !mUpdatableDatabase.isExpired()) {

        	if (!isDrawerOpen()) {
        		// add search to options menu
                if ( getFragmentWithSearchFocus() != null && getFragmentWithSearchFocus().shouldEnableInlineSearch()) {
                    // Inflated only when a focused fragment exists and asks for inline search.
                    this.getMenuInflater().inflate(R.menu.search_menu, menu);
                    postSearchSetup(menu);
                }
	    	} else {
	    		for (int i = 0; i < menu.size(); i++) {
	            	menu.getItem(i).setVisible(false);
	            }
	
	        }
		}

        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Must run after search_menu is inflated, because it looks up library_search in the menu and
	 * casts its action view to SavedTextSearchView.
	 */
	private void postSearchSetup(final Menu menu) {
        // Get the SearchView and set the searchable configuration
        mSearchMenuItem = menu.findItem(R.id.library_search);
        mSearchView = (SavedTextSearchView) MenuItemCompat.getActionView(mSearchMenuItem);

        modifySearchUI(mSearchView);

        // set this important flag
        mSearchView.setImeOptions(mSearchView.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_FLAG_NO_FULLSCREEN);

        // Expanding hides every other menu item so the box fills the bar; collapsing ends the
        // search and shows all items again.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {

            public boolean onMenuItemActionCollapse(MenuItem item) {
                closeSearchQuery();

                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setVisible(true);
                }
                return true;
            }

            public boolean onMenuItemActionExpand(MenuItem item) {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getItemId() != R.id.library_search)
                        menu.getItem(i).setVisible(false);
                        mShowSearchView = true;
                }

                return true;
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            public boolean onQueryTextChange(String newText) {

                // Live search runs only if the subclass allows it; the empty check skips a call
                // when both the new text and the previous query are empty, but clearing "ab" to ""
                // still sends "" so the fragment can reset.
                if (doesFragmentSupportonQueryTextChange()
                        && ((!newText.equals("")) || (mSearchQuery != null && (!mSearchQuery.equals(""))))) {

                    executeSearchQuery(newText);
                }

                // Returning false leaves the default SearchView handling in place.
                return false;
            }

            public boolean onQueryTextSubmit(String text) {

                // With live search on, typing has already run the query, so a submit does nothing
                // more; otherwise the checks below run in order: books first, then length.
                if (doesFragmentSupportonQueryTextChange())
                    return false;

                if (!hasBooks()) {
                    AlertDialogFragment alert = AlertDialogFragment.newInstance(getString(R.string.search), getString(R.string.ok_button_text),
                            getString(R.string.search_no_databases));
                    alert.show(getSupportFragmentManager(), "Alert Dialog Fragment");

                    alert.setAlertDialogFragmentListener(new AlertDialogFragment.AlertDialogFragmentListener() {

                        public void alertDialogFragmentPositive() {
                            // The positive button opens the Update module, where content can be
                            // obtained.
                            NavigationManager.Companion.goToModule(SearchableActivity.this, Module.Update, null);
                        }

                        public void alertDialogFragmentNegative() {
                        }
                    });

                    return false;
                }

                // Queries under two characters are refused with an alert: "a" is rejected, "ab" is
                // searched.
                if (text.length() < 2) {
                    AlertDialogFragment alert = AlertDialogFragment.newInstance(getString(R.string.search), getString(R.string.ok_button_text),
                            getString(R.string.search_query_too_small));
                    alert.show(getSupportFragmentManager(), "Alert Dialog Fragment");

                    return false;
                }

                executeSearchQuery(text);
                return false;
            }
        });
    }

    /**
     * Collapses the box only when it exists and is expanded; onBackPressed calls this before the
     * default back handling.
     */
    public void closeSearchView() {
        if (this.mSearchView != null && !this.mSearchView.isIconified()) {

        	this.mSearchView.setIconified(true);
            this.mSearchView.setIconified(true);
        }
    }

    private boolean hasBooks() {
        return ((LexiApplication) this.getApplication()).getAccountManager().hasBooks();
    }

    protected void executeSearchQuery(String query) {
        // Mode and query are recorded before forwarding, so they are saved even when no fragment
        // has focus.
        this.mSearchMode = true;
        this.mSearchQuery = query;

        SearchFragment searchFragment = this.getFragmentWithSearchFocus();
        if (searchFragment != null) {
            searchFragment.executeSearchQuery(query);
        }
    }

    private void closeSearchQuery() {
        this.mSearchMode = false;
        this.mShowSearchView = false;

        SearchFragment searchFragment = this.getFragmentWithSearchFocus();
        if (searchFragment != null) {
            searchFragment.closeSearchQuery();
        }
        
        // mSearchView is set in postSearchSetup before the collapse listener that calls this
        // method is attached.
        mSearchView.clearFocus();
    }

    // This method saves the state of this activity
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The view's current text is saved rather than mSearchQuery, so text that was typed but
        // not submitted also survives recreation.
        if (this.mSearchView != null && this.mSearchView.getQuery() != null)
            outState.putString("query", this.mSearchView.getQuery().toString());

       	outState.putBoolean("searchMode", this.mSearchMode);
        outState.putBoolean("showSearchView", this.mShowSearchView);

    }

    @Override
    public void setHintTextForSearchView(String hint) {
    	if (mSearchView != null ) {
    		mSearchView.setQueryHint(hint);
    	}
    }


    @Override
    public void launchKeyboardOnLoad (String searchHint, final Menu menu) {
    	
    	if (mUpdatableDatabase == null || !mUpdatableDatabase.isExpired()) {  	

    		// Two routes: if the subclass wants focus on load, the user's keyboard-search setting
    		// is on and the drawer is closed, the saved query is restored into an expanded box;
    		// otherwise an intent whose "showSearchView" boolean is true opens an empty, focusable
    		// box.
    		if (setSearchFocusOnLoad()) {
    			
    			if (((LexiApplication) getApplication()).getAccountManager().getNotesDb().getKeyboardSearch() && !isDrawerOpen()) {

    				if (mSearchView != null) {

    					mSearchView.setSavedQuery(mSearchQuery);
    					mSearchView.onActionViewExpanded();
    					// Passing false sets the text without submitting it.
    					mSearchView.setQuery(mSearchQuery, false);

    					MenuItem searchItem = menu.findItem(R.id.library_search);
    					MenuItemCompat.expandActionView(searchItem);
    					for (int i = 0; i < menu.size(); i++) {
    						if (menu.getItem(i).getItemId() != R.id.library_search )
    						menu.getItem(i).setVisible(false);
    					}
    	            }
    			}
    		}else if (getIntent().getExtras()!= null && getIntent().getExtras().getBoolean("showSearchView"))
              {
    	            MenuItem searchItem = menu.findItem(R.id.library_search);
    	            if (mSearchView != null && searchItem != null) {
    	            	MenuItemCompat.expandActionView(searchItem);
    	            	mSearchView.onActionViewExpanded();
    	            	mSearchView.setIconified(false);
    	            	mSearchView.setFocusable(true);
    	            	mSearchView.setFocusableInTouchMode(true);
    	            	
    	            	for (int i = 0; i < menu.size(); i++) {
    						if (menu.getItem(i).getItemId() != R.id.library_search ) {
    							menu.getItem(i).setVisible(false);
    	            				    	
    	            		}
    					}
    	            }
              }
    		
    		// The hint is applied on every route while the database is usable, even when the box
    		// stays collapsed.
    		if (mSearchView != null) {
    			mSearchView.setQueryHint(searchHint);	
    		}
    
    	}
    
    }
    
    /**
     * Whether launchKeyboardOnLoad should take the keyboard-setting route.
     */
    protected abstract boolean setSearchFocusOnLoad();

    /**
     * True makes each text change run a search and turns submit into a no-op; false searches only
     * on submit.
     */
    protected abstract boolean doesFragmentSupportonQueryTextChange();

    /**
     * The fragment that receives queries; null makes every forwarding call here a no-op.
     */
    protected abstract SearchFragment getFragmentWithSearchFocus();

    public String getSearchQuery() {
        return this.mSearchQuery;

    }

    @Override
    public void onBackPressed() {
        closeSearchView();
        super.onBackPressed();
    }

}
