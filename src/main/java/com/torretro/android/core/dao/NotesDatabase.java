/*
 * Stores per-user app data in an SQLCipher database: notes on documents, custom field orderings
 * for views, saved drug-to-drug comparison searches, and a name/value table of preferences.
 * getInstance hands out one shared instance, and each method that touches the database first calls
 * openConnection, which opens the encrypted writable database only when needed. Preference getters
 * go through getUserPreference, which writes the key's default from getDefault when no row exists,
 * so a read can also insert. onCreate builds the whole schema on a new install, and onUpgrade
 * brings older databases up to the same tables by running the same resource statements.
 * SQLExceptions are logged rather than thrown, so callers get empty lists, null or initial values
 * instead.
 */
package com.torretro.android.core.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Debug;
import android.preference.PreferenceManager;

import com.torretro.android.core.R;
import com.torretro.android.core.managers.DatabaseEncryptionManager;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.DrugToDrugSearchDefinition;
import com.torretro.android.core.model.DrugToDrugSearchField;
import com.torretro.android.core.model.Index;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.Note;
import com.torretro.android.core.utils.DAOUtils;
import com.torretro.android.core.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class NotesDatabase extends UpdatableDatabase
{
    /**
     * Stored as a percentage: getMonographFontSize divides the stored value by 100 and scales a
     * base of 18, so this default gives 18.
     */
    public static final String MONOGRAPH_FONT_SIZE_DEFAULT = "100";
    private static final String SHOW_JUMP_LIST_DEFAULT = "1";
    /**
     * Identifier passed to the superclass along with the "notes" and "Notes" names, which tells
     * this database apart from the others the superclass manages.
     */
    private static final int NOTES_DATABASE_ID = 90002;
    private static final int NOTES_TABLE_VERSION = 1;
    private static final int CUSTOM_VIEW_TABLE_VERSION = 2;
    private static final int DRUG_TO_DRUG_TABLE_VERSION = 3;
    private static final String EMAIL_SIGNATURE_TITLE_DEFAULT = "";
    private static final String EMAIL_SIGNATURE_NAME_DEFAULT = "";
    private static final String EMAIL_SIGNATURE_PHONE_DEFAULT = "";
    private static final String BUG_ME_EMAIL_SIGNATURE_DEFAULT = "1";
    private static final String BUG_ME_UPDATE_MONOGRAPH_BEFORE_EMAIL_DEFAULT = "1";
    private static final String KEYBOARD_SEARCH_DEFAULT = "1";
    /**
     * Not a key name: getDefault returns this as the default value for the drugid_search_index_key
     * preference.
     */
    private static final String DRUGID_SEARCH_INDEX_KEY = "0";
    private static final String FILE_STORAGE_DEFAULT = "1";
    /**
     * The shared instance created by the first getInstance call; updateDatabaseName builds further
     * instances without replacing it.
     */
    private static NotesDatabase instance;
    /**
     * Static, but assigned in the constructor, so every new instance (including those from
     * updateDatabaseName) overwrites the value all instances see.
     */
    private static Integer defaultHistorySize;
    private static String defaultCSSTheme;
    private Context mContext;

    /**
     * Preference key names, read from string resources in the constructor. They are both the name
     * column of user_preferences and the keys getDefault compares against.
     */
    private String email_signature_title;
    private String email_signature_name;
    private String email_signature_phone;
    private String bug_me_email_signature;
    private String bug_me_update_monograph_before_email;
    private String file_storage_key;
    private String monograph_font_size_key;
    private String keyboard_search_key;
    private String history_size_key;
    private String css_theme_key;
    private String show_jump_list_key;
    private String primary_drug_compare_id_key;
    private String drugid_search_index_key;

    /**
     * Resolves every preference key name from resources once, so the getters and setters below can
     * pass plain field values to getUserPreference and saveUserPreference.
     */
    private NotesDatabase(LexiApplication application, Context context, String databaseName)
    {
        super(application, context, NOTES_DATABASE_ID, "notes", databaseName, "Notes", null);
        mContext = context;
        Resources resources = context.getResources();
        email_signature_title = resources.getString(R.string.emailSigTitleKey);
        email_signature_name = resources.getString(R.string.emailSigNameKey);
        email_signature_phone = resources.getString(R.string.emailSigPhoneKey);
        bug_me_email_signature = resources.getString(R.string.bugMeEmailSigKey);
        bug_me_update_monograph_before_email = resources.getString(R.string.bugMeUpdateMonographBeforeEmailKey);
        file_storage_key = resources.getString(R.string.file_storage_key);
        monograph_font_size_key = resources.getString(R.string.monograph_font_size_key);
        keyboard_search_key = resources.getString(R.string.keyboard_search_key);
        history_size_key = resources.getString(R.string.history_size_key);
        css_theme_key = resources.getString(R.string.css_theme_key);
        show_jump_list_key = resources.getString(R.string.show_jump_list_key);
        primary_drug_compare_id_key = resources.getString(R.string.primary_drug_compare_id);
        drugid_search_index_key = resources.getString(R.string.drugIDSearchIndex);
        // Both defaults come from resources and are later used by getDefault (history size, CSS
        // theme) and getCSSThemeFile.
        defaultHistorySize = (Integer) context.getResources().getInteger(R.integer.history_default_size);
        defaultCSSTheme = context.getResources().getString(R.string.css_default_theme);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. Once the instance
     * exists, the arguments of later calls are ignored, so a different databaseName here has no
     * effect; use updateDatabaseName for that.
     */
    public synchronized static NotesDatabase getInstance(LexiApplication application, Context context, String databaseName)
    {

        if (instance == null)
        {
            instance = new NotesDatabase(application, context, databaseName);
        }
        return instance;
    }

    @Override
    public NotesDatabase updateDatabaseName(String databaseName)
    {
        // Returns a separate object for the new file name and leaves the static singleton
        // unchanged, so getInstance keeps returning the old one.
        return new NotesDatabase(mApplication, mContext, databaseName);
    }

    @Override
    public synchronized boolean openConnection()
    {
        // Opens lazily. A connection that is already open is reused, and the method returns true
        // whether or not a new connection was made.
        if (mDb == null || !mDb.isOpen())
        {
            try
            {
                // The SQLCipher password is looked up per database name, so each database file can
                // have its own key.
                mDb = this.getWritableDatabase(DatabaseEncryptionManager.INSTANCE.getDatabasePassword(getDatabaseName()));
            }
            catch (Exception e)
            {
                mDb = this.getWritableDatabase("");
            }
        }
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        String sql;
        // The create script is stored as one resource string with one statement per line, because
        // DAOUtils.execMultipleSQL runs the statements one at a time after the split.
        sql = mContext.getString(R.string.NotesDatabase_onCreate);
        String[] stmtArray = sql.split("\n");
        try
        {
            db.beginTransaction();

            DAOUtils.execMultipleSQL(db, stmtArray);
            // After the base script, run the same statements the upgrades use, so a fresh install
            // ends with the same custom view, preference and drug-to-drug tables as an upgraded
            // database.
            db.execSQL(mContext.getString(R.string.NotesDatabase_onUpgradeCustomViewTable));
            db.execSQL(mContext.getString(R.string.NotesDatabase_onUpgradeUserPreferences));
            db.execSQL(mContext.getString(R.string.NotesDatabase_onUpgradeDrugToDrug));
            db.execSQL(mContext.getString(R.string.NotesDatabase_onUpgradeDrugToDrugView));
            String appName = (String) mContext.getResources().getString(R.string.app_name);
            // Seeding depends on the app_name resource. Only one build value gets the preset
            // comparison, and other builds start with empty drug-to-drug tables and no primary
            // compare id row.
            if (appName.equals("Lexicomp"))
            {
                // Seeds saved search 1 with its title and database id, then five field rows for
                // that search with sequence 1 through 5, and marks search 1 as the primary
                // comparison.
                db.execSQL("insert into drug_to_drug values (1,'Dental Alerts', 14);");
                db.execSQL("insert into drug_to_drug_view values (1, 78, 1);");
                db.execSQL("insert into drug_to_drug_view values (1, 430, 2);");
                db.execSQL("insert into drug_to_drug_view values (1, 149, 3);");
                db.execSQL("insert into drug_to_drug_view values (1, 493, 4);");
                db.execSQL("insert into drug_to_drug_view values (1, 428, 5);");

                sql = "insert into user_preferences (name, value) values ('";
                sql = sql + primary_drug_compare_id_key + "','1')";
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            // Because the catch runs before setTransactionSuccessful, the finally block ends the
            // transaction without success and the whole create script is rolled back.
            Log.e("Lexicomp", e.getMessage());
        }
        finally
        {
            // The transaction is open only if beginTransaction succeeded, so this guard prevents
            // ending a transaction that was never started.
            if(db != null && db.inTransaction())
                db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
       // Maps the stored schema version to the steps it still needs. Version 1 needs both the
       // custom view/preferences step and the drug-to-drug step, in that order because the
       // drug-to-drug step inserts into user_preferences. Versions 2 and 3 need only the
       // drug-to-drug step, and any other old version runs nothing.
       if(oldVersion == 1){
            upgradeToVersion3(db);
            upgradeToVersion4(db);
        }
        if(oldVersion == 2)
            upgradeToVersion4(db);
        if(oldVersion == 3)
            upgradeToVersion4(db);
    }

    /**
     * Creates the drug_to_drug and drug_to_drug_view tables and, for the same app_name as
     * onCreate, seeds the same preset search and primary compare id. The SQL matches the tail of
     * onCreate so that upgraded and new databases have the same content.
     */
    private void upgradeToVersion4(SQLiteDatabase db){

        db.beginTransaction();

        try
        {
            db.execSQL(mContext.getString(R.string.NotesDatabase_onUpgradeDrugToDrug));
            db.execSQL(mContext.getString(R.string.NotesDatabase_onUpgradeDrugToDrugView));
            String appName = (String) mContext.getResources().getString(R.string.app_name);
            if (appName.equals("Lexicomp")) {
                db.execSQL("insert into drug_to_drug values (1,'Dental Alerts', 14);");
                db.execSQL("insert into drug_to_drug_view values (1, 78, 1);");
                db.execSQL("insert into drug_to_drug_view values (1, 430, 2);");
                db.execSQL("insert into drug_to_drug_view values (1, 149, 3);");
                db.execSQL("insert into drug_to_drug_view values (1, 493, 4);");
                db.execSQL("insert into drug_to_drug_view values (1, 428, 5);");
                // A plain insert, not insert or replace, so it fails if a primary compare id row
                // already exists. The catch then logs the error and the transaction is not marked
                // successful.
                String sql = "insert into user_preferences (name, value) values ('";
                sql = sql + primary_drug_compare_id_key + "','1')";
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            Log.e("Lexicomp", String.format(Locale.US, "upgradeToVersionDrugToDrugCompare failed: %s", e.getMessage()));
        }
        finally {
            endTransaction();
        }

    }

    /**
     * Adds the custom view and user preferences tables, then fills user_preferences: history size
     * is set to "50", and the file storage flag is copied from the older SharedPreferences
     * "fileStorage" boolean, which defaults to true when absent.
     */
    private void upgradeToVersion3(SQLiteDatabase db){
        db.beginTransaction();

        try
        {
            db.execSQL(mContext.getString(R.string.NotesDatabase_onUpgradeCustomViewTable));
            db.execSQL(mContext.getString(R.string.NotesDatabase_onUpgradeUserPreferences));
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
            boolean oldFileStorage = sharedPreferences.getBoolean("fileStorage", true);
            // insert or replace keeps this step repeatable: running it over an existing row
            // overwrites the value instead of failing on a duplicate name.
            String sql = "insert or replace into user_preferences (name, value) values ('";
            sql = sql + history_size_key + "','50')";
            db.execSQL(sql);
            // The boolean is translated into the "1"/"0" strings that getFileStorage and
            // getBoolean compare against.
            if (oldFileStorage) {
                sql = "insert or replace into user_preferences (name, value) values ('";
                sql = sql + file_storage_key + "','1')";
                db.execSQL(sql);
            } else {
                sql = "insert or replace into user_preferences (name, value) values ('";
                sql = sql + file_storage_key + "','0')";
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            Log.e("Lexicomp", String.format(Locale.US, "upgradeToVersionCustomViewTableVersion failed: %s", e.getMessage()));
        }
        finally {
            endTransaction();
        }
    }

    /**
     * Replaces the whole stored ordering for one view: all rows for viewId are deleted, then one
     * row is written per field with sequenceId 0, 1, 2… following the list order. An empty list
     * leaves the view with no rows. The delete and inserts share one transaction, so a failed
     * insert does not leave a half-written ordering.
     */
    public void saveUserView(List<DocumentField> userView, int viewId)
    {
        try
        {
            openConnection();
            String[] args =
                    {
                            String.valueOf(viewId)
                    };
            mDb.beginTransaction();
            mDb.execSQL(mContext.getString(R.string.NotesDatabase_deleteUserView), args);

            int sequenceId = 0;
            for (DocumentField field : userView)
            {
                int expanded = field.isExpanded() ? 1 : 0;
                String[] argsTwo =
                        {
                                String.valueOf(viewId), String.valueOf(sequenceId), String.valueOf(field.getFieldId()), String.valueOf(expanded)
                        };

                // Each row carries the view id, the position in the list, the field id and
                // expanded as 1 or 0, which userViewForId reads back as a boolean.
                mDb.execSQL(mContext.getString(R.string.NotesDatabase_insertUserView), argsTwo);
                sequenceId++;
            }
            mDb.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            Log.e("Lexicomp", String.format(Locale.US, "Failed to saveUserView: %s", e.getMessage()));
        }
        finally
        {
            endTransaction();
        }

        Debug.isDebuggerConnected();

    }

    /**
     * Reads a view's ordering back as DocumentFields built from the stored field type id and
     * expanded flag, with null as the second argument. The row order comes from the resource
     * query. A view with no rows, or a failed query, gives an empty list, never null.
     */
    List<DocumentField> userViewForId(int viewId)
    {
        Cursor c = null;
        List<DocumentField> userView = new ArrayList();
        try
        {
            openConnection();
            String[] args =
                    {
                            String.valueOf(viewId)
                    };
            c = mDb.rawQuery(mContext.getString(R.string.NotesDatabase_selectUserView), args);
            while (c.moveToNext())
            {
                // Any non-zero value counts as expanded, matching the 1/0 written by saveUserView.
                boolean expanded = c.getInt(c.getColumnIndex("expanded")) != 0;
                userView.add(new DocumentField(c.getInt(c.getColumnIndex("fieldtype_id")), null, expanded));
            }
        }
        catch (SQLException e)
        {
            Log.w("Lexicomp", String.format(Locale.US, "Failed to get user custom view ordering: %s", e.getMessage()));
        }
        finally
        {
            if (c != null && ! c.isClosed())
            {
                c.close();
            }

        }

        return userView;
    }

    @Override
    public List<Index> getIndexes()
    {
        return null;
    }

    /**
     * Returns the stored value for a key. If no row exists, it saves getDefault(key) and queries
     * again, so the first read of any preference also persists its default. If the query throws,
     * pref keeps its initial value.
     */
    private String getUserPreference(String key)
    {
        String pref = "";
        Cursor c = null;
        Cursor retryCursor = null;
        String sql = "select value from user_preferences where name = ?";
        String[] sqlArgs = { key };
        try
        {
            openConnection();
            c = mDb.rawQuery(sql, sqlArgs);
            if(c.moveToFirst())
                pref = c.getString(0);
            else {
                // Writing the default before re-reading means later reads find the row directly.
                // If the save fails and is only logged, the retry finds nothing and the initial
                // value is returned.
                saveUserPreference(key,getDefault(key));
                retryCursor = mDb.rawQuery(sql, sqlArgs);
                if(retryCursor.moveToFirst())
                    pref = retryCursor.getString(0);

            }

        }
        catch (SQLException e)
        {
            Log.e("NotesDatabase", String.format("Getting error : %s", e.getMessage()));
        }
        finally {
            if (c != null && ! c.isClosed())
                c.close();
            if (retryCursor != null && ! retryCursor.isClosed())
                retryCursor.close();
        }

        return pref;
    }

    /**
     * Maps a known preference key to its default value string. For example, history_size_key gives
     * the resource integer as text, and primary_drug_compare_id_key gives "0". Any key not listed
     * falls through to "1".
     */
    private String getDefault(String key)
    {
        if(key.equals(monograph_font_size_key))
            return MONOGRAPH_FONT_SIZE_DEFAULT;
        else if(key.equals(history_size_key))
            return String.valueOf(defaultHistorySize);
        else if(key.equals(keyboard_search_key))
            return KEYBOARD_SEARCH_DEFAULT;
        else if(key.equals(file_storage_key))
            return FILE_STORAGE_DEFAULT;
        else if(key.equals(css_theme_key))
            return defaultCSSTheme;
        else if(key.equals(show_jump_list_key))
            return SHOW_JUMP_LIST_DEFAULT;
        else if(key.equals(primary_drug_compare_id_key))
            return "0";
        else if(key.equals(email_signature_title))
            return EMAIL_SIGNATURE_TITLE_DEFAULT;
        else if(key.equals(email_signature_name))
            return EMAIL_SIGNATURE_NAME_DEFAULT;
        else if(key.equals(email_signature_phone))
            return EMAIL_SIGNATURE_PHONE_DEFAULT;
        else if (key.equals(bug_me_email_signature)) {
            return BUG_ME_EMAIL_SIGNATURE_DEFAULT;
        } else if (key.equals(bug_me_update_monograph_before_email)) {
            return BUG_ME_UPDATE_MONOGRAPH_BEFORE_EMAIL_DEFAULT;
        } else if (key.equals(drugid_search_index_key)) {
            return DRUGID_SEARCH_INDEX_KEY;
        }
            return "1";
    }
    /**
     * insert or replace makes this an upsert on the name column, so saving an existing key
     * overwrites its value rather than adding a second row. Values are bound as parameters, not
     * concatenated into the SQL.
     */
    private void saveUserPreference(String key, String value)
    {
        String sql = "insert or replace into user_preferences (name, value) values (?,?)";
        try
        {
            openConnection();
            mDb.execSQL(sql, new Object[]{key, value});
        }
        catch (SQLException e)
        {
            Log.e("NotesDatabase", String.format("Save preference error : %s", e.getMessage()));
        }

    }

    /**
     * Only the exact string "1" counts as true. "0", "true" and any other stored text read as
     * false.
     */
    public boolean getBoolean(String key)
    {
        String value = getUserPreference(key);
        return value.equals("1");
    }

    /**
     * Parses the stored text as a decimal integer. Text that fails to parse gives -1 instead of
     * throwing.
     */
    private int getInt(String key) {
        String value = getString(key);
        try {
            return Integer.valueOf(value).intValue();
        } catch (NumberFormatException e) {
            Log.w("Lexicomp", String.format(Locale.US, "Fail to parse %s. Using default value of %s", new Object[]{value, "1"}));
            return -1;
        }
    }

    public String getString(String key) {
        return getUserPreference(key);
    }

    public int getMonographFontSize() {
        // Turns the stored percentage into a size based on 18, truncating toward zero: "100" gives
        // 18, "150" gives 27.0 → 27, and "90" gives 16.2 → 16.
        return (int) (Double.parseDouble(getUserPreference(this.monograph_font_size_key)) / 100.0D * 18.0D);
    }

    public void setMonographFontSize(int size) {
        saveUserPreference(this.monograph_font_size_key, size +"");
    }

    public int getMonographFontSizePercentage() {
        // The stored value must be a plain integer string. Integer.parseInt throws
        // NumberFormatException otherwise, and that exception is not caught here.
        return Integer.parseInt(getUserPreference(this.monograph_font_size_key));
    }

    public String getEmailSignatureTitle()
    {
        return this.getUserPreference(this.email_signature_title);
    }

    public void setEmailSignatureTitle(String title)
    {
        this.saveUserPreference(this.email_signature_title, title);
    }

    public String getEmailSignatureName()
    {
        return this.getUserPreference(this.email_signature_name);
    }

    public void setEmailSignatureName(String name)
    {
        this.saveUserPreference(this.email_signature_name, name);
    }

    public String getEmailSignaturePhone()
    {
        return this.getUserPreference(this.email_signature_phone);
    }

    public void setEmailSignaturePhone(String phone)
    {
        this.saveUserPreference(this.email_signature_phone, phone);
    }

    /**
     * Joins the three parts as title, space, name, newline, phone. For example, title "A", name
     * "B" and phone "C" give "A B\nC".
     */
    public String getEmailSignature()
    {
        String title = getEmailSignatureTitle();
        String name = getEmailSignatureName();
        String phone = getEmailSignaturePhone();

        return title + " " + name + "\n" + phone;
    }

    public boolean getEmailSignatureShowAlert() {
        String title = getEmailSignatureTitle();
        String name = getEmailSignatureName();
        String phone = getEmailSignaturePhone();
        String showAlert = getUserPreference(bug_me_email_signature);
        // True when no signature text is present: a null title alone counts as empty, and
        // otherwise the title must be empty and the name null or empty and the phone null or
        // empty. For example, an empty title and empty name with phone "5" give false.
        Boolean empty_sig_exists = !(title != null && (title.length() > 0 || (name != null && (name.length() > 0 || (phone != null && phone.length() > 0)))));
        // The alert needs both the stored "1" flag and an empty signature, so turning the flag off
        // with setEmailSignatureShowAlert(false) hides it even when the signature is blank.
        return showAlert.equals("1") && empty_sig_exists;
    }

    public void setEmailSignatureShowAlert(boolean showAlert) {
        if (showAlert) {
            this.saveUserPreference(bug_me_email_signature, "1");
        } else {
            this.saveUserPreference(bug_me_email_signature, "0");
        }
    }

    public boolean getEmailUpdateMonographShowAlert() {
        String showAlert = getUserPreference(bug_me_update_monograph_before_email);
        return showAlert.equals("1");
    }

    public void setEmailUpdateMonographShowAlert(boolean showAlert) {
        if (showAlert) {
            this.saveUserPreference(bug_me_update_monograph_before_email, "1");
        } else {
            this.saveUserPreference(bug_me_update_monograph_before_email, "0");
        }
    }

    public int getHistorySize()
    {
        // Parsed with Integer.parseInt, so the stored value must be a decimal integer string. The
        // default that getUserPreference inserts comes from the history size resource.
        return Integer.parseInt(this.getUserPreference(this.history_size_key));
    }

    public void setHistorySize(int historySize)
    {
        this.saveUserPreference(this.history_size_key, String.valueOf(historySize));
    }

    public boolean getKeyboardSearch()
    {
        String value = this.getUserPreference(this.keyboard_search_key);
        return value.equals("1");
    }

    public int getPrimaryDrugCompareId()
    {
        // Parsed with Integer.parseInt. A missing row first stores "0" through getDefault.
        // deleteDrugToDrugSearch sets this to -1 when the primary search is removed.
        return Integer.parseInt(this.getUserPreference(this.primary_drug_compare_id_key));
    }

    public void setPrimaryDrugCompareId(int id)
    {
        this.saveUserPreference(this.primary_drug_compare_id_key, String.valueOf(id));
    }

    public int getSelectedDrugIDSearchIndex()
    {
        // Parsed with Integer.parseInt. A missing row first stores DRUGID_SEARCH_INDEX_KEY ("0")
        // through getDefault.
        return Integer.parseInt(this.getUserPreference(this.drugid_search_index_key));
    }

    public void setSelectedDrugIDSearchIndex(int selectedIndex)
    {
        this.saveUserPreference(this.drugid_search_index_key, String.valueOf(selectedIndex));
    }

    public boolean getFileStorage()
    {
        String value = this.getUserPreference(this.file_storage_key);
        return value.equals("1");
    }

    public String getCSSTheme()
    {
        return mContext.getResources().getString(R.string.theme7);
    }

    public String getCSSThemeFile()
    {
        // Returns the default theme read from resources in the constructor. Nothing is read from
        // user_preferences.
        return defaultCSSTheme;
    }

    /**
     * Lists every saved comparison sorted by title, reading columns by position: 0 is the id, 1
     * the title and 2 the database id. The field lists are not loaded here; getDrugToDrugSearch
     * adds them for a single search.
     */
    public ArrayList<DrugToDrugSearchDefinition> getDrugToDrugSavedSearches()
    {
        Cursor c = null;
        ArrayList<DrugToDrugSearchDefinition> searchResults = new ArrayList();
        synchronized (this)
        {
            try
            {
                openConnection();
                String sql = "select * from drug_to_drug order by d2d_title;";
                c = mDb.rawQuery(sql, null);
                while (c.moveToNext())
                {
                    int id = c.getInt(0);
                    String title = c.getString(1);
                    int databaseId = c.getInt(2);
                    DrugToDrugSearchDefinition search = new DrugToDrugSearchDefinition(title, id, databaseId);
                    searchResults.add(search);
                }
            }
            catch (SQLException e)
            {
                Log.e("Lexicomp", String.format(Locale.US, "Error in Notes.getDrugToDrugSavedSearches : %s", e.getMessage()));
            }
            finally
            {
                if (c != null && ! c.isClosed())
                {
                    c.close();
                }
            }
        }
        return searchResults;
    }

    /**
     * Loads one saved search and its ordered fields. It returns null when no row has this id. If
     * several rows were to match, the loop keeps the last one. The fields come from
     * getDrugToDrugSearchFields, which opens its own cursor and synchronizes on this object.
     */
    public DrugToDrugSearchDefinition getDrugToDrugSearch(int drugToDrugSearchId)
    {
        Cursor c = null;
        DrugToDrugSearchDefinition searchResult = null;
        try
        {
            String[] sqlArgs =
                    {
                            String.valueOf(drugToDrugSearchId)
                    };
            String sql = "select * from drug_to_drug where d2d_id = ?";
            openConnection();
            c = mDb.rawQuery(sql, sqlArgs);
            while (c.moveToNext())
            {
                int id = c.getInt(0);
                String title = c.getString(1);
                int databaseId = c.getInt(2);
                searchResult = new DrugToDrugSearchDefinition(title, id, databaseId);
                ArrayList<DrugToDrugSearchField> fields = getDrugToDrugSearchFields(id);
                searchResult.setFieldArray(fields);
            }
        }
        catch (SQLException e)
        {
            Log.e("Lexicomp", "Error in Notes.getDrugToDrugSearch: " + e.getMessage());
        }
        finally
        {
            if (c != null && ! c.isClosed())
            {
                c.close();
            }
        }

        return searchResult;
    }

    /**
     * Upserts the search's header row keyed by its id. When the field array is non-null, the
     * stored field rows are first deleted and then rewritten from the array, so removed fields
     * disappear. A null field array leaves the existing field rows untouched.
     */
    public void storeDrugToDrugSearch(DrugToDrugSearchDefinition d2dSearch)
    {
        synchronized (this)
        {
            try
            {
                openConnection();
                String[] sqlArgs =
                        {
                                String.valueOf(d2dSearch.getSearchId()), d2dSearch.getTitle(), String.valueOf(d2dSearch.getDatabaseId())
                        };
                String sql = "insert or replace into drug_to_drug values (?,?,?);";
                mDb.execSQL(sql, sqlArgs);

                if (d2dSearch.getFieldArray() != null)
                {
                    String[] sqlArgs2 =
                            {
                                    String.valueOf(d2dSearch.getSearchId())
                            };
                    String sql2 = "delete from drug_to_drug_view where d2d_id = ?";
                    mDb.execSQL(sql2, sqlArgs2);

                    for (DrugToDrugSearchField field : d2dSearch.getFieldArray())
                    {
                        String[] sqlArgs3 =
                                {
                                        String.valueOf(d2dSearch.getSearchId()), String.valueOf(field.getFieldTypeId()), String.valueOf(field.getSequence())
                                };
                        String sql3 = "insert or replace into drug_to_drug_view values (?,?,?);";
                        mDb.execSQL(sql3, sqlArgs3);
                    }
                }

            }
            catch (SQLException e)
            {
                Log.e("Lexicomp", String.format(Locale.US, "Error in Notes.storeDrugToDrugSearch : %s", e.getMessage()));
            }
        }
    }

    /**
     * Computes the next free search id as the largest stored d2d_id plus one. An empty table gives
     * -1 + 1 = 0, and ids {1, 3} give 4. The cursor is ordered descending, so moveToFirst reads
     * the maximum.
     */
    public int getDrugToDrugSearchId()
    {
        Cursor c = null;
        int id = -1;
        synchronized (this)
        {
            try
            {
                openConnection();
                String sql = "select d2d_id from drug_to_drug order by d2d_id desc";
                c = mDb.rawQuery(sql, null);

                if (c.moveToFirst())
                {
                    id = c.getInt(c.getColumnIndex("d2d_id"));
                }
            }
            catch (SQLException e)
            {
                Log.e("Lexicomp", String.format(Locale.US, "Error in Notes.getDrugToDrugSearchId: %s", e.getMessage()));
            }
            finally
            {
                if (c != null && ! c.isClosed())
                {
                    c.close();
                }
            }
        }
        return (id + 1);
    }

    /**
     * Returns the field rows of one search in ascending sequence order, with columns read by
     * position: search id, field type id, sequence. An unknown id or a failed query gives an empty
     * list.
     */
    public ArrayList<DrugToDrugSearchField> getDrugToDrugSearchFields(int searchId)
    {
        ArrayList<DrugToDrugSearchField> searchResults = new ArrayList();
        Cursor c = null;
        synchronized (this)
        {
            try
            {
                openConnection();
                String[] sqlArgs =
                        {
                                String.valueOf(searchId)
                        };
                String sql = "select * from drug_to_drug_view where d2d_id = ? order by sequence;";
                c = mDb.rawQuery(sql, sqlArgs);
                while (c.moveToNext())
                {
                    int d2dId = c.getInt(0);
                    int fieldId = c.getInt(1);
                    int sequence = c.getInt(2);
                    searchResults.add(new DrugToDrugSearchField(d2dId, fieldId, sequence));
                }

            }
            catch (SQLException e)
            {
                Log.e("Lexicomp", String.format(Locale.US, "Error in Notes.getDrugToDrugSearchFields: %s", e.getMessage()));
            }
            finally
            {
                if (c != null && ! c.isClosed())
                {
                    c.close();
                }
            }
        }
        return searchResults;
    }

    /**
     * Removes the search header and all its field rows. If this search was the primary comparison,
     * the primary id is reset to -1 so that no deleted id stays selected.
     */
    public void deleteDrugToDrugSearch(int searchId)
    {
        synchronized (this)
        {
            try
            {
                openConnection();
                String[] sqlArgs =
                        {
                                String.valueOf(searchId)
                        };
                String sql = "delete from drug_to_drug where d2d_id = ?;";
                mDb.execSQL(sql, sqlArgs);
                String sql2 = "delete from drug_to_drug_view where d2d_id = ?;";
                mDb.execSQL(sql2, sqlArgs);
                if (searchId == getPrimaryDrugCompareId())
                {
                    setPrimaryDrugCompareId(-1);
                }
            }
            catch (SQLException e)
            {
                Log.e("Lexicomp", String.format(Locale.US, "Error in Notes.deleteDrugToDrugSearch: %s", e.getMessage()));
            }
        }
    }

    public boolean isDrugComparisonNameUnique(String title)
    {
        synchronized (this)
        {
            boolean isUnique = false;
            Cursor c = null;
            try
            {
                openConnection();
                String[] sqlArgs =
                        {
                                title
                        };
                String sql = "select * from drug_to_drug where d2d_title = ?";
                c = mDb.rawQuery(sql, sqlArgs);
                // True exactly when the query finds at least one row with this exact title. A
                // failed query leaves the result false.
                isUnique = c.moveToFirst();
            }
            catch (SQLException e)
            {
                Log.e("Lexicomp", String.format(Locale.US, "Error in Notes.isDrugComparisonNameUnique: %s", e.getMessage()));
            }
            finally
            {
                if (c != null && ! c.isClosed())
                {
                    c.close();
                }
            }
            return isUnique;
        }
    }

    /**
     * The user's note on one document and global id, or null when none is stored.
     */
    public Note getNote(int docId, int globalId)
    {
        Cursor c = null;
        Note note = null;
        synchronized (this)
        {
            try
            {
                openConnection();
                String[] sqlArgs =
                        {
                                String.valueOf(docId), String.valueOf(globalId)
                        };
                // Only the first matching row is used, so at most one note is returned for a
                // document and global id pair.
                String sql = "select note_id, content from notes where doc_id = ? and global_id = ?";
                c = mDb.rawQuery(sql, sqlArgs);
                if (c.moveToFirst())
                {
                    note = new Note();
                    note.setNoteId(c.getInt(0));
                    note.setDocId(docId);
                    note.setGlobalId(globalId);
                    note.setContent(c.getString(1));
                }
            }
            catch (SQLException e)
            {
                Log.e("Lexicomp", String.format(Locale.US, "Error in Notes.getNote: %s", e.getMessage()));
            }
            finally
            {
                if (c != null && ! c.isClosed())
                {
                    c.close();
                }
            }
        }
        return note;
    }

    /**
     * Stores a new note, or the edited note over its stored row.
     */
    public void saveNote(Note note)
    {
        synchronized (this)
        {
            try
            {
                openConnection();
                // A new note (id 0) gets the next id; an edited one keeps its own.
                Object[] sqlArgs =
                        {
                                note.getNoteId() == 0 ? null : note.getNoteId(), note.getDocId(), note.getGlobalId(), note.getContent()
                        };
                // insert or replace upserts the row: an edited note with an existing note_id
                // replaces its stored row instead of adding a duplicate.
                mDb.execSQL("insert or replace into notes (note_id, doc_id, global_id, content) values (?,?,?,?)", sqlArgs);
            }
            catch (SQLException e)
            {
                Log.e("Lexicomp", String.format(Locale.US, "Error in Notes.saveNote: %s", e.getMessage()));
            }
        }
    }

}
