/*
 * Shows one document's HTML in a WebView and handles the in-page search, link navigation and
 * hand-offs to other screens. The document must be given through setDocument before onCreate runs.
 * A background task reads and parses the content, and onCompletedLoadingMonographContent rewrites
 * it before loading it. When a page finishes loading, MonoWebViewClient restores the stored body
 * and scroll position and fills in the IVC drug-drug section; it also turns every link tap into an
 * in-page scroll, another activity or a dialog. Search runs through javascript: URLs whose results
 * come back through DOMInterface, and the find bar and the action-mode search share the counter
 * fields.
 */
package com.torretro.android.core.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.ViewModelProvider;

import com.torretro.android.core.R;
import com.torretro.android.core.ThreadPoolAsyncTask;
import com.torretro.android.core.activity.DrugIDResultActivity;
import com.torretro.android.core.activity.IVCompatActivity;
import com.torretro.android.core.activity.InteractActivity;
import com.torretro.android.core.activity.MonographActivity;
import com.torretro.android.core.couchbase.monograph.MonographMoreBottomSheetFragment;
import com.torretro.android.core.couchbase.monograph.MonographMoreBottomSheetViewModel;
import com.torretro.android.core.couchbase.monograph.MonographMoreSheetAction;
import com.torretro.android.core.couchbase.search.SearchResultsActivity;
import com.torretro.android.core.dao.CalcDatabase;
import com.torretro.android.core.dao.Database;
import com.torretro.android.core.dao.DrugIdDatabase;
import com.torretro.android.core.dao.IVCDatabase;
import com.torretro.android.core.dao.InteractDatabase;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.model.IndexItem;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.DrugAllergyPair;
import com.torretro.android.core.model.analysis.IVCDrugDocument;
import com.torretro.android.core.model.analysis.IVCPair;
import com.torretro.android.core.model.analysis.IVCStudyTrissels;
import com.torretro.android.core.model.analysis.InteractPair;
import com.torretro.android.core.model.drugid.DrugIdGlobalIDSelection;
import com.torretro.android.core.model.drugid.DrugIdResult;
import com.torretro.android.core.service.edge.ServerInfoDataManager;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.DialogFactory;
import com.torretro.android.core.utils.DialogUtils;
import com.torretro.android.core.utils.IOUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.OSThemeFunctions;
import com.torretro.android.core.utils.StringExtensionsKt;
import com.torretro.android.core.utils.parser.MediaParserDelegate;
import com.torretro.android.core.utils.parser.PreparseWellFormedHTMLCorrector;
import com.torretro.android.core.views.AppContextualMenu;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Shows the monograph content of a single file and/or notes.
 */
public class MonographFragment extends MenuFragment implements LibraryMonographCallback {
    /**
     * Passed as the second argument when a global-id link is opened in the other monograph
     * activity, which happens only offline with content delivery enabled.
     */
    public static final String GLOBAL_CHECK = "global";
    private static final int SEARCH_DELAY_MS = 1000;
    private static final String SOLUTION_COMPATIBILITY_STUDY = "Solution Compatibility Study";
    /**
     * Created only when the about item is chosen from the options menu; shows the about dialog.
     */
    DialogUtils dialogUtils;
    /**
     * Set by createWebViewPrintJob; onResume then restores the WebView's initial scale from
     * scaleOfWebViewPreChange and clears the flag, so this happens once per print.
     */
    boolean bPrintCalled = false;
    /**
     * Application object cast from the host activity in onCreate and again in onCreateView; its
     * account manager supplies every database this fragment reads.
     */
    private LexiApplication mApplication;
    /**
     * view displaying the monograph content
     */
    private WebView wvMonoContent;
    /**
     * Scroll position of the previous web view, restored once the content has loaded.
     */
    private int mSavedScrollXPos, mSavedScrollYPos;
    /**
     * list of available books
     */
    private List<UpdatableDatabase> mBookList;
    /**
     * callback to a class that responds to the calling class (e.g. enabling
     * the Jump button)
     */
    private Callback mCallback;
    /**
     * Assigned in onAttach, where the cast forces the host activity to implement the listener or
     * the attach fails with a ClassCastException.
     */
    private DistributionContentListener mDistributionContentListener;
    /**
     * Handler for delaying the keyboard display
     */
    private Handler handler = new Handler();
    /**
     * reference to the current menu
     */
    private Menu mMenu = null;
    /**
     * Passed as the root to inflate calls so the layouts are inflated without being attached to
     * any parent.
     */
    private ViewGroup nullViewGroup = null;
    /**
     * Counter label inside the inline find bar; it stays null when the layout has no find bar, and
     * each writer checks for null.
     */
    private TextView mFindInCounter;
    /**
     * index of the last highlighted search hit.
     */
    private int saveHighlight;
    /**
     * current search filter from find in bar
     */
    private String mSearchQuery;
    /**
     * The action mode currently in use for the contextual search, if any.
     */
    private ActionMode mActionMode;
    /**
     * Just executed search query
     */
    private String mSearchExecuted;
    /**
     * handles content loading asynchronous of the UI thread
     */
    private LoadMonographContent mLoadMonoContentTask = null;
    /**
     * Most recently started IVC drug-drug task; the task's onPreExecute asks any earlier task to
     * cancel and then registers itself here.
     */
    private LoadIVCDrugDrugTask mLoadIVCDrugDrugTask = null;
    /**
     * javascript: URL built by the IVC drug-drug task; while it is non-null and mLoadIVCDrugDrug
     * is false, onPageFinished reloads this script instead of querying the database again.
     */
    private String mIVCDrugDrugContent = null;
    /**
     * True until a task result has been applied to a visible fragment; onPageFinished sets it back
     * to true whenever the cached script is still null, so the task runs again.
     */
    private boolean mLoadIVCDrugDrug = true;
    /**
     * Holds current content of the document.
     */
    private String mStoredDocumentBody = null;
    /**
     * Stores how far down a user has scrolled on the page. Used to load the page at that
     * same scroll position the next time the fragment is in view.
     */
    private float storedScrollPosition = 0;
    /**
     * Find In Counter. Keeps track of position
     */
    private int mFindCounter = 0;
    /**
     * MaxFind. Sets max search results of each search
     */
    private int mMaxFind = 0;
    private int fontSize;
    /**
     * Old scale last reported by onScaleChanged; it stays -1 until the user zooms. After printing
     * it is multiplied by 100 for setInitialScale, so 1.25 becomes 125.
     */
    private float scaleOfWebViewPreChange = -1f;
    /**
     * CSS theme file read in onCreate; onResume compares it with the current theme file and
     * reloads the content when they differ, for example after switching to dark mode.
     */
    private String mCSSFile;
    /**
     * Sets if the search should be shown
     */
    private boolean mShowSearchResults = false;
    /**
     * the document being displayed
     */
    private Document mSelectedDocument;
    /**
     * The selected document's DAO, set in onCreate; its type decides overflow availability, the
     * title, history storage and how index links resolve.
     */
    private UpdatableDatabase mSelectedBook;
    /**
     * Built in onViewCreated and anchored on the More button when that exists; the bookmark
     * button, the bottom-sheet observer, onPause and onPageFinished all call into it.
     */
    private LibraryMonographOverflowMenu menuOverflow;
    /**
     * View model scoped to the host activity and shared with the More bottom sheet: the sheet
     * posts a pending action, and the observer here runs the matching overflow trigger and then
     * consumes it.
     */
    private MonographMoreBottomSheetViewModel moreBottomSheetViewModel;
    /**
     * Text field of the inline find bar; its watcher keeps mSearchQuery current so the query can
     * be restored when the bar is opened again.
     */
    private EditText mFindInEditText;
    /**
     * Created only in onCreate when a document is present; drives the action-bar search used when
     * the layout has no inline find bar.
     */
    private MonographSearchAction mActionModeCallback;
    /**
     * Label of the bottom Find button; it switches between the hide text while the bar is open and
     * the find text after it closes.
     */
    private TextView mBottomToolbarFindLabel;
    /**
     * More button; it becomes visible only after a page load, when isOverflowMenuAllowed returns
     * true.
     */
    private LinearLayout bottomToolbarMore;
    /**
     * Bookmark button; it is shown after a page load only when the overflow menu allows bookmarks,
     * which only a library book enables.
     */
    private LinearLayout bottomToolbarBookmark;
    /**
     * Inline find bar; when the layout contains it, processStartSearchRequest uses it instead of
     * starting an action mode.
     */
    private View mFindInBar;

    /**
     * Empty public constructor that the framework needs to recreate the fragment; the document is
     * supplied later through setDocument.
     */
    public MonographFragment() {
    }

    /**
     * Stores the timestamp under "param_key" in the arguments. shouldOverrideUrlLoading later
     * writes "scrollRatio" into the same bundle. The document itself is not set here, so callers
     * still have to call setDocument.
     */
    public static MonographFragment newInstance(Long ts) {
        MonographFragment fragment = new MonographFragment();
        Bundle args = new Bundle();
        args.putLong("param_key", ts);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens MonographActivity for a document that the caller has already stored with
     * ActivityUtils.setSelectedDocument under the same timestamp key, so the store must happen
     * before this call.
     */
    private void goToMonographFragment(long ts) {
        startActivity(MonographActivity.intentWithBundle(
                this.getActivity(), ts, ""));
    }

    /**
     * Retains the instance, so the document, search state, scroll fields and task references
     * survive configuration changes while views are rebuilt. It also reads the theme CSS and sets
     * up the search callback and history.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        mApplication = (LexiApplication) (getActivity()).getApplication();
        mCSSFile = mApplication.getAccountManager().getNotesDb().getCSSThemeFile();
        // Without a document and its DAO nothing can be shown, so the host activity is asked to
        // finish; in that case mSelectedBook and mActionModeCallback stay null.
        if (mSelectedDocument != null && mSelectedDocument.getDAO() != null) {
            mSelectedBook = mSelectedDocument.getDAO();
            this.setRetainInstance(true);
            // Remote WebView debugging is switched on only when the application's flags mark it as
            // debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            mActionModeCallback = new MonographSearchAction();
            // Runs once per fragment creation, and only calculator documents are stored in the
            // history database.
            addToHistory();
        } else {
            finishMonographActivity();
        }
    }


    public Document getDocument() {
        return mSelectedDocument;
    }

    // used for paging monographs
    public void setDocument(Document mSelectedDocument) {
        this.mSelectedDocument = mSelectedDocument;
    }

    /**
     * Notifies the host each time the fragment becomes visible; mCallback was set in onAttach,
     * which runs first.
     */
    @Override
    public void onStart() {
        super.onStart();

        mCallback.onStartMonoFragment();
    }

    /**
     * Builds a fresh WebView on every view creation and loads the content from scratch. Because
     * the instance is retained, the fields still hold the previous WebView and action mode, which
     * lets the scroll offsets and the open search carry over to the new view.
     */
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.monograph_content, nullViewGroup);
        setHasOptionsMenu(true);

        // An action mode left from the previous view is restarted; onCreateActionMode creates a
        // new search box, and setting its text fires its watcher, which runs the highlight again.
        // Both branches restore mSearchQuery.
        if (mActionMode != null) {//Retrieve Action Bar if it exists
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
            if (mSearchExecuted != null) {//Load Search
                mActionModeCallback.setQueryText(mSearchQuery);
            } else if (mSearchQuery != null && !mSearchQuery.equals("")) {
                mActionModeCallback.setQueryText(mSearchQuery);// Load Query
            }
        }

