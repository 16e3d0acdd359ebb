/*
 * Shows one document, chosen by a timestamp in the launching intent, in a content fragment and, on
 * single-pane layouts, swaps it with a two-tab jump list that lives in the same frame. onCreate
 * loads the document and finishes if it or its data source is missing; createUI then either adds a
 * fresh content fragment or, after recreation, finds it again by tag and rebuilds the tab view.
 * Jump list fragments register through onAttachSetJumpList, and content-loaded events that arrive
 * before a fragment exists are held in a two-slot flag array until that fragment asks. Switching
 * between list and content flips child visibility in the shared frame and refreshes the menu. When
 * shareable content is ready, the HTML is written to a temp file and offered through a send
 * chooser.
 */
package com.torretro.android.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.torretro.android.core.R;
import com.torretro.android.core.dao.CalcDatabase;
import com.torretro.android.core.dao.InteractDatabase;
import com.torretro.android.core.dao.NotesDatabase;
import com.torretro.android.core.enums.Module;
import com.torretro.android.core.fragment.AlertDialogFragment;
import com.torretro.android.core.fragment.JumpListFragment;
import com.torretro.android.core.fragment.MonographFragment;
import com.torretro.android.core.model.Document;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.usage.LexiUsageEvents;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.LexiFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class MonographActivity extends BaseActionBarActivity implements MonographFragment.Callback, JumpListFragment.JumpListFragmentCallback, MonographFragment.DistributionContentListener {

    /**
     * Public so other classes can read the study number that the four-argument factory puts in the
     * intent.
     */
    public static final String kIvcStudyNumber = "ivc_study_number";
    private static final String kParamKey = "param_key";
    private static final String kSearchTerm = "search_term";
    private static final String monograph_path = "/monograph.html";
    private static final String IS_JUMP_VISIBLE = "isJumpVisible";
    /**
     * Identifies the shown document; it is passed on to the content and jump list fragments.
     */
    private long mTimestamp;
    private String mSearchTerm;
    private Document mDocument;
    private View mJumpListTabView;

    // we can't guarantee that the jump list fragment will be created before the
    // monograph content is loaded (and that the call will be made to
    // monographContentLoaded).
    // so we instead use this boolean array.
    // If a monographContentLoaded event has fired and the fragment it not yet
    // created, we set one of the two booleans in the array below.
    // once the fragment is created, it checks if the monographContentLoaded event
    // has fired and the boolean is reset to false.
    private boolean[] mPendingMonographContentLoadedEvent = new boolean[]{false, false};
    /**
     * True while the jump list tabs are shown in place of the content; kept across recreation
     * under IS_JUMP_VISIBLE.
     */
    private boolean mJumpListIsVisible = false;
    private JumpListPagerAdapter mAdapter;
    private NotesDatabase mPreferences;
    private MonographFragment mMonoWebFragment;
    private JumpListFragment mAlphaOrderJumpListFragment;
    private JumpListFragment mViewOrderJumpListFragment;
    /**
     * When true, list and content are meant to be shown side by side, so toggling throws and the
     * jump menu item is left as inflated.
     */
    private boolean mDualScreen = false;
    /**
     * Holds the last code from onActivityResult, whatever the request, unless setResultCode
     * overwrites it.
     */
    private int mResultCode = RESULT_OK;

    public static Intent intentWithBundle(Context packageContext, Long doc_timestamp, String searchTerm) {
        Intent intent = new Intent(packageContext, MonographActivity.class);
        intent.putExtra(kParamKey, doc_timestamp);
        intent.putExtra(kSearchTerm, searchTerm);
        return intent;
    }

    public static Intent intentWithBundle(Context packageContext, Long doc_timestamp, String searchTerm, int ivc_study_number) {
        Intent intent = new Intent(packageContext, MonographActivity.class);
        intent.putExtra(kParamKey, doc_timestamp);
        intent.putExtra(kSearchTerm, searchTerm);
        intent.putExtra(kIvcStudyNumber, ivc_study_number);
        return intent;
    }

    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        Intent intent = getIntent();
        // getExtras() must not be null, so an intent without extras throws here; the timestamp is
        // read back with getLong.
        mTimestamp = intent.getExtras().getLong(kParamKey);
        // A missing search term becomes the empty string.
        mSearchTerm = intent.getExtras().getString(kSearchTerm, "");
        mDocument = ActivityUtils.getSelectedDocument(this, mTimestamp);
        if (mDocument == null || mDocument.getDAO() == null) {
            // Finishing inside onCreate skips onResume, which would otherwise dereference the null
            // document.
            finish();
        } else {
            // Visibility is restored only from saved state; a fresh launch starts on the content.
            mJumpListIsVisible = (args != null && args.getBoolean(IS_JUMP_VISIBLE));
            setContentView(R.layout.main);
            setUpdatableDatabase(mDocument.getDAO());
            mPreferences = ((LexiApplication) getApplication()).getAccountManager().getNotesDb();
            createUI(args);
            if (Debug.isDebuggerConnected()) {

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers the document's data source each time the activity returns to the
        // foreground.
        setUpdatableDatabase(mDocument.getDAO());
    }

    @Override
    public void onSaveInstanceState(Bundle args) {
        args.putBoolean(IS_JUMP_VISIBLE, mJumpListIsVisible);
        args.putLong(kParamKey, mTimestamp);
        super.onSaveInstanceState(args);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.mono_menu, menu);
        // Documents without a jump list hide both the info and jump items for good.
        if (!mDocument.supportsJumpList()) {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.menu_info) {
                    item.setVisible(false);
                } else if (item.getItemId() == R.id.menu_jump_list) {
                    item.setVisible(false);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In single-pane mode the jump item is always hidden, and info is shown only while the
        // list is visible; menu invalidation after each toggle re-runs this.
        if (!mDocument.supportsJumpList()) {
            return super.onPrepareOptionsMenu(menu);
        } else if (!mDualScreen) {
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.menu_jump_list) {
                    item.setVisible(false);
                } else if (item.getItemId() == R.id.menu_info) {
                    item.setVisible(mJumpListIsVisible);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_jump_list) {
            // Tapping jump while the list is already shown does nothing but still consumes the
            // event.
            if (!mJumpListIsVisible) {
                this.jumpListSelected();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_info) {
            // Info opens a one-button dialog explaining the customized list.
            DialogFragment newFragment = AlertDialogFragment.newInstance(
                    this.getString(R.string.jump_list_customized_list_title),
                    this.getString(R.string.ok_button_text),
                    this.getString(R.string.jump_list_customized_list_message));
            FragmentManager fmgr = getSupportFragmentManager();
            FragmentTransaction fxn = fmgr.beginTransaction();
            newFragment.show(fxn, "dialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void jumpListSelected() {
        // Runs while mJumpListIsVisible is still false, so every other child of the frame, the
        // content, is hidden before the flag flips below.
        toggleMonographView();
        
        LexiApplication.getApplication().getLexiUsageManager().logUsage(LexiUsageEvents.jumpButtonTapped(mDocument));

        // The tab view is built and added to the frame only on first use; later calls just show it
        // again.
        if (mJumpListTabView == null) {
            mJumpListTabView = getLayoutInflater().inflate(R.layout.jump_list_tabs, null);
            mAdapter = new JumpListPagerAdapter(getSupportFragmentManager());
            ViewPager viewPager = (ViewPager) mJumpListTabView.findViewById(R.id.pager);
            viewPager.setAdapter(mAdapter);
            TabLayout tabLayout = (TabLayout) mJumpListTabView.findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(viewPager);
            FrameLayout fl = (FrameLayout) findViewById(R.id.FragmentContent);
            fl.addView(mJumpListTabView);
        } else {
            mJumpListTabView.setVisibility(View.VISIBLE);
        }

        mJumpListIsVisible = true;

        // Refreshes the menu so onPrepareOptionsMenu shows the info item.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void monographContentLoaded() {
        if (mAlphaOrderJumpListFragment != null) {
            mAlphaOrderJumpListFragment.monographContentLoaded(mDocument);
        } else {
            mPendingMonographContentLoadedEvent[0] = true;
        }
        if (mViewOrderJumpListFragment != null) {
            mViewOrderJumpListFragment.monographContentLoaded(mDocument);
        } else {
            mPendingMonographContentLoadedEvent[1] = true;
        }
    }

    /**
     * Returns true at most once per flagged event: the slot is cleared as it is read, and a
     * fragment matching neither list always gets false.
     */
    public boolean hasPendingMonpgraphContentLoadedEvent(JumpListFragment f) {
        if (f == mAlphaOrderJumpListFragment) {
            if (mPendingMonographContentLoadedEvent[0]) {
                mPendingMonographContentLoadedEvent[0] = false;
                return true;
            }
        } else if (f == mViewOrderJumpListFragment) {
            if (mPendingMonographContentLoadedEvent[1]) {
                mPendingMonographContentLoadedEvent[1] = false;
                return true;
            }
        }
        return false;
    }

    public Document getCurrentDocument() {
        return mDocument;
    }

    @Override
    public void onFieldSelected() {
        // In split view the content is already on screen; in single pane the list is swapped out
        // first so the jump lands in visible content.
        if (mDualScreen) {
            if (mMonoWebFragment == null) {
                throw new RuntimeException("No Monograph found to jump to!");
            }
        } else {
            toggleViews();
        }
        mMonoWebFragment.jumpToSelectedField();
    }

    /**
     * toggleMonographView reads the flag before it is flipped, so content always ends up with the
     * opposite visibility of the list; for example with the list shown, content goes VISIBLE, the
     * tab view GONE, and the flag becomes false.
     */
    private void toggleViews() {
        if (mDualScreen) {
            throw new RuntimeException("can not toggle views when in using a split pane.  Nothing to toggle");
        }
        if (mJumpListIsVisible) {
            toggleMonographView();
            mJumpListTabView.setVisibility(View.GONE);
            mJumpListIsVisible = false;
        } else {
            toggleMonographView();
            mJumpListTabView.setVisibility(View.VISIBLE);
            mJumpListIsVisible = true;
        }

        supportInvalidateOptionsMenu();
    }

    /**
     * Sets every frame child except the tab view to VISIBLE when the flag is true and GONE when
     * false, so callers must call it before changing the flag.
     */
    private void toggleMonographView() {
        FrameLayout frame = (FrameLayout) findViewById(R.id.FragmentContent);
        if (frame != null) {
            for (int i = 0; i < frame.getChildCount(); i++) {
                View v = frame.getChildAt(i);
                if (v != null && !v.equals(mJumpListTabView)) {
                    v.setVisibility(mJumpListIsVisible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public void onViewReorder() {
        // Reloads the content so its order follows the reordered jump list.
        mMonoWebFragment.reloadContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        this.mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public void setResultCode(int resultCode) {
        this.mResultCode = resultCode;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press of a held key is handled: it closes the jump list first, then
        // an open drawer, and otherwise falls through to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!mDualScreen && mJumpListIsVisible) {
                this.toggleViews();
                return true;
            } else if (isDrawerOpen()) {
                closeDrawer();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A non-null bundle means recreation: the fragment manager restores the content fragment, so
     * it is found by its tag, but the tab view is a plain view and must be inflated, wired and
     * added again.
     */
    private void createUI(Bundle args) {
        if (args != null) {
            mMonoWebFragment = (MonographFragment) getSupportFragmentManager().findFragmentByTag("monograph");
            mJumpListTabView = getLayoutInflater().inflate(R.layout.jump_list_tabs, null);
            mAdapter = new JumpListPagerAdapter(getSupportFragmentManager());
            ViewPager viewPager = (ViewPager) mJumpListTabView.findViewById(R.id.pager);
            viewPager.setAdapter(mAdapter);
            TabLayout tabLayout = (TabLayout) mJumpListTabView.findViewById(R.id.sliding_tabs);
            tabLayout.setupWithViewPager(viewPager);

            FrameLayout fl = (FrameLayout) findViewById(R.id.FragmentContent);
            fl.addView(mJumpListTabView);

            // The list is shown only if it was visible before and the document supports it.
            if (mJumpListIsVisible && mDocument.supportsJumpList()) {
                mJumpListTabView.setVisibility(View.VISIBLE);
            } else {
                mJumpListTabView.setVisibility(View.GONE);
            }
        } else {
            // On a fresh start, calculator documents log a calc view, interaction documents log
            // nothing, and all others log a monograph view with the search term.
            if (mDocument.getDAO() instanceof CalcDatabase) {
                LexiApplication.getApplication().getLexiUsageManager().logUsage(LexiUsageEvents.calcViewed(mDocument));
            } else if (!(mDocument.getDAO() instanceof InteractDatabase)) {
                LexiApplication.getApplication().getLexiUsageManager().logUsage(LexiUsageEvents.moduleMonographViewed(mDocument, mSearchTerm));
            }
            mMonoWebFragment = MonographFragment.newInstance(mTimestamp);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.FragmentContent, mMonoWebFragment, "monograph");
            fragmentTransaction.commit();
            // commit() runs later, so the document is handed to the fragment object before it is
            // attached.
            mMonoWebFragment.setDocument(mDocument);
        }
    }

    @Override
    public void onStartMonoFragment() {
        // When the list is showing, the content view added by the fragment must be hidden; if
        // index 0 holds a LinearLayout, the content is taken to sit at index 1.
        if (!mDualScreen && mJumpListIsVisible) {
            FrameLayout frame = (FrameLayout) findViewById(R.id.FragmentContent);
            View child = frame.getChildAt(0);
            int index = 0;
            if (child instanceof LinearLayout){
                index = 1;
            }
            frame.getChildAt(index).setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttachSetJumpList(int index, JumpListFragment fragment) {
        if (index == 0) {
            mAlphaOrderJumpListFragment = fragment;
        } else {
            mViewOrderJumpListFragment = fragment;
        }
    }

    @Override
    public void distributionContentCompleted(String mHtmlContent, String mSubjectContent) {

        // finish() only schedules the close, so the file writing and chooser below still run.
        finishMonographActivity();
        // make sure the temp directory exists
        File f = LexiFileUtils.INSTANCE.getTempFile(getApplicationContext(), null);
        // The path returned for a null name is created as a directory so the file below can be
        // written into it.
        if (!f.exists()) {
            f.mkdirs();
        }
        String fileNamePath = LexiFileUtils.INSTANCE.getTempFile(getApplicationContext(), "/monograph.html").getAbsolutePath();

        // write html back to a file
        try (FileOutputStream fosStream = new FileOutputStream(fileNamePath)) {
            // The HTML is written as UTF-16. If writing fails, the trace is printed and no email
            // is offered.
            Writer out = new OutputStreamWriter(fosStream, "UTF-16");
            out.write(mHtmlContent);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // On any write failure nothing is sent.
            return;
        }

        // create intent to compose email with the file attached
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, mSubjectContent);

        String introMessage = this.getResources().getString(R.string.email_monograph_message);
        String disclaimerMessage = this.getResources().getString(R.string.email_disclaimer_in_message);
        // The body is the intro, the user's email signature and the disclaimer, separated by blank
        // lines.
        i.putExtra(Intent.EXTRA_TEXT, introMessage + "\n\n" + ((LexiApplication) getApplication()).getAccountManager().getNotesDb().getEmailSignature() + "\n\n" + disclaimerMessage);
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for this app, or getUriForFile throws.
        i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(fileNamePath)));
        // Lets the receiving app read the attached content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(i, "Send your email in:"));
    }

    public void finishMonographActivity() {
        finish();
    }

    @Override
    protected Module currentModule() {
        // Tells the base activity which module this screen belongs to.
        return Module.Separator;
    }

    /**
     * Feeds the two jump list tabs; FragmentPagerAdapter calls getItem only when it has no
     * fragment for a position, so existing lists are reused.
     */
    private class JumpListPagerAdapter extends FragmentPagerAdapter {
        JumpListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The position is passed as the list's index, which the fragment reports back through
            // onAttachSetJumpList.
            return JumpListFragment.newInstance(mTimestamp, 0.0f, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled as alphabetical ordering; every other position as monograph
            // ordering.
            if (position == 0)
                return MonographActivity.this.getString(R.string.alpha_ordering_title);
            else
                return MonographActivity.this.getString(R.string.mono_ordering_title);
        }

        @Override
        public int getCount() {
            // Two pages, matching the two slots of the pending event array.
            return 2;
        }
    }
}
