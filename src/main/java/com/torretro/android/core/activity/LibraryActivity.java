/*
 * Hosts the library screen, where picking a lexicon in the search fragment opens either a results
 * list or, for a single page, an article directly. Whether it runs in two panes is decided in
 * setupFragments by the presence of the dualLayout view. The dualPane flag then steers later
 * transactions either to the right pane's container id 258 or to FragmentContent. In two-pane
 * mode, lexicon selection and the welcome and about screens first pop the whole back stack, so the
 * right pane carries one fresh entry. The right pane's visibility is saved in onSaveInstanceState
 * and fed back to setupFragments from onCreate. currentLexicon keeps this activity as its update
 * listener until Back detaches it or, in two-pane mode, a new selection replaces it.
 */
package com.torretro.android.core.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.torretro.android.core.Page;
import com.torretro.android.core.R;
import com.torretro.android.core.data.Product;
import com.torretro.android.core.fragment.AboutFragment;
import com.torretro.android.core.fragment.ArticleFragment;
import com.torretro.android.core.fragment.BaseFragment;
import com.torretro.android.core.fragment.ResultsFragment;
import com.torretro.android.core.fragment.SearchFragment;
import com.torretro.android.core.fragment.WelcomeFragment;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.service.ApplyUpdateEventListener;

import java.util.EventObject;
import java.util.List;