        mApplication = (LexiApplication) (getActivity()).getApplication();
        // On a re-created view this still points at the old WebView, so its scroll offsets are
        // captured before the field is replaced; onPageFinished applies them. On the first
        // creation they start at 0.
        if (wvMonoContent != null) {
            mSavedScrollXPos = wvMonoContent.getScrollX();
            mSavedScrollYPos = wvMonoContent.getScrollY();
        } else {
            mSavedScrollXPos = mSavedScrollYPos = 0;
        }

        wvMonoContent = v.findViewById(R.id.wvMonoContent);
        wvMonoContent.setWebViewClient(new MonoWebViewClient());
        wvMonoContent.setWebChromeClient(new MonoWebChromeClient());

        WebSettings settings = wvMonoContent.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // DOM Storage Interface to enable WebView to communicate with the application
        DOMInterface dom = new DOMInterface(this);
        settings.setAllowFileAccess(true);

        // "WebView" is the global object name that the injected scripts call, such as
        // WebView.storeContent and WebView.findCounter; renaming it breaks every one of those
        // calls.
        wvMonoContent.addJavascriptInterface(dom, "WebView");

        // turn off the web view's cache draw bitmap through reflection where the method exists
        try {
            // getMethod throws NoSuchMethodException instead of returning null when the WebView
            // class lacks the method, so on such devices the catch below is the path taken and
            // only an info line is logged.
            Method method = wvMonoContent.getClass().getMethod("setIsCacheDrawBitmap", boolean.class);
            if (method != null) {
                method.invoke(wvMonoContent, false);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.i("MonographFragment", "Exception when retrieving method setIsCacheDrawBitmap");
        }

        wvMonoContent.requestFocus(View.FOCUS_DOWN);

        // Reads and parses the content off the UI thread; the result goes to
        // onCompletedLoadingMonographContent, which sets mLoadMonoContentTask back to null.
        mLoadMonoContentTask = new LoadMonographContent(mSelectedDocument, getActivity(), this);
        mLoadMonoContentTask.executeOnThreadPool((Void) null);

        if (mSelectedDocument instanceof IVCDrugDocument || mSelectedDocument instanceof com.torretro.android.core.model.analysis.IVCPair) {
            if (mApplication.getAccountManager().getIVCDatabase().getProductId() == 200) {
                TextView copyRightText = v.findViewById(R.id.ivc_copyrightview_mono);
                copyRightText.setVisibility(View.VISIBLE);
            } else {
                TextView copyRightText = v.findViewById(R.id.ivc_copyrightview_mono);
                copyRightText.setVisibility(View.GONE);
            }
        }

        return v;
    }


    /**
     * Wires the More-sheet observer, the title, the bottom toolbar and the find bar. menuOverflow
     * is created here, so the bookmark and observer callbacks work only after this method has run.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize view model
        moreBottomSheetViewModel = new ViewModelProvider(requireActivity()).get(MonographMoreBottomSheetViewModel.class);

        // set up observer
        moreBottomSheetViewModel.getPendingAction().observe(getViewLifecycleOwner(), action -> {
            // A null value carries no action; it is ignored and not consumed.
            if (action == null) return;

            // Each sheet action maps to one overflow trigger; any other value triggers nothing but
            // is still consumed below.
            if (action == MonographMoreSheetAction.INTERACTIONS) {
                menuOverflow.triggerInteract();
            } else if (action == MonographMoreSheetAction.DRUG_ID) {
                menuOverflow.triggerDrugId();
            } else if (action == MonographMoreSheetAction.ADULT){
                menuOverflow.triggerAdultLeaflet();
            } else if (action == MonographMoreSheetAction.PEDIATRIC){
                menuOverflow.triggerPedsLeaflet();
            } else if (action == MonographMoreSheetAction.PRINT) {
                menuOverflow.triggerPrint();
            }

            moreBottomSheetViewModel.consumePendingAction();
        });


        // The contextual title is "book title/document name", and a calculator book shows a fixed
        // string in place of the book title.
        String monoHeader = mSelectedDocument.getDAO().getTitle();
        if (mSelectedDocument.getDAO() instanceof CalcDatabase) {
            monoHeader = getResources().getString(R.string.home_calc_button_text);
        }
        String monoTitle = monoHeader + "/" + mSelectedDocument.getName();

        AppContextualMenu mAppContextualMenu = getMAppContextualMenu();
        mAppContextualMenu.getTitleTextView().setText(monoTitle);
        mAppContextualMenu.setOverflowVisibility(false);

        // The layout may lack any of these toolbar views, so each one is checked for null before
        // it is used.
        LinearLayout bottomToolbarJump = view.findViewById(R.id.bottom_toolbar_jump);
        LinearLayout bottomToolbarFind = view.findViewById(R.id.bottom_toolbar_find);
        bottomToolbarBookmark = view.findViewById(R.id.bottom_toolbar_bookmark);
        bottomToolbarMore = view.findViewById(R.id.bottom_toolbar_more);

        if (bottomToolbarJump != null) {
            if (mSelectedDocument != null && mSelectedDocument.supportsJumpList()) {
                bottomToolbarJump.setVisibility(View.VISIBLE);
                bottomToolbarJump.setOnClickListener(v -> mCallback.jumpListSelected());
            } else {
                bottomToolbarJump.setVisibility(View.GONE);
            }
        }

        if (bottomToolbarFind != null) {
            mBottomToolbarFindLabel = bottomToolbarFind.findViewById(R.id.bottom_toolbar_find_label);
            bottomToolbarFind.setOnClickListener(v -> {
                // The Find button toggles: it closes an open bar, and otherwise opens the bar and
                // focuses its text field.
                if (mFindInBar != null && mFindInBar.getVisibility() == View.VISIBLE) {
                    closeFindInBar();
                } else {
                    processStartSearchRequest();
                }
            });
        }

        if (bottomToolbarBookmark != null) {
            bottomToolbarBookmark.setOnClickListener(v -> {
                // The toggle happens first, so the label and icon refresh reads the new bookmark
                // state.
                menuOverflow.toggleBookmark();
                updateBookmarkButtonState();
            });
        }

        // When there is no More button, the root view serves as the menu's anchor.
        menuOverflow = new LibraryMonographOverflowMenu(
                getActivity(),
                bottomToolbarMore != null ? bottomToolbarMore : view
        );
        menuOverflow.setLibraryMonographCallback(this);

        if (bottomToolbarMore != null) {
            bottomToolbarMore.setOnClickListener(v -> showOverflowMenuFromAnchor(v));
        }

        mFindInBar = view.findViewById(R.id.barFindIn);
        if (mFindInBar != null) {
            mFindInEditText = mFindInBar.findViewById(R.id.editTextSearch);
            mFindInCounter = mFindInBar.findViewById(R.id.textViewCounter);

            ImageView clearSearchFieldIcon = mFindInBar.findViewById(R.id.imageViewClear);
            ImageView nextFindDownIcon = mFindInBar.findViewById(R.id.imageViewArrowDown);
            ImageView nextFindUpIcon = mFindInBar.findViewById(R.id.imageViewArrowUp);
            ImageView closeIcon = mFindInBar.findViewById(R.id.imageViewBackSearch);

            closeIcon.setOnClickListener(v -> closeFindInBar());

            // A tap on a non-empty field clears the text, and the text watcher then removes the
            // highlights; a tap on an already empty field closes the bar.
            clearSearchFieldIcon.setOnClickListener(v -> {
                if (mFindInEditText != null) {
                    String text = mFindInEditText.getText().toString();
                    if (text.isEmpty()) {
                        closeFindInBar();
                    } else {
                        mFindInEditText.setText("");
                    }
                }
            });

            // Moves to the next hit with wraparound. With no hits the index stays 0, so the script
            // is asked for "search_hit0".
            nextFindDownIcon.setOnClickListener(v -> {
                searchScrollTo("search_hit" + getNextFindIndex());
                updateFindInCounter();
            });

            nextFindUpIcon.setOnClickListener(v -> {
                searchScrollTo("search_hit" + getPreviousFindIndex());
                updateFindInCounter();
            });

            // The IME search key runs the highlight at once and hides the keyboard; returning
            // false lets the editor's default action handling continue.
            mFindInEditText.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchExecuted = mFindInEditText.getText().toString();
                    if (!mSearchExecuted.isEmpty()) {
                        executeHighlight(mSearchExecuted);
                    }

                    InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        inputManager.hideSoftInputFromWindow(mFindInEditText.getWindowToken(), 0);
                    }
                }
                return handled;
            });

            mFindInEditText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                    // Posted with zero delay so the text is read after the edit has been applied;
                    // every change runs the highlight again, and an empty field clears the
                    // highlights and the counter.
                    mFindInEditText.postDelayed(() -> {
                        mSearchExecuted = mFindInEditText.getText().toString();
                        if (!mSearchExecuted.isEmpty()) {
                            clearSearchFieldIcon.setVisibility(View.VISIBLE);
                            executeHighlight(mSearchExecuted);
                        } else {
                            clearSearchFieldIcon.setVisibility(View.GONE);
                            clearHightLight();
                            if (mFindInCounter != null) {
                                mFindInCounter.setText("");
                            }
                        }
                    }, 0);
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // Keeps the raw query so processStartSearchRequest can fill the field with it
                    // when the bar is reopened.
                    mSearchQuery = s.toString();
                }
            });
        }
    }

    /**
     * Reads the bookmark state from the overflow menu and sets the label and icon to match; it
     * returns early until both the button and the menu exist.
     */
    private void updateBookmarkButtonState() {
        if (bottomToolbarBookmark == null || menuOverflow == null) return;

        boolean isBookmarked = menuOverflow.isDocumentBookmarked();
        // update label text
        TextView label = bottomToolbarBookmark.findViewById(R.id.bottom_toolbar_bookmark_label);
        if (label != null) {
            label.setText(isBookmarked ? R.string.favorite_remove_bookmark : R.string.favorite_bookmark);
        }

        // update icon state to reflect bookmarked status
        ImageView icon = bottomToolbarBookmark.findViewById(R.id.bottom_toolbar_bookmark_icon);
        if (icon != null) {
            icon.setImageResource(isBookmarked ? R.drawable.ic_bookmark_filled : R.drawable.ic_bookmark);
        }
    }

    /**
     * Copies the visibility of the overflow menu items into the shared view model so the bottom
     * sheet shows only those actions, then shows the sheet. The first and last flags are always
     * false.
     */
    private void showOverflowMenuFromAnchor(View anchorView) {
        // Get the overflow menu
        if (menuOverflow == null) {
            return;
        }

        moreBottomSheetViewModel.updateMenuItems(false,
                menuOverflow.isMenuItemVisible(R.id.menu_item_interact),
                menuOverflow.isMenuItemVisible(R.id.menu_item_drug_id),
                menuOverflow.isMenuItemVisible(R.id.menu_item_adult_leaflet),
                menuOverflow.isMenuItemVisible(R.id.menu_item_peds_leaflet),
                false);

        // show the "More" bottom sheet
        MonographMoreBottomSheetFragment fragment = new MonographMoreBottomSheetFragment();
        fragment.show(getChildFragmentManager(), "MonographMoreBottomSheet");
    }

