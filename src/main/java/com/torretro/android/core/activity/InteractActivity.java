/*
 * Hosts the drug-interaction screens in one fragment container and swaps between an analysis view,
 * an alert list, a comparison editor, a field picker and a database picker as the fragments call
 * back through the implemented listener interfaces. onStart reopens the interaction database and
 * compares its expired and exists flags with the values cached from the previous start. It
 * rebuilds the view only when those flags changed; otherwise it keeps the current screen,
 * re-showing the no-module fragment while the database is still expired. Most navigation steps are
 * pushed onto the back stack. The globalIds field carries the interaction ids chosen on the
 * analysis screen, so the alert list can be rebuilt after a comparison is saved.
 */
package com.torretro.android.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.LibraryDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.enums.Module;
import com.torretro.android.core.fragment.AddFieldFragment;
import com.torretro.android.core.fragment.NoModuleFragment;
import com.torretro.android.core.fragment.SearchFragment;
import com.torretro.android.core.fragment.interact.AddComparisonFragment;
import com.torretro.android.core.fragment.interact.DatabaseListFragment;
import com.torretro.android.core.fragment.interact.InteractAlertList;
import com.torretro.android.core.fragment.interact.InteractAnalysisFragment;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.DrugToDrugCompareDocument;
import com.torretro.android.core.model.DrugToDrugDocument;
import com.torretro.android.core.model.DrugToDrugSearchDefinition;
import com.torretro.android.core.model.DrugToDrugSearchField;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.LibraryDocument;
import com.torretro.android.core.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.Hashtable;