public class LibraryActivity extends BaseActivity implements ArticleFragment.Callbacks, SearchFragment.SelectionCallbacks,
        SearchFragment.PaneCallbacks, SearchFragment.MenuCallbacks {
    /**
     * Right-hand pane, created in setupFragments only on dual layouts and left null otherwise; its
     * id 258 is the container that two-pane transactions target.
     */
    private FrameLayout rightLayout;
    /**
     * Set only by setupFragments and read throughout to choose between the right pane and
     * FragmentContent.
     */
    private boolean dualPane = false;
    /**
     * Both branding views are looked up in onCreate, so hideBranding and loadBranding rely on
     * onCreate having run first.
     */
    private ImageView brandingLogo = null;
    private ImageView brandingBackground = null;

    /**
     * Sets up the fragments and layout. If the layout for the activity includes the "dualLayout", multi-pane mode
     * will be enabled, otherwise the search fragment will take up the whole activity if needed.
     *
     * @param createFragment true if the activity calling this method was just created and the search fragment needs to be created.
     * @param showRightLayout true if the right layout needs to be shown in dualpane mode, if applicable.
     *          If true it will be shown, if false it will be hidden (removed from the view). This only applies when the
     *          search fragment is not created, i.e. when the activity is recreated from a saved state.
     */
    private void setupFragments(boolean createFragment, boolean showRightLayout) {
        FragmentTransaction ft;
        SearchFragment searchFragment;
        FrameLayout leftLayout;
        // The dualLayout view exists only in the two-pane layout, so its presence alone switches
        // the activity into dual mode.
        if (this.findViewById(R.id.dualLayout) != null) {
            dualPane = true;
            // On recreation the fragment manager restores the search and right-pane fragments
            // itself. Only the container views are rebuilt here, with the same ids 257 and 258 for
            // those fragments to reattach into, and no transaction is made.
            if (!createFragment) {
                LinearLayout outerLayout = (LinearLayout)this.findViewById(R.id.dualLayout);
                leftLayout = new FrameLayout(this);
                // Zero width with weights 1 and 2 gives the left pane one third and the right pane
                // two thirds of the row while both are visible; a GONE right pane takes no space,
                // leaving the whole row to the left.
                leftLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                leftLayout.setId(257);
                outerLayout.addView(leftLayout);
                rightLayout = new FrameLayout(this);
                rightLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
                rightLayout.setId(258);
                // showRightLayout comes from the state saved in onSaveInstanceState, so a pane
                // that was hidden stays hidden after rotation.
                if (!showRightLayout) {
                    rightLayout.setVisibility(View.GONE);
                }
                outerLayout.addView(rightLayout);
                return;
            }
            // The search fragment is added to the transaction before its container is attached to
            // outerLayout. This works because the commit at the end is executed asynchronously,
            // after both panes are in the view tree.
            ft = this.getSupportFragmentManager().beginTransaction();
            LinearLayout outerLayout = (LinearLayout)this.findViewById(R.id.dualLayout);
            leftLayout = new FrameLayout(this);
            leftLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            leftLayout.setId(257);
            searchFragment = new SearchFragment();
            ft.add(leftLayout.getId(), searchFragment, SEARCH_TAG);
            outerLayout.addView(leftLayout);
            rightLayout = new FrameLayout(this);
            rightLayout.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2f));
            rightLayout.setId(258);
            // A fresh start shows only the search list; the right pane appears once a lexicon,
            // welcome or about screen is opened.
            rightLayout.setVisibility(View.GONE);
            outerLayout.addView(rightLayout);
            ft.commit();
        } else {
            // In single-pane mode a recreated activity already has its search fragment back from
            // the fragment manager, so nothing needs doing.
            if (!createFragment) {
                return;
            }
            searchFragment = new SearchFragment();
            ft = this.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.FragmentContent, searchFragment, SEARCH_TAG);
            ft.commit();
        }
    }

    /**
     * Removes the branding images from view
     */
    private void hideBranding() {
        brandingLogo.setVisibility(View.GONE);
        brandingBackground.setVisibility(View.GONE);
    }

    /**
     * Shows the selected article fragment
     */
    @Override
    public void onArticleSelected(ArticleFragment articleFragment) {
        // Clearing the query without submitting it (second argument false) leaves no stale search
        // text above the article.
        searchView.setQuery("", false);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(dualPane ? 258 : R.id.FragmentContent, articleFragment, ARTICLE_TAG);
        // Being on the back stack lets Back return to whatever the target pane showed before.
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Hides or shows the search view
     */
    @Override
    public void setSearchViewVisible(boolean visible) {
        if (searchView == null) {
            return;
        }
        searchView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    /**
     * Refreshes the search fragment if the base class did not handle the event
     */
    @Override
    public boolean handleEvent(EventObject eventObject) {
        // Only events the base class declines trigger a list refresh, and only when
        // FragmentContent currently holds the search fragment; the method returns true in every
        // case.
        if (!super.handleEvent(eventObject)) {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContent);
            if (currentFragment instanceof SearchFragment) {
                ((SearchFragment) currentFragment).refreshList();
            }
        }
        return true;
    }

    /**
     * Loads the background and logo images and displays them
     */
    @TargetApi(16)
    public void loadBranding(Product selectedLexicon) {
        // Each image is shown only when the product store has one for this lexicon, and the
        // background also needs backgroundEnabled. A missing image leaves the view as it was,
        // which is why onLexiconSelected calls hideBranding first.
        Bitmap startPageBranding = AppManager.getProductStore().getBrandingImage("mobile_index_header", selectedLexicon);
        if (startPageBranding != null) {
            this.brandingLogo.setImageBitmap(startPageBranding);
            this.brandingLogo.setVisibility(View.VISIBLE);
        }

        Bitmap backgroundBranding = AppManager.getProductStore().getBrandingImage("mobile_index_background", selectedLexicon);
        if (backgroundBranding != null && backgroundEnabled) {
            this.brandingBackground.setImageBitmap(backgroundBranding);
            this.brandingBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when a lexicon is selected
     * Opens an article or a result list depending on the number of results
     */
    @Override
    public void onLexiconSelected(Product selectedLexicon) {
        searchView.setQuery("", false);
        // The previous lexicon's listener is removed here only in two-pane mode; in single-pane
        // mode onBackPressed removes it.
        if (dualPane && this.currentLexicon != null) {
            this.currentLexicon.removeUpdateListener(this);
        }
        this.currentLexicon = selectedLexicon;
        this.currentLexicon.addUpdateListener((ApplyUpdateEventListener) this);
        hideBranding();
        loadBranding(selectedLexicon);

        List<Document> results = selectedLexicon.getPages();
        Fragment fragment;
        FragmentTransaction ft;
        // Example: a lexicon with 3 pages opens a ResultsFragment, while one with exactly 1 page
        // skips the list and opens that page as an article with a history entry.
        if (results.size() > 1) {
            // Stored on AppManager before the ResultsFragment is created, since newInstance takes
            // no lexicon argument.
            AppManager.setSelectedLexicon(selectedLexicon);
            if (dualPane) {
                rightLayout.setVisibility(View.VISIBLE);
                // Popping inclusive with a null name empties the whole back stack. The pop is
                // queued ahead of this commit, so after both run the right pane holds one entry,
                // the new results list.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft = getSupportFragmentManager().beginTransaction();
                fragment = ResultsFragment.newInstance();
                ft.addToBackStack(null);
                ft.replace(258, fragment, RESULTS_TAG);
            } else {
                ft = getSupportFragmentManager().beginTransaction();
                fragment = ResultsFragment.newInstance();
                ft.replace(R.id.FragmentContent, fragment, RESULTS_TAG);
                ft.addToBackStack(null);
            }
            ft.commit();
        } else {
            // The same timestamp value is passed to both the history entry and the
            // ArticleFragment.
            Long timestamp = System.currentTimeMillis();
            Page result = results.get(0);
            AppManager.addHistoryEntry(timestamp, selectedLexicon, result);
            if (dualPane) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            ArticleFragment articleFragment = ArticleFragment.newInstance(result.getId(), selectedLexicon.getId(), timestamp);
            ft = getSupportFragmentManager().beginTransaction();
            if (dualPane) {
                rightLayout.setVisibility(View.VISIBLE);
                ft.addToBackStack(null);
                ft.replace(258, articleFragment, ARTICLE_TAG);
            } else {
                ft.replace(R.id.FragmentContent, articleFragment, ARTICLE_TAG);
                ft.addToBackStack(null);
            }
            ft.commit();
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Rebuilding the options menu after the base class handles the intent lets menu items
        // reflect the new state; onDataChanged does the same after a data change.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        supportInvalidateOptionsMenu();
    }


    @Override
    protected BaseFragment getCurrentFragment() {
        // Stays null when no matching fragment is found.
        BaseFragment currentFragment = null;
        FragmentManager manager = getSupportFragmentManager();
        String currentTag;
        Fragment fragment;
        // In two panes the right pane's fragment wins, falling back to the search fragment when
        // the pane is empty. A welcome or about fragment there fails the type check, so the result
        // is null.
        if (dualPane) {
            fragment = manager.findFragmentById(rightLayout.getId());
            if (fragment == null) {
                fragment = manager.findFragmentByTag(SEARCH_TAG);
            }
            if (fragment instanceof ArticleFragment || fragment instanceof ResultsFragment || fragment instanceof SearchFragment) {
                currentFragment = (BaseFragment)fragment;
            }
        } else {
            // In one pane, tags are checked in priority order article, results, search, so an
            // article fragment found by tag is returned even when a results fragment is also
            // found.
            currentTag = null;
            if (manager.findFragmentByTag(ARTICLE_TAG) != null) {
                currentTag = ARTICLE_TAG;
            } else if (manager.findFragmentByTag(RESULTS_TAG) != null) {
                currentTag = RESULTS_TAG;
            } else if (manager.findFragmentByTag(SEARCH_TAG) != null) {
                currentTag = SEARCH_TAG;
            }
            if (currentTag != null) {
                currentFragment = (BaseFragment)manager.findFragmentByTag(currentTag);
            }
        }
        return currentFragment;
    }

    @Override
    protected boolean isArticleShown() {
        // Two-pane mode asks what the right container holds; single-pane mode only asks whether
        // any fragment carries the article tag.
        if (dualPane) {
            if (getSupportFragmentManager().findFragmentById(rightLayout.getId()) instanceof ArticleFragment) {
                return true;
            }
        } else if (getSupportFragmentManager().findFragmentByTag(ARTICLE_TAG) != null) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isArticleVisible() {
        // Same test as isArticleShown; no separate visibility check is made.
        return isArticleShown();
    }

    /**
     * Hides the second pane
     */
    @Override
    public void onDismiss() {
        // Only the container is hidden; its fragments and the back stack stay untouched.
        if (dualPane && rightLayout.getVisibility() == View.VISIBLE) {
            rightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the welcome fragment
     */
    @Override
    public void showWelcome() {
        // Welcome is added without a tag, so getCurrentFragment and isArticleShown never return or
        // report it.
        hideBranding();
        WelcomeFragment welcomeFragment = new WelcomeFragment();
        if (dualPane) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int replaceId = R.id.FragmentContent;
        if (dualPane) {
            rightLayout.setVisibility(View.VISIBLE);
            replaceId = 258;
        }
        ft.replace(replaceId, welcomeFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Shows the about fragment
     */
    @Override
    public void showAbout() {
        // Like showWelcome: in two-pane mode the back stack is emptied first, and the untagged
        // about fragment is pushed so Back removes it.
        hideBranding();
        if (dualPane) {
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        AboutFragment aboutFragment = new AboutFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        int replaceId = R.id.FragmentContent;
        if (dualPane) {
            rightLayout.setVisibility(View.VISIBLE);
            replaceId = 258;
        }
        ft.replace(replaceId, aboutFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public boolean isSearchEnabled() {
        return searchEnabled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Called when the back key is pressed
     * Goes back to the previous fragment if applicable, otherwise exits the application
     */
    @Override
    public void onBackPressed() {
        // The base handling runs first, so the checks below see the fragment state it leaves.
        super.onBackPressed();
        FragmentManager fm = getSupportFragmentManager();
        if (dualPane) {
            // The right pane is hidden and the selection cleared when neither a results nor an
            // article fragment remains. The same happens when the pane shows an article with no
            // results fragment behind it, as after a single-page lexicon.
            if ((fm.findFragmentByTag(RESULTS_TAG) == null
                    && fm.findFragmentByTag(ARTICLE_TAG) == null) ||
                    (fm.findFragmentById(rightLayout.getId()) instanceof ArticleFragment
                            && fm.findFragmentByTag(RESULTS_TAG) == null)) {
                rightLayout.setVisibility(View.GONE);
                this.setTitle(getString(R.string.app_name));
                SearchFragment searchFragment = (SearchFragment)fm.findFragmentByTag(SEARCH_TAG);
                searchFragment.clearSelection();
                hideBranding();
            }
            // An empty stack with an open lexicon only detaches it. Any entry left does
            // nothing. Any other case exits.
            if (fm.getBackStackEntryCount() == 0 && currentLexicon != null) {
                currentLexicon.removeUpdateListener(this);
                currentLexicon = null;
            } else if (fm.getBackStackEntryCount() > 0) {
                return;
            } else {
                exitApplication();
            }
        } else if (fm.findFragmentByTag(SEARCH_TAG) != null) {
            if (fm.getBackStackEntryCount() > 0) {
                return;
            }
            hideBranding();
            if (this.currentLexicon != null) {
                this.currentLexicon.removeUpdateListener(this);
                this.currentLexicon = null;
            }
            exitApplication();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The search fragment's layout is refreshed before the base class handles the change.
        BaseFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof SearchFragment) {
            ((SearchFragment) currentFragment).refreshLayout();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        brandingLogo = (ImageView)findViewById(R.id.ivBrandingLogo);
        brandingBackground = (ImageView)findViewById(R.id.ivBrandingBackground);

        setupToolbar();

        // A fresh start (null state) creates the search fragment; on recreation the saved
        // showRightLayout is read. Bundle.getBoolean returns false when the key is absent, as on
        // single-pane layouts where it is never written.
        setupFragments(savedInstanceState == null, savedInstanceState != null ? savedInstanceState.getBoolean("showRightLayout") : false);

        // Analytics events are logged only when no debugger is attached.
        if (!Debug.isDebuggerConnected()) {
            Answers.getInstance().logCustom(new CustomEvent("Library").putCustomAttribute("Action", "Open"));
            Answers.getInstance().logCustom(new CustomEvent("Screen Views").putCustomAttribute("Screen", "Library"));
        }
    }

    /**
     * Called when the database is updated
     * Ignored in multi-pane mode unless the back stack holds more than one entry
     */
    @Override
    public void onDatabaseUpdateProgress(EventObject event) {
        // Example: in two-pane mode with one entry on the stack, such as a results list just
        // opened, progress events are dropped.
        if (dualPane && getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            return;
        }
        super.onDatabaseUpdateProgress(event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The flag is written only for dual layouts, where rightLayout exists; onCreate reads it
        // back.
        if (this.findViewById(R.id.dualLayout) != null) {
            outState.putBoolean("showRightLayout", rightLayout.getVisibility() != View.GONE);
        }
    }
}