    /**
     * Sees if we should even show the overflow menu or not, based on the selected book and document.
     *
     * @return boolean flag regarding if we want to show the overflow menu or not.
     */
    private boolean isOverflowMenuAllowed() {
        if (mSelectedBook instanceof IVCDatabase && mSelectedDocument instanceof IVCStudyTrissels) {
            return true;
        } else if (mSelectedBook instanceof DrugIdDatabase && mSelectedDocument instanceof DrugIdResult) {
            return true;
        } else if (mSelectedBook instanceof LibraryDatabase) {
            menuOverflow.setAllowBookmarks(true);
            return true;
        } else if (mSelectedBook instanceof InteractDatabase && (mSelectedDocument instanceof InteractPair || mSelectedDocument instanceof DrugAllergyPair)) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the fragment's items to the options menu; onPrepareOptionsMenu then sets the about
        // item's title and visibility.
        inflater.inflate(R.menu.mono_frag_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The about item's title depends on the IVC product id: 200 and 1504 each get their own
        // title, and any other id hides the item. Non-IVC documents always hide it.
        if (mSelectedDocument instanceof IVCDrugDocument || mSelectedDocument instanceof IVCPair) {
            final MenuItem kingsGuide = menu.findItem(R.id.menu_mono_about);
            if (mApplication.getAccountManager().getIVCDatabase().getProductId() == 200) {
                kingsGuide.setTitle(R.string.king_guide_info);
                kingsGuide.setVisible(true);
            } else if (mApplication.getAccountManager().getIVCDatabase().getProductId() == 1504) {
                kingsGuide.setTitle(R.string.trissels_info);
                kingsGuide.setVisible(true);
            } else {
                kingsGuide.setVisible(false);
            }
        } else {
            final MenuItem kingsGuide = menu.findItem(R.id.menu_mono_about);
            kingsGuide.setVisible(false);
        }
    }

    /**
     * Returns the result of processStartSearchRequest for the search item, and true for every
     * other item, whether or not it was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.search_monograph) {
            return processStartSearchRequest();
        } else if (item.getItemId() == R.id.menu_mono_about) {
            dialogUtils = new DialogUtils(getActivity());
            dialogUtils.showAboutTrissels();
        }
        return true;
    }

    /**
     * Starts the UI for a search in the monograph: shows the find in bar if it
     * exists, otherwise starts a contextual action bar.
     */
    @Override
    public boolean processStartSearchRequest() {

        // Returns true when a new search UI was opened and false when one was already open and
        // only its field got focus again.
        if (mFindInBar != null) {
            if (mFindInBar.getVisibility() == View.VISIBLE) {
                if (mFindInEditText != null) {
                    requestFocusShowKeyboard(mFindInEditText);
                }
                return false;
            }

            mFindInBar.setVisibility(View.VISIBLE);
            if (mBottomToolbarFindLabel != null) {
                mBottomToolbarFindLabel.setText(R.string.hide_find);
            }
            
            // prepopulate find EditText with current search query if available
            if (mFindInEditText != null) {
                // Filling the field fires its text watcher, so a non-empty stored query is
                // highlighted again right away.
                mFindInEditText.setText(mSearchQuery != null ? mSearchQuery : "");
                requestFocusShowKeyboard(mFindInEditText);
            }
            
            mShowSearchResults = true;
            return true;
        }

        // With an action mode already open, its search box is looked up in the activity and given
        // focus again.
        if (mActionMode != null) {
            EditText editTextSearch = null;
            if (getActivity() != null) {
                editTextSearch = getActivity().findViewById(R.id.action_search_box);
            }
            if (editTextSearch != null) {
                requestFocusShowKeyboard(editTextSearch);
            }
            return false;
        }

        // The callback's onCreateActionMode builds the search view; the retained mActionMode lets
        // onCreateView restart it after the view is re-created.
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(mActionModeCallback);
        return true;
    }

    /**
     * Hides the bar, removes the highlight and resets both counters to 0. The field text and
     * mSearchQuery are kept, so reopening the bar restores the query.
     */
    private void closeFindInBar() {
        if (mFindInBar != null) {
            mFindInBar.setVisibility(View.GONE);
        }
        if (mBottomToolbarFindLabel != null) {
            mBottomToolbarFindLabel.setText(R.string.find_in);
        }
        mShowSearchResults = false;
        if (wvMonoContent != null) {
            wvMonoContent.loadUrl("javascript:removeCurrentHighlight();");
        }
        mFindCounter = 0;
        mMaxFind = 0;
        if (mFindInEditText != null) {
            InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(mFindInEditText.getWindowToken(), 0);
            }
        }
    }

    /**
     * Find in monograph methods navigation and counter report.
     */
    @SuppressLint("StringFormatInvalid")
    private void updateFindInCounter() {
        // Formats the current hit and the total with one string resource, for example current 2 of
        // max 5; without a find bar it does nothing.
        if (mFindInCounter != null) {
            mFindInCounter.setText(getString(R.string.search_result_separator_in_page, mFindCounter, mMaxFind));
        }
    }

    /**
     * Moves forward with wraparound and saves the result for reloadSearchResults. With mMaxFind 3,
     * the counter goes 1 to 2 to 3 and back to 1; with no hits it returns 0 and leaves the counter
     * alone.
     */
    private int getNextFindIndex() {
        if (mMaxFind == 0) {
            return 0;
        } else {
            mFindCounter++;
            if (mFindCounter > mMaxFind) {
                mFindCounter = 1;
            }
            saveHighlight = mFindCounter;
            return mFindCounter;
        }
    }

    /**
     * Moves backward with wraparound: with mMaxFind 3 the counter goes from 1 to 3. The new value
     * is saved in saveHighlight for the reload path.
     */
    private int getPreviousFindIndex() {
        if (mMaxFind == 0) {
            return 0;
        } else {
            mFindCounter--;
            if (mFindCounter <= 0) {
                mFindCounter = mMaxFind;
            }
            saveHighlight = mFindCounter;
            return mFindCounter;
        }
    }

    /**
     * Execute Highlights by calling JS functions
     *
     * @param query text that's being searched for
     */
    public void executeHighlight(String query) {
        // Sends four scripts in order. They remove the old highlight and highlight the query; then
        // findCounter reports the hit count to setFindCounter, which sets the counter to 1 or 0;
        // then nextSearchHit reports the hit nearest the current position. The page must define
        // findAndHighlight, $ and the other functions called.
        mShowSearchResults = true;
        wvMonoContent.loadUrl("javascript:removeCurrentHighlight()");
        // escape the query so it stays inside the javascript string literal
        String escapedQuery = query == null ? null : query.replace("\\", "\\\\").replace("'", "\\'");
        String execute = "javascript:findAndHighlight($('body'), '" + escapedQuery + "')";
        wvMonoContent.loadUrl(execute);
        wvMonoContent.loadUrl("javascript:WebView.findCounter(addHighlightId())");
        wvMonoContent.loadUrl("javascript:WebView.nextSearchHit(indexOfNextSearchHitFromCurrentPosition());");
    }

    /**
     * Removes the current highlight only; the counters are not reset here.
     */
    private void clearHightLight() {
        wvMonoContent.loadUrl("javascript:removeCurrentHighlight()");
    }

    /**
     * reloads the content of the monograph
     */
    public void reloadContent() {
        mLoadMonoContentTask = new LoadMonographContent(mSelectedDocument, getActivity(), this);
        mLoadMonoContentTask.executeOnThreadPool((Void) null);
    }

    /**
     * Both casts make the host activity implement Callback and DistributionContentListener, and
     * each failure is rethrown with a clearer message. The book list read here is what getBook and
     * the global-id lookup search.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            mCallback = (Callback) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement MonographFragment.Callback!");
        }

        try {
            mDistributionContentListener = (DistributionContentListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement MonographFragment DistributionContentListener!");
        }

        // get list of books from main
        mBookList = ActivityUtils.getBookList(getActivity());
    }

    /**
     * The target fragment is cleared before the state is saved, so the saved state holds no
     * reference to it.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // clear the target fragment before the state is saved
        setTargetFragment(null, 0);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // the databases no longer hold this view's overflow menu; the next view's menu registers again
        if (menuOverflow != null) {
            menuOverflow.removeDatabaseEventListeners();
        }
        super.onDestroyView();
    }

    /**
     * Asks the page to send back its current body and vertical offset through DOMInterface, so
     * onPageFinished can restore them on the next load. It also closes the find bar, cancels an
     * unfinished load and dismisses the overflow menu; menuOverflow must have been created in
     * onViewCreated.
     */
    @Override
    public void onPause() {

        // Fire execute storeContent method in javascript file to retrieve the document body
        // of the webview content and then a method called storeContent
        // to store the body.
        wvMonoContent.loadUrl("javascript:" +
                "WebView.storeContent(document.body.innerHTML);" +
                "WebView.storeScrollPosition(window.pageYOffset);");

        super.onPause();

        if (mMenu != null) {
            mMenu.close();
        }

        // close Find in Bar if open
        if (mFindInBar != null && mFindInBar.getVisibility() == View.VISIBLE) {
            closeFindInBar();
        }

        // A load that had finished already set this field to null, so only an unfinished load is
        // cancelled, and onResume reloads it.
        if (mLoadMonoContentTask != null) {
            // cancel the task when the fragment is supposed to stop - don't let the task
            // run any more
            mLoadMonoContentTask.cancel(true);
        }

        menuOverflow.dismiss();
    }

    /**
     * Sets the activity title: a library book gives "name / book title", a drug-id result gives a
     * fixed title, and any other non-empty name gives the name alone. An empty name leaves the
     * title unchanged.
     */
    @Override
    public void onResume() {
        super.onResume();

        // reset the scale
        if (bPrintCalled) {
            // Uses the old scale from the last zoom, so a scale of 1.5 gives an initial scale of
            // 150.
            wvMonoContent.setInitialScale((int) (scaleOfWebViewPreChange * 100));
            bPrintCalled = false;
        }

        if (mSelectedBook instanceof LibraryDatabase) {
            // set the title to the name/selected book
            getActivity().setTitle(mSelectedDocument.getName() + " / "
                    + mSelectedBook.getTitle());
        } else if (mSelectedDocument instanceof com.torretro.android.core.model.drugid.DrugIdResult) {
            getActivity().setTitle(
                    getResources().getString(R.string.drugid_title));
        } else if (!mSelectedDocument.getName().equals("")) {
            // just resume monographfragment by setting the name
            getActivity().setTitle(mSelectedDocument.getName());
        }

        // Checks to see if CSS theme has changed and if so, we reload the content.
        // This helps display the content properly for dark mode.
        Boolean isChanged = false;
        // The stored CSS file name is compared with the current theme file from the notes
        // database; a difference means the HTML must be rebuilt with the new colors.
        if (!mCSSFile.equals(((LexiApplication) (this.getActivity()).getApplication())
                .getAccountManager().getNotesDb().getCSSThemeFile())) {
            isChanged = true;
        }
        if (isChanged || (mLoadMonoContentTask != null && mLoadMonoContentTask.isCancelled())) {
            reloadContent();
        }

        // Refresh overflow menu visibility based on current document
        // This will be called after menuOverflow is initialized (from onViewCreated)
        if (menuOverflow != null && mSelectedDocument instanceof LibraryDocument) {
            menuOverflow.adjustVisibleMenuItemsBasedOnDocument((LibraryDocument) mSelectedDocument);
        }
    }

    /**
     * Only documents from a calculator book are stored, and they are cast to LibraryDocument for
     * the history database.
     */
    public void addToHistory() {
        // place calculator documents in the history db
        if (mSelectedBook instanceof com.torretro.android.core.dao.CalcDatabase) {
            mApplication.getAccountManager().getHistoryDb().storeDocument((LibraryDocument) mSelectedDocument);
        }
    }