public class InteractActivity
        extends SearchableActivity
        implements AddFieldFragment.OnFieldSelectedListener,
        InteractAlertList.GoToInteractAlertMonographActivity,
        InteractAlertList.GoToAddDrugToDrugComparisonFragment,
        AddComparisonFragment.AddDrugToDrugCompareCompletedListener,
        AddComparisonFragment.AddFieldToDrugComparison,
        AddComparisonFragment.GoToDatabaseSelectionListener,
        DatabaseListFragment.DatabaseSelectedListener  {

    /**
     * Static flag set true in onStart and false in onStop, so other code can tell whether this
     * screen is currently started.
     */
    public static boolean interactRunning = false;

    /**
     * getFragmentWithSearchFocus looks up this tag first and ANALYSIS_PAIR_FRAGMENT_TAG second.
     */
    public static final String DRUG_LIST_FRAGMENT_TAG = "drugList";
    public static final String ANALYSIS_PAIR_FRAGMENT_TAG = "ANALYSIS_PAIR_FRAGMENT";
    public static final String OPEN_RESULTS = "open_results";

    /**
     * startFragment gives this tag to every fragment that is not a NoModuleFragment.
     */
    private final String INTERACT_ANALYSIS_FRAGMENT_TAG = "INTERACT_ANALYSIS_FRAGMENT";
    /**
     * Cached database state from the last onStart. The defaults (expired, not existing) equal what
     * onStart derives when no database is available, so that case counts as unchanged and only
     * shows the no-module screen.
     */
    boolean interactExpired = true;
    boolean interactExists = false;
    /**
     * Ids last shown in the alert list. loadView creates it empty if it is still null, so
     * addDrugToDrugCompareCompleted has a list to pass.
     */
    private ArrayList<Integer> globalIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // NOTE: Cannot setContentView() or do anything else important until AFTER the super.onCreate() call
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_single_pane);
        Debug.isDebuggerConnected();
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent( intent );

        resetInteractScreen();
    }

    /**
     * Returns to the root screen when an interaction database is present and nothing is selected
     * for analysis. The entry count is read once and one pop is queued per entry; with three
     * entries, three pops are queued. A non-empty selection keeps the user's place.
     */
    private void resetInteractScreen() {
        if (getSupportFragmentManager() != null){
            int fragmentCount = super.getSupportFragmentManager().getBackStackEntryCount();
            if (getMAccountManager().getInteractDatabase() != null) {
                if(!LexiApplication.getApplication().getInteractAnalysisSelection().hasItems()){
                    while (fragmentCount > 0){
                        super.getSupportFragmentManager().popBackStack();
                        fragmentCount--;
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack the default handling runs; otherwise only the top fragment is
        // popped, so the activity stays open.
        if (super.getSupportFragmentManager().getBackStackEntryCount() == 0){
            super.onBackPressed();
        }
        else{
            super.getSupportFragmentManager().popBackStack();
        }

        // Once no entries remain, the apply-update lock taken on the stored database is released.
        // The field is nulled so a later back press does not release the lock again.
        if(super.getSupportFragmentManager().getBackStackEntryCount() == 0){
            if(mUpdatableDatabase != null){
                mUpdatableDatabase.releaseApplyUpdateLock(this);
                mUpdatableDatabase = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        resetInteractScreen();
    }

    /**
     * Closes the given instance, then fetches the database again from the account manager and
     * opens its connection. It returns null when the account has no interaction database.
     * Synchronizing on the activity keeps a close and a reopen from interleaving.
     */
    private UpdatableDatabase refreshDatabase(UpdatableDatabase oldDatabase){
        synchronized(this){
            //Close the previous instance of this database.
            if(oldDatabase != null){
                oldDatabase.close();
            }

            //Grab instance of product and reopen the db.
            LexiApplication app = ((LexiApplication) getApplication());
            UpdatableDatabase interactDatabase = app.getAccountManager().getInteractDatabase();
            if(interactDatabase != null){
                interactDatabase.openConnection();
            }

            return interactDatabase;
        }

    }


    /**
     * Called when each activity starts.  Either loads fragment to inform the user about disabled
     * module or loads proper view.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Flag our presence
        interactRunning = true;

        LexiApplication app = ((LexiApplication) getApplication());
        // The current instance is passed as the one to close, so the connection is closed and
        // reopened on every start.
        UpdatableDatabase interactDatabase = refreshDatabase( app.getAccountManager().getInteractDatabase());
        // Without a database these stay at expired and not existing, matching the field defaults.
        boolean freshInteractExpired = true;
        boolean freshInteractExists = false;
        if (interactDatabase != null) {
            freshInteractExpired = interactDatabase.isExpired();
            freshInteractExists = interactDatabase.exists();
        }

        // Example: on a first start with no database, fresh (expired, not existing) equals the
        // cached (expired, not existing), so the no-module fragment is shown and the method
        // returns. On a later start with a valid database, (not expired, exists) differs, so the
        // cache is updated and the view is loaded. The next start with the same state returns here
        // and keeps the current screen and back stack.
        if (interactExpired == freshInteractExpired)
        {
            if (interactExists == freshInteractExists) {
                if (interactExpired) {
                    Fragment newFragment = NoModuleFragment.newInstance("Interactions");
                    this.startFragment(newFragment);
                }
                return; /*************** Note early return !!! **************/
            }
        }

        this.interactExpired = freshInteractExpired;
        this.interactExists = freshInteractExists;

        // Reached only when the state changed, so the unchanged path leaves the stored database as
        // it was.
        setUpdatableDatabase(interactDatabase);

        // Stays false without a database, so loadView then depends only on the cached flags.
        boolean applyUpdateInProgress = false;
        if(interactDatabase != null){
            applyUpdateInProgress = interactDatabase.isApplyUpdating();
        }

        loadView(applyUpdateInProgress);
    }

    private void loadView(boolean applyUpdateInProgress) {

        if (null == globalIds){
            globalIds = new ArrayList<Integer>();
        }

        Fragment newFragment;
        // The analysis screen needs an existing, unexpired database with no update being applied;
        // any other combination shows the no-module fragment.
        if (interactExists && !interactExpired && !applyUpdateInProgress) {
            InteractAnalysisFragment analysisFragment = InteractAnalysisFragment.newInstance(1);


            // The listeners are set as method references so that taps in the fragment navigate
            // through this activity.
            analysisFragment.mGoToAlertListingListener = this::onGoToAlertListingListener;
            analysisFragment.mGoToInteractAlertMonographActivity = this::onGoToInteractAlertMonographActivity;

            newFragment = analysisFragment;
        } else {
            newFragment = NoModuleFragment.newInstance("Interactions");
        }

        startFragment(newFragment);
    }

    /**
     * Starts either the analysis fragment or the no module fragment.
     * @param newFragment
     */
    private void startFragment(Fragment newFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String newFragmentTag;
        if (newFragment instanceof NoModuleFragment)
        {
            newFragmentTag = "noModuleFound";
        }
        else
        {
            newFragmentTag = INTERACT_ANALYSIS_FRAGMENT_TAG;
        }

        // Replace whatever is in the fragment_container view with this fragment
        transaction.replace(R.id.FragmentContent, newFragment, newFragmentTag);

        // Commit the transaction
        transaction.commit();
    }


    @Override
    public void onStop() {
        super.onStop();

        interactRunning = false;
    }

    /**
     * When user selects a field to compare. User is taken back to compare screen.
     */
    @Override
    public void onFieldSelected(DocumentField field) {
        // Finds the comparison editor by the tag set in onGoToAddDrugToDrugComparisonFragment and
        // hands it the chosen field. It then pops the field picker and puts the same editor
        // instance back in the container. If the editor is not found, the choice is dropped and
        // the picker stays on screen.
        FragmentManager fm = getSupportFragmentManager();
        AddComparisonFragment fragment = (AddComparisonFragment) fm.findFragmentByTag("Add_Comparison");

        if (fragment != null) {
            fragment.updateFieldList(field);
            fm.popBackStack();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.FragmentContent, fragment);

            transaction.commit();
        }
    }


    public void onGoToAlertListingListener(ArrayList<Integer> globalIds){

        // Stored so that addDrugToDrugCompareCompleted can rebuild the same list later.
        this.globalIds = globalIds;

        InteractAlertList interactAlertList = InteractAlertList.newInstance(globalIds);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.FragmentContent, interactAlertList);
        // Pushing onto the back stack lets a back press return to the analysis screen.
        transaction.addToBackStack(null);

        //commit the transaction
        transaction.commit();

    }

    @Override
    public void onGoToInteractAlertMonographActivity(DrugToDrugSearchDefinition searchDefinition, ArrayList<Integer> globalIds){
        LexiApplication app = ((LexiApplication) getApplication());

        LibraryDatabase database = app.getAccountManager().getDbByProductId(searchDefinition.getDatabaseId());
        ArrayList<LibraryDocument> documents = getDocumentsFromGlobalIds(database, globalIds);
        ArrayList<DrugToDrugDocument> drugToDrugDocuments = getDrugToDrugDocuments(documents, database, searchDefinition.getFieldArray());

        DrugToDrugCompareDocument document = new DrugToDrugCompareDocument(searchDefinition, database, searchDefinition.getFieldArray(), drugToDrugDocuments);

        Long globalId = System.currentTimeMillis();
        ActivityUtils.setSelectedDocument(this, globalId, document);

        Intent openDoc = MonographActivity.intentWithBundle(this, globalId, "");
        openDoc.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(openDoc);

    }

    /**
     * Produces one DrugToDrugDocument per library document, in input order. Each holds the content
     * of the requested fields, keyed by integer, together with the database's title.
     */
    private ArrayList<DrugToDrugDocument> getDrugToDrugDocuments(ArrayList<LibraryDocument> documents, LibraryDatabase database, ArrayList<DrugToDrugSearchField> fields){
        ArrayList<DrugToDrugDocument> drugToDrugDocuments = new ArrayList<DrugToDrugDocument>();
        for(LibraryDocument document: documents){
            Hashtable<Integer, DocumentField> fieldHash = database.getContentForDrugToDrugCompare(document.getDocId(), fields);
            drugToDrugDocuments.add(new DrugToDrugDocument(database, document.getDocId(), document.getGlobalId(), database.getTitle(), fieldHash));
        }
        return drugToDrugDocuments;
    }

    /**
     * Flattens the documents for all ids; one global id can yield several documents, and an empty
     * id list yields an empty result.
     */
    private ArrayList<LibraryDocument> getDocumentsFromGlobalIds(LibraryDatabase database, ArrayList<Integer> globalIds){
        ArrayList<LibraryDocument> documents = new ArrayList<LibraryDocument>();
        for(Integer globalId: globalIds){
            documents.addAll(database.getDocuments(globalId));
        }

        return documents;
    }



    @Override
    public void onGoToAddDrugToDrugComparisonFragment(DrugToDrugSearchDefinition savedSearch){

        // A saved search gets its field list reloaded from the notes database by search id. A null
        // search is passed on unchanged and opens the editor for a new comparison.
        if(savedSearch != null){
            // Load the saved search's fields
            savedSearch.setFieldArray(((LexiApplication) getApplication()).getAccountManager().getNotesDb()
                    .getDrugToDrugSearchFields(savedSearch.getSearchId()));

        }


        AddComparisonFragment addComparisonFragment = AddComparisonFragment.newInstance(savedSearch);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        // onFieldSelected and onDatabaseSelectedListener find the editor by this "Add_Comparison"
        // tag.
        fragmentTransaction.replace(R.id.FragmentContent, addComparisonFragment, "Add_Comparison");
        fragmentTransaction.addToBackStack(null);
        // Add the transaction to the back stack so that the user can navigate back
        fragmentTransaction.commit();


    }

    /**
     * Called from AddComparisonFragment when user saves the search.
     */
    @Override
    public void addDrugToDrugCompareCompleted() {
        // Built from the stored ids before the pops, but committed after them.
        InteractAlertList interactAlertList = InteractAlertList.newInstance(this.globalIds);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.FragmentContent, interactAlertList);
        fragmentTransaction.addToBackStack(null);
        // Add the transaction to the back stack so that the user can navigate back

        FragmentManager fm = getSupportFragmentManager();
        // When the editor was opened from the alert list, these two immediate pops remove the
        // editor and that list and bring back the analysis screen. The new list is then committed
        // on top with its own entry, so back still leads to the analysis screen.
        fm.popBackStackImmediate();
        fm.popBackStackImmediate();

        fragmentTransaction.commit();
    }

    /**
     * Called from AddComparisonFragment when user wants to add additional search filters such as
     * "Document Sections" and "Interactions of Interest"
     * @param selectedFields
     */
    @Override
    public void addFieldToDrugComparison(int[] selectedFields, int Tag) {
        // The Tag value and the already selected field ids go to the picker. The back-stack entry
        // is what onFieldSelected pops once a field is chosen.
        AddFieldFragment addField = AddFieldFragment.newInstance(Tag, selectedFields);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();

        fragmentTransaction.replace(R.id.FragmentContent, addField);
        fragmentTransaction.addToBackStack(null);
        // Add the transaction to the back stack so that the user can navigate back

        fragmentTransaction.commit();
    }


    @Override
    public void goToDatabaseSelection(){
        // Pushed onto the back stack so that onDatabaseSelectedListener can pop the picker and
        // restore the comparison editor.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        DatabaseListFragment databases = DatabaseListFragment.newInstance();
        fragmentTransaction.replace(R.id.FragmentContent, databases);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onDatabaseSelectedListener(UpdatableDatabase database){
        // Follows the same pattern as onFieldSelected: it updates the tagged editor, pops the
        // picker and re-shows the editor. Nothing happens if the editor is not found.
        FragmentManager fm = getSupportFragmentManager();
        AddComparisonFragment fragment = (AddComparisonFragment) fm.findFragmentByTag("Add_Comparison");

        if (fragment != null) {
            fragment.updateDatabase(database);
            fm.popBackStack();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.FragmentContent, fragment);

            transaction.commit();
        }
    }


    @Override
    protected SearchFragment getFragmentWithSearchFocus() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Returns the drug list fragment if present, otherwise the analysis pair fragment,
        // otherwise null.
        SearchFragment rContent = null;
        if (fragmentManager.findFragmentByTag(DRUG_LIST_FRAGMENT_TAG) != null) {
            rContent = (SearchFragment) fragmentManager
                    .findFragmentByTag(DRUG_LIST_FRAGMENT_TAG);
        } else if (fragmentManager
                .findFragmentByTag(ANALYSIS_PAIR_FRAGMENT_TAG) != null) {
            rContent = (SearchFragment) fragmentManager
                    .findFragmentByTag(ANALYSIS_PAIR_FRAGMENT_TAG);
        }
        return (rContent);
    }

    @Override
    protected boolean doesFragmentSupportonQueryTextChange() {
        // Always true, and setSearchFocusOnLoad returns this same value.
        return true;
    }

    @Override
    protected boolean setSearchFocusOnLoad() {
        return this.doesFragmentSupportonQueryTextChange();
    }

    @Override
    protected Module currentModule() {
        return Module.Interact;
    }

    /*
     * Clear the interaction analysis selection
     */
    @Override
    public void onDestroy() {
        // The analysis selection lives on the application object, so it is cleared here to keep it
        // from outlasting this activity.
        LexiApplication.getApplication().clearInteractAnalysisSelection();

        super.onDestroy();
    }
}
