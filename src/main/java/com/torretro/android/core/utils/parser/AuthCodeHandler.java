/*
 * Parses an authorization-code XML document with SAX into per-module lists of AuthCodeData,
 * per-database lists of Bookplate, and the customer email. startDocument resets the result maps
 * and reads IAP state from the application's AccountManager. startElement then builds entries as
 * module, database, demo and option elements arrive; module and database elements set the context
 * that later elements rely on. Text inside token, expires and email elements is gathered by
 * characters into one shared StringBuilder, which startElement opens and endElement reads. Callers
 * read the results through the getters once parsing ends.
 */
package com.torretro.android.core.utils.parser;

import android.util.Log;

import com.torretro.android.core.dao.AccountManager;
import com.torretro.android.core.model.AuthCodeData;
import com.torretro.android.core.model.Bookplate;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AuthCodeHandler extends DefaultHandler {

    /**
     * Keyed by module id, plus the extra keys "demoAvailable" and "options"; it is rebuilt on each
     * startDocument, so it stays null until a parse starts.
     */
    private Map<String, List<AuthCodeData>> mParsedDataSet;
    /**
     * Keyed by a database's code, meaning its filename without ".db".
     */
    private Map<String, List<Bookplate>> mParsedBookplates;

    private String mModuleName = "";
    private String mModuleId = "";
    private String email = "";
    private Bookplate mCurrentBookPlate;

    /**
     * Non-null only while the text of a token, expires or email element is being collected.
     */
    private StringBuilder mStringBuffer;

    private AccountManager mAccountManager = null;

    // IAP related members
    private Date mIAPAccountExpiration = null;

    public Map<String, List<AuthCodeData>> getParsedDataSet() {
        return mParsedDataSet;
    }

    public Map<String, List<Bookplate>> getParsedBookplates() {
        return mParsedBookplates;
    }

    public String getCustomerEmail() {
        return email;
    }

    @Override
    public void startDocument() {
        mParsedDataSet = new HashMap<>();
        mParsedBookplates = new HashMap<>();
        mDisplayOrder = 0;

        // The account manager is read once per document, and the IAP expiration is cached here as
        // a Date built from epoch milliseconds.
        mAccountManager = LexiApplication.getApplication().getAccountManager();
        if (mAccountManager.isIAPCustomer()) {
            mIAPAccountExpiration = new Date(mAccountManager.getIAPExpiration().longValue());
        }
    }

    // Check if lexi-mobile-android support given module
    private boolean isSupportModule(String moduleId) {
        // Modules outside this set get no list in the data set, so their databases are built but
        // never stored.
        return (   moduleId.equals("library")
                || moduleId.equals("interact")
                || moduleId.equals("calc")
                || moduleId.equals("drugid")
                || moduleId.equals("ivcompat"));
    }



    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {

        if (localName.equalsIgnoreCase("module")) {
            mModuleName = attributes.getValue("name");
            mModuleId = attributes.getValue("id");

            // The list is created on the module's start tag, so databases nested in a supported
            // module always find their list.
            if (!mParsedDataSet.containsKey(mModuleId) && isSupportModule(mModuleId)) {
                mParsedDataSet.put(mModuleId, new ArrayList<AuthCodeData>());
            }
        }

        if (localName.equalsIgnoreCase("database")) {

            // Timestamps are read as GMT, and both expiration attributes share this one format.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.S");
            df.setTimeZone(TimeZone.getTimeZone("GMT"));

            AuthCodeData db = new AuthCodeData();
            db.setModuleName(mModuleName);
            db.setModuleId(mModuleName);

            try {
                String expDate = attributes.getValue("expiration");
                // A missing or empty expiration leaves the date null, and an unparsable one is
                // logged and also left null, so parsing continues.
                if (!StringUtils.isEmpty(expDate)) {
                    Date date = df.parse(expDate);
                    db.setExpiration(date);
                }
            } catch (ParseException e) {
                Log.e("lexicomp", e.getMessage());
            }

            try {
                String hasDrugPlanFeatureUntil = attributes.getValue("hasDrugPlanFeatureUntil");
                if (!StringUtils.isEmpty(hasDrugPlanFeatureUntil)) {
                    db.setDrugPlanExpiration(df.parse(hasDrugPlanFeatureUntil));
                }
            } catch (ParseException e) {
                Log.e("lexicomp", e.getMessage());
            }

            String fileName = attributes.getValue("filename");
            db.setFileName(fileName);
            db.setTitle(attributes.getValue("title"));
            // A missing or non-numeric id makes Integer.valueOf throw, which ends the parse.
            db.setId(Integer.valueOf(attributes.getValue("id")));

            // The counter runs across the whole document, so the first database gets order 1 and
            // the third gets 3, whatever their modules.
            db.setOrder(++mDisplayOrder);

            // For example, a filename of abc.db gives the code abc.
            db.setCode(fileName.replace(".db", ""));

            // Check if customer account is IAP Account
            if (mAccountManager != null && mAccountManager.isIAPCustomer()) {
                Date iapAccountExp = new Date(mAccountManager.getIAPExpiration().longValue());
                if (db.getExpiration() == null) {
                    // If the expiration date is null
                    db.setExpiration(mIAPAccountExpiration);
                } else if (db.getExpiration().before(iapAccountExp)) {
                    // If db.getExpiration is before iapExpiration use IAP Expiration
                    db.setExpiration(mIAPAccountExpiration);
                }
            }
            // A database under an unsupported module is still made current below, so bookplates
            // nested in it are still recorded.
            if (isSupportModule(mModuleId)) {
                if (mParsedDataSet.containsKey(mModuleId)) {
                    List<AuthCodeData> authCodeDataList = mParsedDataSet.get(mModuleId);
                    authCodeDataList.add(db);
                } else {
                    throw new RuntimeException("module key " + mModuleName +  " isn't found!");
                }
            }
            mCurrentDatabase = db;
        }

        if (localName.equalsIgnoreCase("demo")) {
            String hasUsedDemoAttr = attributes.getValue("hasUsedDemo");
            // Demo is available only when hasUsedDemo is exactly "0". A missing attribute or any
            // other value gives false.
            boolean demoAvailable =
                    (hasUsedDemoAttr != null && "0".equalsIgnoreCase(hasUsedDemoAttr));

            // Creating demoAvailable entry in parsedData set
            List<AuthCodeData> demoSet = new ArrayList<>();
            AuthCodeData db = new AuthCodeData();
            db.setTitle("demoAvailable");
            db.setExists(demoAvailable);
            demoSet.add(db);
            // Each demo element replaces the previous single-entry list, so the last one wins.
            mParsedDataSet.put("demoAvailable", demoSet);

        }

        if (localName.equalsIgnoreCase("options")) {
            if (!mParsedDataSet.containsKey("options")) {
                mParsedDataSet.put("options", new ArrayList<AuthCodeData>());
            }
        }

        if (localName.equalsIgnoreCase("option")) {
            try {
                String optionName = attributes.getValue("name");
                String optionValue = attributes.getValue("value");
                AuthCodeData authCodeData = new AuthCodeData();
                // An option with no name is skipped. Returning here ends this call, and no other
                // element check applies to an option tag anyway.
                if ( null == optionName ) {
                    Log.w("Lexicomp", "Ignore malformed option. Name option is null!");
                    return;
                }
                // Any other option name is still added, but with no title set.
                if (optionName.equalsIgnoreCase("no_usergen_content")) {
                    authCodeData.setTitle("optionNoUserGenContent");
                } else if (optionName.equalsIgnoreCase("no_cloud_backup")) {
                    authCodeData.setTitle("optionNoCloudBackup");
                }

                // Only "Y" in either case counts as true, and a null value gives false.
                authCodeData.setExists(("Y".equalsIgnoreCase(optionValue)));
                if (!mParsedDataSet.containsKey("options")) {
                    mParsedDataSet.put("options", new ArrayList<>());
                }
                mParsedDataSet.get("options").add(authCodeData);
            } catch (Exception e) {
                // Any failure while building an option is rethrown unchecked and stops the parse.
                throw new RuntimeException("WTF");
            }
        }

        if (localName.equalsIgnoreCase("bookplate")) {
            mCurrentBookPlate = new Bookplate();
        } else if (localName.equalsIgnoreCase("token")
                || localName.equalsIgnoreCase("expires")) {
            // A fresh buffer drops any text left over from an earlier element.
            mStringBuffer = new StringBuilder();
        }

        if (localName.equalsIgnoreCase("email")) {
            mStringBuffer = new StringBuilder();
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        super.endElement(uri, localName, qName);
        if (localName.equalsIgnoreCase("database")) {
            // Clearing the current database means a bookplate that closes outside any database is
            // logged and dropped below.
            mCurrentDatabase = null;
        } else if (localName.equalsIgnoreCase("bookplate")) {
            if (mCurrentDatabase == null || mCurrentBookPlate == null) {
                Log.e("Lexicomp", "XML is malformed because database or bookplate is null! Skipping it");
                mCurrentBookPlate = null;
                return;
            }
            // A list is created the first time a database code is seen, and later bookplates for
            // the same code are appended to it.
            if (mParsedBookplates.get(mCurrentDatabase.getCode()) == null) {
                mParsedBookplates.put(mCurrentDatabase.getCode(), new ArrayList<Bookplate>());
            }
            mParsedBookplates.get(mCurrentDatabase.getCode()).add(mCurrentBookPlate);

            mCurrentBookPlate = null;
        } else if (localName.equalsIgnoreCase("token")) {
            // A token outside a bookplate is dropped, and its buffer is cleared either way.
            if (mCurrentBookPlate == null || mStringBuffer == null) {
                Log.e("Lexicomp", "XML is malformed because  bookplate or string buffer is null! Skipping it");
                mStringBuffer = null;
            }
            else {
                mCurrentBookPlate.setToken(mStringBuffer.toString());
                mStringBuffer = null;
            }
        } else if (localName.equalsIgnoreCase("expires")) {
            // Text from expires is collected but not stored.
            mStringBuffer = null;
        } else if (localName.equalsIgnoreCase("email")) {
            if (mStringBuffer != null) {
                // The email text is copied but the buffer is not cleared here.
                email = mStringBuffer.toString();
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may deliver one element's text in several calls, so each chunk is appended rather
        // than assigned.
        super.characters(ch, start, length);
        if (mStringBuffer != null) {
            mStringBuffer.append(ch, start, length);
        }
    }

    /**
     * Set on each database start tag and cleared on its end tag. endElement uses it to file each
     * bookplate under its enclosing database's code.
     */
    private AuthCodeData mCurrentDatabase;
    /**
     * Reset to 0 at each startDocument and pre-incremented for each database.
     */
    private int mDisplayOrder;
}