    /**
     * Reads the pending field and clears it right away so the jump happens only once; with no
     * pending field it does nothing.
     */
    public void jumpToSelectedField() {
        // after giving focus to the fragment, go ahead and jump to a
        // referenced field if specified
        String field = ActivityUtils.getCurrentLibraryField(getActivity());

        ActivityUtils.setCurrentLibraryField(getActivity(), null);

        if (field != null) {
            scrollToElementNameOrId(field);
        }

    }

    /**
     * scrolls to an element named {@code elementName} or with an id of
     * {@code elementName}
     *
     * @param elementName the name or id of the element to scroll to
     */
    public void scrollToElementNameOrId(String elementName) {
        String jsToExecute = "javascript:" +
                "var anchor = null; " +
                "var anchors = document.getElementsByName('%s'); " +
                "if (anchors.length > 0) { " +
                "anchor = anchors[0]; " +
                "} else { " +
                "anchor = document.getElementById('%s'); " +
                "} " +
                "if (anchor) { " +
                "window.scrollTo(anchor.offsetLeft, anchor.offsetTop); " +
                "}";

        wvMonoContent.loadUrl(String.format(jsToExecute, elementName, elementName));
    }

    /**
     * Scrolls to the element whose id is "-1".
     */
    public void loadNotesContent() {
        wvMonoContent.loadUrl("javascript:" +
                "var anchor = document.getElementById(\"-1\");" +
                "window.scrollTo(anchor.offsetLeft, anchor.offsetTop);");
    }

    /**
     * Reads "ivc_study_number" from the host activity's intent; 0, which is also the value when
     * the extra is missing, leaves the content unchanged.
     */
    private String updateContentWithStudyNumber(String content) {
        Intent myIntent = getActivity().getIntent();
        int studyNumber = myIntent.getExtras().getInt("ivc_study_number", 0);

        if (studyNumber != 0) {
            return StringExtensionsKt.insertCompatibilityStudyNumber(content, studyNumber);
        }

        return content;
    }

    /**
     * When content is finished loading, loads the webview content with the monograph data
     *
     * @param data the monograph data
     */
    public void onCompletedLoadingMonographContent(String data) {
        mLoadMonoContentTask = null;
        // In-page anchors such as href="#dose" become href="call-out:dose", which
        // shouldOverrideUrlLoading turns into a scroll within the same page.
        String content = data.replaceAll("href=\"#", "href=\"call-out:");
        if (mSelectedDocument.getDAO() instanceof com.torretro.android.core.dao.IVCDatabase) {
            // IVC content gets the compatibility study number inserted
            content = updateContentWithStudyNumber(content);
        }

        content = insertPrintDisclaimerAndCopyright(content);
        if (OSThemeFunctions.Companion.isDarkModeEnabled(getContext())) {
            if (!(mSelectedDocument.getDAO() instanceof CalcDatabase)) {
                // Every "<body>" tag gets the darkMode class; calculator content keeps its own
                // colors.
                content = content.replaceAll("<body>", "<body class='darkMode' >");
                String defaultBackgroundColor = getResources().getString(R.color.default_background_color);
                String defaultBackgoundOffsetColor = getResources().getString(R.color.default_background_color_offset);
                // Drops an opaque "ff" alpha pair from the color resource string, so a value like
                // #ff202020 becomes the CSS color #202020.
                String fixedBackgroundColorForMonos = defaultBackgroundColor.replace("#ff", "#");
                String fixedBackgoundOffsetColodForMonos = defaultBackgoundOffsetColor.replace("#ff", "#");
                // Only these exact rule texts and the Gainsboro color name are replaced by the
                // dark background colors; other colors in the content are left alone.
                content = content.replace("{ background-color: #FFF; }", "{ background-color: " + fixedBackgroundColorForMonos + "; }");
                content = content.replace("{ background-color: #EEE; }", "{ background-color: " + fixedBackgoundOffsetColodForMonos + "; }");
                content = content.replace("Gainsboro", fixedBackgroundColorForMonos);
            }
        }

        content = applyCrashCartDrugCSSFixes(content);
        content = setCurrentYear(content);
        // A null base URL gives the page an about:blank base, which is why reference anchors reach
        // onPageFinished as "about:blank#..." URLs.
        wvMonoContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        WebSettings webSettings = wvMonoContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
    }

    /**
     * While the drug ID database is applying updates, an alert is shown and nothing else happens.
     * Otherwise the selection is stored on the application, the host activity is finished and the
     * result screen is opened.
     */
    @Override
    public void addToDrugIDClicked(DrugIdGlobalIDSelection curSelection) {
        // start the the drugID activity with the selection
        // check if the drugid database is updating first
        UpdatableDatabase drugContent = (UpdatableDatabase) mApplication.getAccountManager()
                .getDrugIdDatabase();

        if (drugContent.isApplyUpdating()) {
            // alert the user
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle(getResources().getString(R.string.database_is_updating_title));
            // "\\$1" is a regex for the literal text $1, because a bare $ would match the end of
            // the input; the placeholder becomes the database title.
            alert.setMessage(getResources().getString(R.string.database_is_applying_updates)
                    .replaceAll("\\$1", drugContent.getTitle()));

            alert.setButton(DialogInterface.BUTTON_POSITIVE,
                    getResources().getString(R.string.ok_button_text),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert.show();

        } else {
            Intent i = new Intent(getActivity(), DrugIDResultActivity.class);
            i.putExtra("selectionType", "globalIdSelection");
            mApplication.setDrugIdGlobalIDSelection(curSelection);

            this.finishMonographActivity();

            this.startActivity(i);
        }
    }

    /**
     * While the interaction database is applying updates, an alert is shown instead of leaving.
     * Otherwise the host is finished and the interaction screen opens with analysis key 1.
     */
    @Override
    public void addToInteractClicked() {

        // before going to the analysis activity, check to see if the database
        // is performing an update
        UpdatableDatabase interactContent = (UpdatableDatabase) mApplication.getAccountManager()
                .getInteractDatabase();

        if (interactContent.isApplyUpdating()) {
            // alert the user
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle(getResources().getString(R.string.database_is_updating_title));
            alert.setMessage(getResources().getString(R.string.database_is_applying_updates)
                    .replaceAll("\\$1", interactContent.getTitle()));

            alert.setButton(DialogInterface.BUTTON_POSITIVE,
                    getResources().getString(R.string.ok_button_text),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert.show();

        } else {

            // pass the intent to the analysis frag
            Intent i = new Intent(getActivity(), InteractActivity.class);
            i.putExtra("analysis_key", 1);

            this.finishMonographActivity();

            this.startActivity(i);
        }
    }

    /**
     * While the IVC database is applying updates, an alert is shown. Otherwise the host is
     * finished and the compatibility screen opens with analysis key 2 and asked to analyze
     * automatically.
     */
    @Override
    public void addToIVCompatClicked() {
        // before going to the analysis activity, check to see if the database
        // is performing an update
        UpdatableDatabase ivcContent = (UpdatableDatabase) mApplication.getAccountManager()
                .getIVCDatabase();

        if (ivcContent.isApplyUpdating()) {
            // alert the user
            AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            alert.setTitle(getResources().getString(R.string.database_is_updating_title));

            alert.setMessage(getResources().getString(R.string.database_is_applying_updates)
                    .replaceAll("\\$1", ivcContent.getTitle()));

            alert.setButton(DialogInterface.BUTTON_POSITIVE,
                    getResources().getString(R.string.ok_button_text),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alert.show();

        } else {
            // pass the intent to the analysis frag
            Intent i = new Intent(getActivity(), IVCompatActivity.class);
            i.putExtra("analysis_key", 2);
            i.putExtra("auto_analyze_from_monograph", true);

            this.finishMonographActivity();

            this.startActivity(i);
        }
    }

    /**
     * Stores the document under a new timestamp key, opens a new monograph activity that reads it
     * by that key, then finishes the current host.
     */
    @Override
    public void showDocument(LibraryDocument doc) {

        // build an intent with a timestamp of now
        Long ts = System.currentTimeMillis();
        ActivityUtils.setSelectedDocument(getActivity(), ts, doc);
        goToMonographFragment(ts);
        finishMonographActivity();
    }

    /**
     * Find a book in the book list by product ID.
     *
     * @param product the ID to find
     * @return the book or {@code null} if not found
     */
    private Database getBook(int product) {
        for (Database db : mBookList) {
            if (db instanceof UpdatableDatabase && product == db.getProductId()) {
                return db;
            }
        }

        return null;
    }

    /**
     * Called through DOMInterface when the page sends its body during onPause; onPageFinished
     * writes a non-empty body back into the page.
     */
    public void setStoredDocumentBody(String inputString){
        this.mStoredDocumentBody = inputString;
    }

    /**
     * Receives window.pageYOffset from the page; the int is stored as a float and used in the
     * window.scrollTo script in onPageFinished.
     */
    public void setStoredScrollPosition(int position) {
        storedScrollPosition = position;
    }

    /**
     * Called from the page with the number of hits found; it logs a usage event with the query,
     * the hit count and the product and document ids. The counter becomes 1 when there are hits
     * and 0 when there are none, so the display starts at the first hit.
     */
    public void setFindCounter(int numberOfHits) {
        UpdatableDatabase database = mSelectedDocument.getDAO();
        mApplication.getLexiUsageManager().logUsage(LexiUsageEvents.findInMonograph(
                mSearchQuery,
                numberOfHits,
                database.getProductCode(),
                database.getProductId().toString(),
                Integer.toString(mSelectedDocument.getDocId())));
        mMaxFind = numberOfHits;

        if (numberOfHits == 0) {
            mFindCounter = 0;
        } else {
            mFindCounter = 1;
        }
    }

    /**
     * The page reports a 0-based index and the counter is 1-based, so index 2 gives counter 3. The
     * update is posted to the UI thread because updateCounter scrolls the page and changes views.
     */
    public void setIndexOfNextSearchHit(final int index){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mFindCounter = index + 1;
                mActionModeCallback.updateCounter();
            }
        });
    }

    /**
     * handles drug name deep link.
     *
     * @param drugName drugName in the search box
     */
    public void searchDrugByName(String drugName) {
        if (drugName == null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
                    alert.setTitle(getResources().getString(R.string.sorry_try_again_later));

                    alert.setButton(DialogInterface.BUTTON_POSITIVE,
                            getResources().getString(R.string.ok_button_text),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alert.show();
                }
            });
            return;
        }

        Intent intent = SearchResultsActivity.Companion.createIntentWithBundle(getContext(), trimDrugNameForSearch(drugName), true);
        startActivity(intent);
    }

    /**
     * Keeps the text before the first "(" without outer spaces, so "Aspirin (Oral)" becomes
     * "Aspirin"; input without a parenthesis is only trimmed.
     */
    private String trimDrugNameForSearch(@NonNull String input){
        // get the substring from the pattern
        String[] strIdx = input.split("\\(");
        return strIdx[0].trim();
    }

    /**
     * Scroll to the element with passed in id.
     *
     * @param elementId id of the element
     */
    private void searchScrollTo(String elementId) {
        wvMonoContent.loadUrl("javascript:highlightHit('" + elementId + "');");
    }

    /**
     * Gives focus to the view and shows the soft keyboard after a short delay.
     *
     * @param viewToFocus the view receiving focus
     */
    private void requestFocusShowKeyboard(final View viewToFocus) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewToFocus.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 400);
    }

    /**
     * Sets bPrintCalled so that onResume restores the zoom after the print dialog. The job is
     * named with the app name followed by " Document" and uses default print attributes.
     */
    @Override
    public void createWebViewPrintJob() {
        if (wvMonoContent == null) {
            return;
        }
        bPrintCalled = true;
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";
        printManager.print(jobName, wvMonoContent.createPrintDocumentAdapter(jobName),
                new PrintAttributes.Builder().build());
    }

    /**
     * Inserts the print disclaimer after the body tag and its CSS before the end of the style block.
     *
     * @param content the monograph html
     * @return the html with the disclaimer and its CSS
     */
    private String insertPrintDisclaimerAndCopyright(String content) {
        StringBuilder builder = new StringBuilder(content);
        String disclaimer = loadPrintDisclaimerAndCopyrightResource();
        String disclaimerCss = loadPrintDisclaimerAndCopyrightCSS();
        int bodyIndex = builder.indexOf("<body>");
        if (bodyIndex != -1) {
            builder.insert(bodyIndex + "<body>".length(), disclaimer);
        }
        int styleEndIndex = builder.indexOf("</style>");
        if (styleEndIndex != -1) {
            builder.insert(styleEndIndex, disclaimerCss);
        }
        return builder.toString();
    }

    /**
     * Replaces the crash cart drug table styles with adjusted ones, unless already present.
     */
    private String applyCrashCartDrugCSSFixes(String content) {
        String[][] cssReplacements = {
                {"table.crashCartDrug td {\n    border: 1px solid black;\n    padding-left: 2em;",
                        "table.crashCartDrug td {\n    border: 1px solid black;\n    padding-left: 0.5em;\n    padding-right: 0.5em;"},
                {"td.dnotes {\n    width: 65%;\n}\n",
                        "td.dnotes {\n    width: 65%;\n}\ntd.dnotes ul {\n    padding: 5px 0 5px 20px;\n    list-style-type: disc;\n}\n"},
                {"td.ddose {\n    width: 20%;\n}\n", "td.ddose {\n    width: 20%;\n    padding: 10px 0 0 0;\n}\n"},
                {"td.dvol {\n    width: 15%;\n}\n", "td.dvol {\n    width: 15%;\n    padding: 10px 0 0 0;\n}\n"}};
        for (String[] replacement : cssReplacements) {
            String original = replacement[0];
            String fixed = replacement[1];
            if (!content.contains(fixed)) {
                content = content.replace(original, fixed);
            }
        }
        return content;
    }

    /**
     * Replaces every "current-year" placeholder with the four-digit year from the device clock.
     */
    private String setCurrentYear(String content) {
        return content.replace("current-year",
                new SimpleDateFormat("yyyy").format(GregorianCalendar.getInstance().getTime()));
    }

    /**
     * Reads the disclaimer HTML from the app assets; when reading fails it prints the stack trace
     * and returns null.
     */
    private String loadPrintDisclaimerAndCopyrightResource() {
        AssetManager assets = getResources().getAssets();
        try {
            return IOUtils.readInputStreamToString(assets.open("print_disclaimer_copyright.html"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the disclaimer CSS from the assets in the same way; it returns null when the asset
     * can't be read.
     */
    private String loadPrintDisclaimerAndCopyrightCSS() {
        AssetManager assets = getResources().getAssets();
        try {
            return IOUtils.readInputStreamToString(assets.open("print_disclaimer_copyright.css"));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The cast requires the host to be a MonographActivity; any other host causes a
     * ClassCastException.
     */
    private void finishMonographActivity() {
        ((MonographActivity) getActivity()).finishMonographActivity();
    }

    /**
     * Action-mode search used when the layout has no inline find bar; it shares the find counters
     * and mSearchQuery with the rest of the fragment.
     */
    private final class MonographSearchAction implements
            ActionMode.Callback,
            TextWatcher {
        /**
         * Widget for displaying current search result counts
         */
        private TextView searchResults;
        /**
         * The edit text for this search filter UI.
         */
        private EditText searchFilter;
        /**
         * flag to trigger reload of search
         */
        private boolean reload = false;

        /**
         * searchFilter is assigned in onCreateActionMode, so this works only after the action mode
         * has been created; setting the text fires the highlight watcher.
         */
        void setQueryText(String search) {
            searchFilter.setText(search);
        }

        /**
         * Scrolls to the current hit and refreshes both counter displays while results are shown.
         * Right after reloadSearchResults one call is skipped so the restored position wins, and
         * the flag is cleared on every call.
         */
        void updateCounter() {
            if (mShowSearchResults && !reload) {
                if (mMaxFind == 0) {
                    mFindCounter = 0;
                }
                String elementId = "search_hit" + mFindCounter;
                searchScrollTo(elementId);
                updateMinMaxCounter();
                updateFindInCounter();
            }
            reload = false;
        }

        @SuppressLint("StringFormatInvalid")
        private void updateMinMaxCounter() {
            if (searchResults != null) {
                searchResults.setText(getString(R.string.search_result_separator_in_page, mFindCounter, mMaxFind));
            }
        }

        /**
         * Clears the mode reference so onCreateView doesn't restart it, removes the highlight,
         * resets the counters and hides the keyboard.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // this is just a release
            mActionMode = null;
            mShowSearchResults = false;
            wvMonoContent.loadUrl("javascript:removeCurrentHighlight();");
            mFindCounter = 0;
            mMaxFind = 0;

            if (searchFilter != null) {
                InputMethodManager inputManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(
                        searchFilter.getWindowToken(), 0);
            }
        }

        /**
         * setSearchFilterListeners must run first because it assigns searchFilter, which the
         * keyboard request and the watcher registration use next.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // if the action search bar does not exist, then we need to create it
            MenuInflater inflater = mode.getMenuInflater();

            inflater.inflate(R.menu.search_mono, menu);

            // create the custom view
            ViewGroup customView = (ViewGroup) getLayoutInflater().inflate(R.layout.action_custom_view,
                    nullViewGroup);
            mode.setCustomView(customView);

            setSearchFilterListeners(customView);

            // setup callbacks for the search filter
            requestFocusShowKeyboard(searchFilter);

            searchFilter.addTextChangedListener(this);

            // get the text view for reporting search results
            searchResults = customView.findViewById(R.id.search_results);
            // Shows the counters straight away, so a search carried over from a re-created view
            // displays its current position.
            updateCounter();
            return true;
        }

        /**
         * Finds the search box and clear icon in the custom view, then attaches the IME search
         * action and a watcher that highlights again on every change.
         */
        private void setSearchFilterListeners(View customView) {
            // get the search edit text
            searchFilter = customView.findViewById(R.id.action_search_box);
            final ImageView clearSearchFieldIcon = customView.findViewById(R.id.search_results_clear);
            clearSearchFieldIcon.setOnClickListener(v -> {
                if (searchFilter != null) {
                    searchFilter.setText("");
                }
            });

            searchFilter.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchExecuted = searchFilter.getText().toString();
                    if (!mSearchExecuted.isEmpty()) {
                        executeHighlight(mSearchExecuted);
                    }

                    if (searchFilter != null) {
                        InputMethodManager inputManager = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(
                                searchFilter.getWindowToken(), 0);
                    }
                }
                return handled;
            });

            searchFilter.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(final Editable s) {
                    // Posted with zero delay so the full edited text is read; an empty box hides
                    // the clear icon, removes the highlight and clears the result count.
                    searchFilter.postDelayed(() -> {
                        mSearchExecuted = searchFilter.getText().toString();
                        if (!mSearchExecuted.isEmpty()) {
                            clearSearchFieldIcon.setVisibility(View.VISIBLE);
                            executeHighlight(mSearchExecuted);
                        } else {
                            clearSearchFieldIcon.setVisibility(View.GONE);
                            clearHightLight();
                            searchResults.setText("");
                        }
                    }, 0);
                }

                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }

                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }
            });
        }

        /**
         * Runs the saved query again after a page reload. reload is set so that the updateCounter
         * call triggered by the page's nextSearchHit report does not move away, then the view
         * scrolls to the saved hit, for example search_hit4, and the counter is set back to it.
         */
        void reloadSearchResults() {
            reload = true;
            executeHighlight(mSearchExecuted);
            String elementId = "search_hit" + saveHighlight;
            searchScrollTo(elementId);
            updateMinMaxCounter();
            mFindCounter = saveHighlight;
        }

        /**
         * The search item runs the highlight for a non-empty query and hides the keyboard; the
         * arrows step through hits with wraparound. Every click reports true.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.search_monograph) {
                String query = searchFilter.getText().toString();
                // remember the executed query so the search can be restored later
                mSearchExecuted = query;
                if (query.length() != 0) {
                    executeHighlight(query);
                }
                if (searchFilter != null) {
                    InputMethodManager inputManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(
                            searchFilter.getWindowToken(), 0);
                }
            } else if (item.getItemId() == R.id.nextFindDown) {
                String elementId = "search_hit" + getNextFindIndex();
                searchScrollTo(elementId);
                updateMinMaxCounter();

            } else if (item.getItemId() == R.id.nextFindUp) {
                String elementId = "search_hit" + getPreviousFindIndex();
                searchScrollTo(elementId);
                updateMinMaxCounter();
            }
            return true;
        }

        /**
         * Keeps the raw query on every change, even before the search is run.
         */
        public void onTextChanged(CharSequence filterText, int start,
                                  int before, int count) {
            mSearchQuery = filterText.toString();
        }

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Always returns true.
         */
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }
    }

    /**
     * WebViewClient used to deal with scroll position after a page has finished loading.
     */
    private class MonoWebViewClient extends WebViewClient {

        /**
         * Keeps the old scale before each zoom change so the zoom can be restored after printing.
         */
        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            scaleOfWebViewPreChange = oldScale;
            super.onScaleChanged(view, oldScale, newScale);
        }

        /**
         * Runs after each page load. It restores the stored body, then either the scroll position
         * or the selected reference, then the IVC drug-drug section and any open search. It also
         * applies the earlier scroll offsets, tells the host the content is loaded and shows the
         * toolbar buttons.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // An empty body was saved when the page was paused before the content had loaded;
            // writing it back would blank the content that was just loaded.
            if (mStoredDocumentBody != null && !mStoredDocumentBody.isEmpty()) {
                // Double quotes are escaped so the body stays inside the script's string literal:
                // class="x" becomes class=\"x\".
                String stringBody = "javascript:document.body.innerHTML=\"" + mStoredDocumentBody.replace("\"", "\\\"") + "\"";
                wvMonoContent.loadUrl(stringBody);
            }
            
            // adjust overflow menu visibility after page loads
            if (mSelectedDocument instanceof LibraryDocument) {
                // The overflow items are adjusted for the loaded library document before the
                // toolbar visibility is decided below.
                menuOverflow.adjustVisibleMenuItemsBasedOnDocument((LibraryDocument) mSelectedDocument);
            }

            // A full load restores the stored vertical position. A reference anchor such as
            // about:blank#r12 instead clears the old selection and marks the paragraph that holds
            // the anchor named r12.
            if (!url.startsWith("about:blank#")) {
                wvMonoContent.loadUrl("javascript:window.scrollTo(0, " + storedScrollPosition + ");");
            } else {
                // highlight background of the current reference selected
                String currentRef = "javascript:$('div#rfs p').removeClass('selectedReference');";
                wvMonoContent.loadUrl(currentRef);
                String ref = url.replace("about:blank#", "");
                String previousRef = String.format(
                        "javascript:$('div#rfs p a[name=\"%s\"]').parent().addClass('selectedReference');", ref);
                wvMonoContent.loadUrl(previousRef);
            }


            // A cached script that is still null always forces the task to run, whatever the flag
            // says.
            if (mIVCDrugDrugContent == null)
                mLoadIVCDrugDrug = true;

            // The task writes mIVCDrugDrugContent and sets the flag only when its result is
            // applied; later loads replay the cached script.
            if (mLoadIVCDrugDrug) {
                //Load IVC Drug Drug Content into the IVC Drug Drug Simple Container
                new LoadIVCDrugDrugTask().execute((Void) null);
            } else {
                wvMonoContent.loadUrl(mIVCDrugDrugContent);
            }

            // Show Search Results if an actionbar present
            if (mActionMode != null && mSearchExecuted != null) {
                mActionModeCallback.reloadSearchResults();
            }
            // Applies the offsets taken from the WebView that this view replaced, which are 0 on
            // the first creation.
            wvMonoContent.setScrollX(mSavedScrollXPos);
            wvMonoContent.setScrollY(mSavedScrollYPos);

            // Tells the host activity the content has loaded, for example so it can enable the
            // jump button.
            mCallback.monographContentLoaded();
            
            // Show bottom toolbar buttons/ more button if overflow menu is allowed
            if (isOverflowMenuAllowed()) {
                if (menuOverflow != null && mSelectedDocument instanceof LibraryDocument) {
                    menuOverflow.adjustVisibleMenuItemsBasedOnDocument((LibraryDocument) mSelectedDocument);
                }
                if (bottomToolbarMore != null) {
                    bottomToolbarMore.setVisibility(View.VISIBLE);
                }
                // show bookmark button only when bookmarks are allowed
                if (bottomToolbarBookmark != null) {
                    if (menuOverflow != null && menuOverflow.isAllowBookmarks()) {
                        bottomToolbarBookmark.setVisibility(View.VISIBLE);
                        updateBookmarkButtonState();
                    } else {
                        bottomToolbarBookmark.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Every URL is handled here, so the WebView never navigates on its own; the method always
         * returns true, and any exception is printed instead of being thrown. The prefixes are
         * checked in order, so "urn:lexicalc" must come before the general "urn:" branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                String url) {
            try {
                @SuppressWarnings("rawtypes")
                List<LibraryDocument> docs = new ArrayList<LibraryDocument>();
                final Bundle b = getArguments();
                // The scroll position is stored as a fraction of the content height: 600 of 2400
                // pixels gives 0.25.
                if (b != null) {
                    int contentHeight = wvMonoContent.getContentHeight();
                    b.putFloat("scrollRatio",
                            (float) wvMonoContent.getScrollY() / (float) contentHeight);
                }
                // Produced by the href rewrite in onCompletedLoadingMonographContent;
                // "call-out:dose" scrolls to the element named or with id dose.
                if (url.startsWith("call-out:")) {
                    int idStart = url.indexOf(":");
                    String name = url.substring(idStart + 1);
                    MonographFragment.this.scrollToElementNameOrId(name);
                } else if (url.startsWith("index:")) {
                    int idStart = url.indexOf(":");
                    String idId = url.substring(idStart + 1);
                    int id = Integer.parseInt(idId);
                    if (id > 0) {
                        // get the bookid from selected book and the index id
                        LibraryDatabase lib = (LibraryDatabase) mSelectedBook;
                        // get the index id
                        IndexItem index = new IndexItem(lib, id);
                        @SuppressWarnings("rawtypes")
                        List indexList = index.getDocuments();
                        // Several documents open the list screen with fragment id 5, one document
                        // opens directly, and none does nothing.
                        if (indexList.size() > 1) {
                            // build an intent with a timestamp of now
                            Long ts = System.currentTimeMillis();
                            // pass the current book and the index item to the list screen
                            ActivityUtils.setParams(MonographFragment.this
                                    .getActivity(), ts, MonographFragment.this.mSelectedBook, index);

                            // go to the single pane activity
                            Intent nextFrag = new Intent(
                                    MonographFragment.this.getActivity(),
                                    com.torretro.android.core.activity.SinglePaneActivity.class);
                            nextFrag.putExtra("title", index.getItemText());
                            nextFrag.putExtra("subtitle", mSelectedBook
                                    .getTitle());
                            nextFrag.putExtra("ts", ts);
                            nextFrag.putExtra("fragment_id", 5);

                            MonographFragment.this.finishMonographActivity();
                            // go go gadget.
                            MonographFragment.this.startActivity(nextFrag);
                        } else if (indexList.size() == 1) {
                            LibraryDocument item = (LibraryDocument) indexList.get(0);

                            // build an intent with a timestamp of now
                            Long ts = System.currentTimeMillis();
                            ActivityUtils.setSelectedDocument(MonographFragment.this
                                    .getActivity(), ts, item);

                            MonographFragment.this.goToMonographFragment(ts);
                            MonographFragment.this.finishMonographActivity();
                        }
                    }
                } else if (url.startsWith("urn:lexicalc")) {
                    String[] comps = url.split(":");
                    String docIdString = comps[comps.length - 1];
                    Integer docId;
                    try {
                        docId = Integer.parseInt(docIdString);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();

                        // alert the user of the failure
                        AlertDialog alert = new AlertDialog.Builder(
                                MonographFragment.this.getActivity()).create();
                        alert.setTitle(getResources().getString(R.string.lexi_calc_title));
                        alert.setMessage(getResources().getString(
                                R.string.cant_parse_message).replace("$1",
                                docIdString));

                        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                getResources().getString(
                                        R.string.ok_button_text),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alert.show();
                        return true;
                    }

                    // get the calc db. we don't assume that it can handle the
                    // url so check if the database exists and if not give a
                    // message.
                    LexiApplication app = (LexiApplication) MonographFragment.this
                            .getActivity().getApplication();
                    com.torretro.android.core.dao.CalcDatabase calcDb = app.getCalcDatabase();

                    // verify that we have the calc db
                    if (!calcDb.exists() && !calcDb.isExpired()) {
                        // alert the user of the failure
                        AlertDialog alert = new AlertDialog.Builder(
                                MonographFragment.this.getActivity()).create();
                        alert.setTitle(getResources().getString(R.string.lexi_calc_title));
                        alert.setMessage(getResources()
                                .getString(R.string.database_needs_update_message)
                                .replace("$1", getResources().getString(R.string.lexi_calc_title)));

                        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                getResources().getString(
                                        R.string.ok_button_text),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alert.show();
                    } else if (calcDb.isExpired()) {
                        // alert the user of the failure
                        AlertDialog alert = new AlertDialog.Builder(
                                MonographFragment.this.getActivity()).create();
                        alert.setTitle(getResources().getString(R.string.lexi_calc_title));
                        alert.setMessage(getResources()
                                .getString(R.string.no_subscription_to_message)
                                .replace("$1", getResources().getString(R.string.lexi_calc_title))
                                .replace("$2", getResources().getString(R.string.renewal_server)));

                        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                getResources().getString(
                                        R.string.ok_button_text),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alert.show();
                    } else {
                        // get the calc content item with the given id
                        LibraryDocument calcItem = calcDb.getDocument(docId);
                        if (calcItem != null) {
                            // build an intent with a timestamp of now
                            Long ts = System.currentTimeMillis();
                            ActivityUtils.setSelectedDocument(MonographFragment.this
                                    .getActivity(), ts, calcItem);
                            MonographFragment.this.goToMonographFragment(ts);
                        } else {
                            // alert the user of the failure
                            AlertDialog alert = new AlertDialog.Builder(
                                    MonographFragment.this.getActivity())
                                    .create();
                            alert.setTitle(getResources().getString(R.string.lexi_calc_title));
                            alert.setMessage(
                                    getResources()
                                            .getString(
                                                    R.string.cant_parse_message)
                                            .replace("$1", docIdString));

                            alert.setButton(
                                    DialogInterface.BUTTON_POSITIVE,
                                    getResources().getString(
                                            R.string.ok_button_text),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            alert.show();
                        }
                    }

                } else if (url.startsWith("urn:")) {
                    // The 10 characters of "urn:audio:" are removed, leaving a file path, so
                    // "urn:audio:/files/a.mp3" plays /files/a.mp3.
                    if (url.startsWith("urn:audio:")) {
                        // figure out the fully qualified filename from the
                        // path
                        String filename = url.substring(10);
                        FileInputStream fis = null;

                        // play the file asynchronously
                        MediaPlayer mp = new MediaPlayer();
                        try {
                            fis = new FileInputStream(filename);
                            mp.setDataSource(fis.getFD());
                            mp.prepare();
                            // The player releases itself when playback ends; on a failure it is
                            // released at once and an alert shows the error message.
                            mp.setOnCompletionListener(player -> player.release());
                            mp.start();
                        } catch (IOException e) {
                            mp.release();
                            Log.w("Lexicomp", String.format("error playing file: %s because %s", filename, e.getMessage()));

                            AlertDialog alert = new AlertDialog.Builder(
                                    MonographFragment.this.getActivity()).create();
                            alert.setTitle(getResources().getString(R.string.app_name));
                            alert.setMessage(getResources()
                                    .getString(R.string.cant_play_audio_message)
                                    .replace("$1", e.getMessage()));

                            alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                    getResources().getString(
                                            R.string.ok_button_text),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            alert.show();

                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException closeException) {
                                    closeException.printStackTrace();
                                }
                            }
                        }

                    } else {
                        //parse the monoid, subid and globaid directly
                        Integer monoId = -1;
                        Integer subId = -1;
                        Integer globalId = -1;
                        try {
                            for (String component : url.split(":")) {
                                if (component.startsWith("b")) {
                                    monoId = Integer.valueOf(component.substring(1));
                                } else if (component.startsWith("s")) {
                                    subId = Integer.valueOf(component.substring(1));
                                } else if (component.startsWith("g")) {
                                    globalId = Integer.valueOf(component.substring(1));
                                }
                            }
                        } catch (NumberFormatException ex) {

                            // alert the user of the failure
                            AlertDialog alert = new AlertDialog.Builder(
                                    MonographFragment.this.getActivity())
                                    .create();
                            alert.setTitle(getResources().getString(
                                    R.string.doc_not_found_title));
                            alert.setMessage(getResources()
                                    .getString(
                                            R.string.doc_not_found_message));

                            alert.setButton(
                                    DialogInterface.BUTTON_POSITIVE,
                                    getResources().getString(
                                            R.string.ok_button_text),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            alert.show();
                            return true;
                        }

                        //search by monoid and subid

                        LibraryDocument doc = null;
                        // A book id selects the book by product id. A missing book, or an
                        // updatable book that doesn't exist locally, shows an alert. In a library
                        // book, a sub id picks one document and otherwise a global id collects all
                        // matches.
                        if (monoId > 0) {
                            //locate by monoid and subid
                            // if there is a book id as part of the url then
                            // this is a paragraph link to another book so
                            // create an intent for that book and the selected
                            // # docid
                            Database libDb = getBook(monoId);
                            // check if the book was found
                            if (libDb == null) {
                                // alert the user of the failure
                                AlertDialog alert = new AlertDialog.Builder(
                                        MonographFragment.this.getActivity())
                                        .create();
                                alert.setTitle(getResources().getString(
                                        R.string.doc_not_found_title));
                                alert.setMessage(getResources()
                                        .getString(
                                                R.string.doc_not_found_message));

                                alert.setButton(
                                        DialogInterface.BUTTON_POSITIVE,
                                        getResources().getString(
                                                R.string.ok_button_text),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                alert.show();
                                return true;
                            }

                            // check to see if the book was updatable and if
                            // it exists or not. if it doesn't exist, alert
                            // the user
                            if (libDb instanceof UpdatableDatabase
                                    && !((UpdatableDatabase) libDb).exists()) {
                                // alert the user of the failure
                                AlertDialog alert = new AlertDialog.Builder(
                                        MonographFragment.this.getActivity())
                                        .create();
                                alert.setTitle(getResources().getString(R.string.warning));
                                alert.setMessage(
                                        getResources()
                                                .getString(
                                                        R.string.have_access_but_need_update_message)
                                                .replace("$1",
                                                        libDb.getTitle()));

                                alert.setButton(
                                        DialogInterface.BUTTON_POSITIVE,
                                        getResources().getString(
                                                R.string.ok_button_text),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                alert.show();
                                return true;
                            } else if (libDb instanceof LibraryDatabase) {
                                LibraryDatabase libraryDb = (LibraryDatabase) libDb;
                                //now find a subid
                                if (subId > 0) {
                                    doc = libraryDb.getDocument(subId);
                                } else if (globalId > 0) {
                                    //find by globalid
                                    List<LibraryDocument> matchingDocs = libraryDb.getDocuments(globalId);
                                    docs.addAll(matchingDocs);
                                }
                            }
                        } else if (subId > 0) {
                            // Without a book id the sub id is looked up in the current book.
                            if (mSelectedBook != null) {
                                doc = ((LibraryDatabase) (mSelectedBook)).getDocument(subId);
                            }
                        } else if (globalId > 0) {
                            if (LexiApplication.isOnline()) {
                                String executeJavascript = "javascript:WebView.searchDrugByName(extractUrlDName(\"" + url + "\"));";
                                wvMonoContent.loadUrl(executeJavascript);
                                return true;
                            } else {
                                boolean isContentDeliveryEnable = ServerInfoDataManager.Companion.getInstance(getActivity()).isContentDeliveryFeatureEnabled();
                                if (isContentDeliveryEnable) {
                                    Intent intent = com.torretro.android.core.couchbase.monograph.MonographActivity.Companion.getIntent(getContext(), String.valueOf(globalId), GLOBAL_CHECK);
                                    getActivity().startActivity(intent);
                                    return true;
                                }
                            }

                            for (Database libDb : mBookList) {
                                if (libDb instanceof UpdatableDatabase
                                        && libDb instanceof LibraryDatabase
                                        && ((UpdatableDatabase) libDb).exists()) {
                                    LibraryDatabase libraryDb = (LibraryDatabase) libDb;
                                    List<LibraryDocument> matchingDocs = libraryDb.getDocuments(globalId);
                                    docs.addAll(matchingDocs);
                                }
                            }
                        }
                        //add the document
                        if (doc != null) {
                            docs.add(doc);
                        }
                        //now we have at least one document so route it
                        if (docs != null && docs.size() == 1) {
                            LibraryDocument match = (LibraryDocument) docs.get(0);
                            // build an intent with a timestamp of now
                            Long ts = System.currentTimeMillis();
                            ActivityUtils.setSelectedDocument(MonographFragment.this.getActivity(), ts, match);
                            MonographFragment.this.goToMonographFragment(ts);
                        } else {
                            if (globalId > 0) {
                                // Several global-id matches go to the list screen with fragment id
                                // 6, and no matches show a not-found alert.
                                if (docs.size() > 1) {
                                    // set the matching docs in global params obj
                                    ActivityUtils.setDocumentsByGlobalId(MonographFragment.this
                                            .getActivity(), docs);
                                    // go to the single pane activity
                                    Intent nextFrag = new Intent(
                                            MonographFragment.this.getActivity(),
                                            com.torretro.android.core.activity.SinglePaneActivity.class);
                                    nextFrag.putExtra("fragment_id", 6);
                                    MonographFragment.this.finishMonographActivity();
                                    // go go gadget.
                                    MonographFragment.this.startActivity(nextFrag);
                                } else {
                                    // alert the user of the failure
                                    AlertDialog alert = new AlertDialog.Builder(
                                            MonographFragment.this.getActivity())
                                            .create();
                                    alert.setTitle(getResources().getString(
                                            R.string.doc_not_found_title));
                                    alert.setMessage(getResources()
                                            .getString(
                                                    R.string.doc_not_found_message));

                                    alert.setButton(
                                            DialogInterface.BUTTON_POSITIVE,
                                            getResources().getString(
                                                    R.string.ok_button_text),
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                    alert.show();
                                    return true;
                                }
                            } else {
                                // alert the user of the failure
                                AlertDialog alert = new AlertDialog.Builder(
                                        MonographFragment.this.getActivity())
                                        .create();
                                alert.setTitle(getResources().getString(R.string.doc_not_found_title));
                                alert.setMessage(getResources().getString(R.string.doc_not_found_message));

                                alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                        getResources().getString(R.string.ok_button_text),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });

                                alert.show();
                            }
                        }
                    }

                } else if (url.startsWith("ivcpair:")) {
                    // this is for going to a specific IV compatibility pair
                    // from a monograph. it needs to construct an ivc pair
                    // object and load a monograph activity containing its
                    // content.
                    try {
                        // The URL is decoded first, so encoded separators in solution names become
                        // plain characters before the split.
                        url = URLDecoder.decode(url, "UTF-8");
                        int idxA = 0;
                        int idxB = 0;
                        int did = 0;
                        int gdA = 0;
                        int level = 0;
                        List<AnalysisItem> situations = new ArrayList<AnalysisItem>();
                        List<AnalysisItem> solutions = new ArrayList<AnalysisItem>();

                        // Parts are matched by prefix: "ivcpair:ida5:idb9:lvl2" gives item ids 5
                        // and 9 and level 2. A non-numeric value throws NumberFormatException,
                        // which the outer catch prints without a dialog.
                        for (String component : url.split(":")) {
                            if (component.startsWith("ida")) {
                                idxA = Integer.valueOf(
                                        component.substring("ida"
                                                .length()));
                            } else if (component.startsWith("idb")) {
                                idxB = Integer.valueOf(component.substring("idb".length()));
                            } else if (component.startsWith("gda")) {
                                gdA = Integer.valueOf(component.substring("gda".length()));
                            } else if (component.startsWith("lvl")) {
                                level = Integer.valueOf(component.substring("lvl".length()));

                            } else if (component.startsWith("did")) {
                                did = Integer.valueOf(component.substring("did"
                                        .length()));

                            } else if (component.startsWith("sol")) {
                                String solsString = component.substring("sol"
                                        .length());

                                // make sure its not empty
                                if (solsString.length() > 0) {
                                    // Entries are comma-separated as name?id, so "solSaline?3"
                                    // adds an item named Saline with id 3.
                                    String[] sols = solsString.split(",");
                                    for (String sol : sols) {
                                        String[] parts = sol.split("\\?");
                                        AnalysisItem solutionItem = new com.torretro.android.core.model.analysis.AnalysisItem(
                                                ((LexiApplication) (MonographFragment.this.getActivity()).getApplication())
                                                        .getAccountManager().getIVCDatabase(), Integer.valueOf(parts[1]), parts[0], -1);
                                        solutions.add(solutionItem);
                                    }
                                }
                            } else if (component.startsWith("sit")) {
                                String solsString = component.substring("sit"
                                        .length());
                                // make sure its not empty
                                if (solsString.length() > 0) {
                                    String[] sits = solsString.split(",");
                                    for (String sit : sits) {
                                        String[] parts = sit.split("\\?");
                                        AnalysisItem situationItem = new com.torretro.android.core.model.analysis.AnalysisItem(
                                                ((LexiApplication) (MonographFragment.this.getActivity()).getApplication())
                                                        .getAccountManager().getIVCDatabase(), Integer.valueOf(parts[1]), parts[0], -1);
                                        situations.add(situationItem);
                                    }
                                }
                            }

                        }

                        // build an ivc pair
                        AnalysisItem solA = new com.torretro.android.core.model.analysis.AnalysisItem(
                                ((LexiApplication) (MonographFragment.this.getActivity()).getApplication()).getAccountManager()
                                        .getIVCDatabase(), idxA, "Item 1",
                                gdA);
                        // the second item has no global id
                        AnalysisItem solB = new AnalysisItem(
                                ((LexiApplication) (MonographFragment.this.getActivity()).getApplication()).getAccountManager()
                                        .getIVCDatabase(), idxB, "Item 2", 0);
                        // The pair is handed to a new monograph activity under a fresh timestamp
                        // key, and the current host is finished before that activity starts.
                        com.torretro.android.core.model.analysis.IVCPair ivcPair = new com.torretro.android.core.model.analysis.IVCPair(
                                did,
                                ((LexiApplication) (MonographFragment.this.getActivity()).getApplication()).getAccountManager()
                                        .getIVCDatabase(), solA, solB,
                                level, situations, solutions, null);

                        // build an intent with a timestamp of now for the
                        // monograph activity
                        Long ts = System.currentTimeMillis();

                        ActivityUtils.setSelectedDocument(MonographFragment.this
                                .getActivity(), ts, ivcPair);
                        Intent i = MonographActivity.intentWithBundle(MonographFragment.this.getActivity(), ts, "");

                        MonographFragment.this.finishMonographActivity();
                        // go go gadget.
                        MonographFragment.this.startActivity(i);
                    } catch (UnsupportedEncodingException ex) {
                        Log.e("Lexicomp", "Malformed ivcpair url: " + url);
                        AlertDialog alert = new AlertDialog.Builder(
                                MonographFragment.this.getActivity())
                                .create();
                        alert.setTitle(getResources().getString(R.string.ivc_url_title));
                        alert.setMessage(getResources().getString(R.string.ivc_url_message));

                        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                getResources().getString(R.string.ok_button_text),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });

                        alert.show();
                    }
                } else if (url.startsWith("library")) {

                    String query = "";
                    int gId = -1;
                    try {
                        String[] split = URLDecoder.decode(url, "UTF-8").split(":");

                        if (split.length > 1) {
                            String[] secondSplit = split[1].split("\\?");
                            String gIdStr = secondSplit[0];

                            if (gIdStr.startsWith("g")) {
                                gId = Integer.parseInt(gIdStr.substring(1));
                            }

                            String queryComponent = split[1].contains("?") ? split[1].split("\\?")[1] : "";
                            String[] parsedComponent = queryComponent.split("&");
                            for (String parameter : parsedComponent) {
                                if (parameter.startsWith("name=")) {
                                    // Only the first name= parameter is used, and the value is
                                    // split at its first equals sign.
                                    query = parameter.split("=")[1];
                                    break;
                                }
                            }
                        }
                    } catch (UnsupportedEncodingException | NumberFormatException ex) {
                        Log.w("Lexicomp", "Failed to parse URL: " + ex.getMessage());
                    }

                    if (!query.isEmpty()) {
                        Intent intent = SearchResultsActivity.Companion.createIntentWithBundle(getContext(), query, true);
                        intent.putExtra("kOpenSearchInitially", true);
                        intent.putExtra("kSearchLibrary", true);
                        startActivity(intent);
                        return true;
                    } else if (gId == -1) {
                        AlertDialog alert = new AlertDialog.Builder(MonographFragment.this.getActivity()).create();
                        alert.setTitle(getResources().getString(R.string.search_library_hint));
                        alert.setMessage(getResources().getString(R.string.link_was_not_properly_formated));
                        alert.setButton(DialogInterface.BUTTON_POSITIVE,
                                getResources().getString(R.string.ok_button_text),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alert.show();
                    } else {
                        Intent i = new Intent(MonographFragment.this.getActivity(),
                                com.torretro.android.core.activity.SinglePaneActivity.class);
                        i.putExtra("globalid", gId);
                        i.putExtra("fragment_id", 6);
                        MonographFragment.this.finishMonographActivity();

                        // go go gadget.
                        MonographFragment.this.startActivity(i);
                    }
                } else if (url.toLowerCase().contains("/lco/action/calc/calculator/")) {
                    boolean lexiCalcUrlOpen = false;
                    try {
                        URI tdUri = URI.create(url);
                        String[] pathVars = tdUri.getPath().split("/");
                        String docId = pathVars[pathVars.length - 1];
                        int calcDocId = Integer.parseInt(docId);
                        CalcDatabase calcDatabase = mApplication.getAccountManager().getCalcDatabase();

                        if (calcDatabase != null) {
                            LibraryDocument calcItem = calcDatabase.getDocument(calcDocId);
                            if (calcItem != null) {
                                lexiCalcUrlOpen = true;
                                Long timestamp = System.currentTimeMillis();
                                ActivityUtils.setSelectedDocument(getActivity(), timestamp, calcItem);

                                Intent mIntent = MonographActivity.intentWithBundle(getActivity(), timestamp, "");
                                startActivity(mIntent);
                            }
                        }
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
                        Log.w("Lexicomp", "Failed to parse calculator URL: " + url);
                    }

                    if (!lexiCalcUrlOpen) {
                        DialogFactory.externalLinkDialogOpenDialog(getActivity(), url);
                    }

                } else if (url.startsWith("lexicomp://iv_compatibility")) {
                    int contentId = -1;
                    try {
                        if (url.contains("contentId=")) {
                            Uri ivCompatUrl = Uri.parse(url);
                            contentId = Integer.parseInt(ivCompatUrl.getQueryParameter("contentId"));
                        }

                        if (contentId > 0) {
                            Intent intent = new Intent(MonographFragment.this.getActivity(), IVCompatActivity.class);
                            intent.putExtra("auto_analyze_from_monograph", true);
                            intent.putExtra("contentId", contentId);
                            MonographFragment.this.startActivity(intent);
                        } else {
                            Intent intent = new Intent(MonographFragment.this.getActivity(), IVCompatActivity.class);
                            MonographFragment.this.startActivity(intent);
                        }
                    } catch (NumberFormatException ex) {
                        Log.w("Lexicomp", "Failed to parse IV Compatibility URL: " + url);
                        Intent intent = new Intent(MonographFragment.this.getActivity(), IVCompatActivity.class);
                        MonographFragment.this.startActivity(intent);
                    }
                } else {
                    // Any other URL is offered through the external-link dialog and never opened
                    // in this WebView.
                    DialogFactory.externalLinkDialogOpenDialog(getActivity(), url);
                }


            } catch (Exception b) {
                b.printStackTrace();
            }

            return true;
        }
    }

    /**
     * Shows script alerts as native dialogs titled with the calculator title. The dialog can't be
     * cancelled, so its only exit confirms the JsResult and releases the waiting script.
     */
    final class MonoWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            new AlertDialog.Builder(MonographFragment.this.getActivity())
                    .setTitle(getResources().getString(R.string.lexi_calc_title))
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    result.confirm();
                                }
                            })
                    .setCancelable(false)
                    .create()
                    .show();
            return true;
        }
    }

    /**
     * An asycn task that loads the webview with monograph data
     */
    private static class LoadMonographContent extends ThreadPoolAsyncTask<Void, Void, String> {
        /**
         * Weak references let the load finish without keeping a destroyed activity or fragment
         * alive; the result is dropped when the fragment is gone.
         */
        private WeakReference<Activity> mActivityRef;
        private WeakReference<MonographFragment> mMonographFragmentRef;
        /**
         * the document to load
         */
        private Document mDocument;
        /**
         * application context, used by the media parser
         */
        private Context mContext;

        /**
         * Keeps the application context for the media parser, since that context stays valid while
         * the activity may be destroyed.
         */
        LoadMonographContent(Document doc, Activity activity, MonographFragment monographFragment) {
            super();
            mDocument = doc;
            mActivityRef = new WeakReference<Activity>(activity);
            mMonographFragmentRef = new WeakReference<MonographFragment>(monographFragment);
            mContext = activity.getApplicationContext();
        }

        /**
         * Applies the registered input corrections to the document ids that need them, then parses
         * the media. It returns null when cancelled before reading or when the activity is gone,
         * and a parse result of null becomes a small error page.
         */
        @Override
        protected String doInBackground(Void... params) {
            PreparseWellFormedHTMLCorrector corrector = new PreparseWellFormedHTMLCorrector();
            // add the input html correction rules
            corrector.registerCorrection(5277186, "input");
            corrector.registerCorrection(5277187, "input");

            final MediaParserDelegate parser = new MediaParserDelegate(
                    mDocument, mContext);

            if (isCancelled()) {
                return null;
            }

            String content = null;
            if (mActivityRef.get() != null) {

                Resources res = mActivityRef.get().getResources();

                // parse the retrieved content data for media

                int docId = mDocument.getDocId();
                content = mDocument.getContent();

                if (corrector.needsCorrection(docId)) {
                    content = corrector.applyCorrections(docId, content);
                }

                content = parser.parseData(content);

                if (content == null) {
                    String errorTitle = res.getString(R.string.monograph_parsing_error_title);
                    String errorMessage = res.getString(R.string.monograph_parsing_error_text);
                    // The error page has its own viewport and a red message so that it still
                    // renders, and zooms, like normal content.
                    content = "<html><head>"
                            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=2.0, minimum-scale=.5, user-scalable=1\"/>"
                            + "<title>" + errorTitle + "</title>" + "</head>";
                    content += "<body>" + "<div style=\"color:red;font-weight:bold;\">"
                            + errorMessage + "</div>";
                    content += "</body></html>";
                }

            }

            return content;
        }

        /**
         * Hands the result to the fragment only while it is still referenced.
         */
        protected void onPostExecute(String result) {
            if (mMonographFragmentRef.get() != null) {
                mMonographFragmentRef.get().onCompletedLoadingMonographContent(result);
            }
        }
    }

    /**
     * An interface that can be implemented by any Activity hosting this fragment. This allows the hosting Activity to
     * receive notification when contextual processing occurs for a monograph.
     */
    public interface Callback {

        /**
         * A jump to list was selected.
         */
        void jumpListSelected();

        /**
         * The monograph content was loaded successfully.
         */
        void monographContentLoaded();

        /**
         * Called from onStart every time the fragment starts.
         */
        void onStartMonoFragment();
    }

    /**
     * LoadIVCDrugDrugTask
     * This is a task that loads the IVC Drug Drug info into the monograph web view.
     */
    private class LoadIVCDrugDrugTask extends ThreadPoolAsyncTask<Void, Void, String> {

        /**
         * Asks any earlier task to cancel and registers this one as current before work begins.
         */
        @Override
        protected void onPreExecute() {
            // cancel and switch out tasks
            if (mLoadIVCDrugDrugTask != null)
                mLoadIVCDrugDrugTask.cancel(true);

            mLoadIVCDrugDrugTask = LoadIVCDrugDrugTask.this;
        }

        /**
         * Only IVC drug documents from an IVC database produce a script. Product id 1504 takes its
         * content from one query unescaped; other products take the interaction field with double
         * quotes escaped. The script sets the innerHTML of element "fivcinteractions" and is
         * cached for later page loads.
         */
        @Override
        protected String doInBackground(Void... params) {
            if (isCancelled()) {
                return null;
            } else if (mSelectedDocument instanceof com.torretro.android.core.model.analysis.IVCDrugDocument && mSelectedDocument.getDAO() instanceof IVCDatabase) {
                // check to make sure the task hasnt been cancelled
                if (isCancelled())
                    return null;

                IVCDatabase ivcDb = (IVCDatabase) mSelectedDocument.getDAO();
                IVCDrugDocument ivctDoc = (IVCDrugDocument) mSelectedDocument;
                String interactionField = "";

                // Check to see if we are looking for Trissel's Content
                final int TRISSELS_PRODUCT_ID = 1504;
                int productId = mApplication.getAccountManager().getIVCDatabase().getProductId();
                if (productId == TRISSELS_PRODUCT_ID) {
                    interactionField = ivcDb.getContentForTrisselsPropertiesDocument(ivctDoc);
                } else {
                    interactionField = ivcDb.getInteractionFieldContentForIVCDrugDocument(ivctDoc);
                    interactionField = interactionField.replace("\"", "\\\"");
                }

                // check again to make sure the task hasnt been cancelled
                if (isCancelled())
                    return null;

                // create the javascript content
                mIVCDrugDrugContent = "javascript:document.getElementById(\"fivcinteractions\").innerHTML=\"" + interactionField + "\";";

                return mIVCDrugDrugContent;
            }

            return null;
        }

        /**
         * Applies the script only while the fragment is visible, then collapses the fields that
         * should be hidden and marks the section as loaded.
         */
        protected void onPostExecute(String result) {
            if (result != null && isVisible()) {
                // execute the javascript
                wvMonoContent.loadUrl(result);
                wvMonoContent.loadUrl("javascript:collapseFieldContentThatShouldBeHidden();");
                mLoadIVCDrugDrug = false;
            }
        }
    }

    /**
     * Registered as "WebView" so page scripts can call these methods; they run on the WebView's
     * script thread rather than the UI thread.
     */
    private class DOMInterface {
        private MonographFragment fragment;

        DOMInterface(MonographFragment containingFragment) {
            fragment = containingFragment;
        }

        /**
         * Receives the body HTML requested in onPause.
         */
        @JavascriptInterface
        public void storeContent(String documentContent) {
            // Stores current monograph content into fragment.
            // This can be changed at any time of the runtime of the fragment and
            // will reload with the new content once the fragment comes back into
            // view on the screen.
            fragment.setStoredDocumentBody(documentContent);
        }

        /**
         * Receives the window's vertical offset requested in onPause.
         */
        @JavascriptInterface
        public void storeScrollPosition(int scrollPosition) {
            // Stores last scroll position into fragment.
            // This can be changed at any time of the runtime of the fragment and
            // will set the new position once the fragment comes back into
            // view on the screen.
            fragment.setStoredScrollPosition(scrollPosition);
        }

        /**
         * Receives the hit count from addHighlightId after each executeHighlight.
         */
        @JavascriptInterface
        public void findCounter(int numberOfHits) {
            // Sets the maximum search of each {@link findAndHighlight} call
            fragment.setFindCounter(numberOfHits);
        }

        /**
         * Receives the 0-based index of the hit nearest the current position.
         */
        @JavascriptInterface
        public void nextSearchHit(int currentIndexOfSearch) {
            // Sets the next Search Hit
            fragment.setIndexOfNextSearchHit(currentIndexOfSearch);
        }

        /**
         * Receives the name extracted from a global-id link, which may be null.
         */
        @JavascriptInterface
        public void searchDrugByName(String drugName) {
            fragment.searchDrugByName(drugName);
        }

    }

    /**
     * The host activity must implement this; onAttach enforces it with a cast.
     */
    public interface DistributionContentListener {
        void distributionContentCompleted(String documentContent, String title);
    }
}
