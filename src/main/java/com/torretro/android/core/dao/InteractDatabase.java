/*
 * Analyses interactions among selected drugs, between drugs and allergies, and duplicate
 * therapies, and builds the HTML pages for an interaction pair, reading an SQLCipher database
 * through the inherited mDb connection. getInstance keeps one instance per product code. Pair
 * analysis first loads the selected items into a temporary table (dropTemp then createTemp, or
 * dropProviderTemp then createProviderTemp), then runs a string-resource query that joins against
 * that table. Content builders read one monograph or reaction row and build HTML sections keyed by
 * DocumentField id. They merge these with the user's saved field order from the notes database,
 * then append scripts that collapse the fields marked as not expanded. Most database work runs
 * inside synchronized(this) after openConnection, and cursors are closed in finally blocks.
 */
package com.torretro.android.core.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Debug;
import android.util.SparseArray;

import com.torretro.android.core.R;
import com.torretro.android.core.model.DocumentField;
import com.torretro.android.core.model.Index;
import com.torretro.android.core.model.LexiApplication;
import com.torretro.android.core.model.analysis.AllergyItem;
import com.torretro.android.core.model.analysis.AllergySection;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisPair;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.AnalysisSelection;
import com.torretro.android.core.model.analysis.DrugAllergyPair;
import com.torretro.android.core.model.analysis.DupTherapiesItem;
import com.torretro.android.core.model.analysis.InteractItem;
import com.torretro.android.core.model.analysis.InteractPair;
import com.torretro.android.core.model.analysis.TherapyDrugItem;
import com.torretro.android.core.utils.ActivityUtils;
import com.torretro.android.core.utils.ContentBuilderUtils;
import com.torretro.android.core.utils.Log;
import com.torretro.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Relies on AnalysisDatabase for mDb, mContext, mApplication and openConnection. The constructor
 * is private, so callers obtain instances only through getInstance or updateDatabaseName.
 */
public class InteractDatabase extends AnalysisDatabase {

	/**
	 * Values of the monograph "risk" column. getContentForPair maps 1 to 5 onto the labels A, B,
	 * C, D and X; any other value leaves the label null.
	 */
	public static final int INTERACT_LEVEL_A = 1;
	public static final int INTERACT_LEVEL_B = 2;
	public static final int INTERACT_LEVEL_C = 3;
	public static final int INTERACT_LEVEL_D = 4;
	public static final int INTERACT_LEVEL_X = 5;
	/**
	 * Matches one parenthesised span that may hold one nested level, for example "(a (b) c)".
	 * getSelectionNameTitle keeps the last such span in a name.
	 */
	public static final String PATTERN_FOR_TEXT_IN_PARENTHESES = "\\(([^()]*|\\([^()]*\\))*\\)";
	/**
	 * Keyed by product code. The first instance created for a code is returned afterwards, even
	 * when later calls pass a different path, title or expiration.
	 */
	private static Map<String, InteractDatabase> instances = new HashMap<>();

	private InteractDatabase(LexiApplication application, Context con, int productID, String productCode, String databasePath,
			String title, Date expirationDate) {
		super(application, con, productID, productCode, databasePath, title, expirationDate);
	}

	/**
	 * Synchronized on the class, so two threads asking for the same code cannot each construct and
	 * store a separate instance.
	 */
	public static synchronized InteractDatabase getInstance(LexiApplication application, Context con, int productID, String productCode, String databasePath,
															String title, Date expirationDate) {
		if	(!instances.containsKey(productCode)) {
			instances.put(productCode, new InteractDatabase(application, con, productID, productCode, databasePath, title, expirationDate));
		}
		return instances.get(productCode);
	}

	/**
	 * Rejects a pair only when an existing pair has the same doc id with base and interacting
	 * generic ids swapped. Example: list holds (doc 7, base 10, interacting 20); adding (doc 7,
	 * base 20, interacting 10) returns false. A pair with the same orientation passes this check.
	 * The boolean tells getPairsForItemArray whether to track the pair's filter value.
	 */
	private static boolean addUniquePair(AnalysisPair pair,
			List<AnalysisPair> pairArray) {
		for (AnalysisPair p : pairArray) {
			if (pair.getDocId() == p.getDocId()) {
				if ((pair.getBaseItem().getGenericId() == p.getInteractingItem().getGenericId()) &&
						(pair.getInteractingItem().getGenericId() == p.getBaseItem().getGenericId())) {
					return false;
				}
			}
		}
		pairArray.add(pair);
		return true;
	}

	/**
	 * For each filtered pair p, scans tempArray for a pair with the same two generic ids in either
	 * orientation. If that pair's filter is lower than p's, p is removed from tempArray. The break
	 * leaves the inner loop right after the removal, so iteration never continues over the changed
	 * list. p matches itself with an equal filter and is not removed that way. Example: p has
	 * filter 2 and another pair on the same generics has filter 0, so p is removed. Both lists
	 * must hold InteractPair objects because of the casts.
	 */
	private static void filterArray(ArrayList<AnalysisPair> tempArray,
			ArrayList<AnalysisPair> filterArray) {
		for (AnalysisPair p : filterArray) {
			for (AnalysisPair temp : tempArray) {
				InteractPair tempPair = (InteractPair) temp;
				InteractPair filterPair = (InteractPair) p;
				if (((filterPair.getBaseItem().getGenericId() == tempPair.getBaseItem().getGenericId()) && (filterPair.getInteractingItem().getGenericId() == tempPair.getInteractingItem().getGenericId())) ||
					((filterPair.getBaseItem().getGenericId() == tempPair.getInteractingItem().getGenericId()) && (filterPair.getInteractingItem().getGenericId() == tempPair.getBaseItem().getGenericId()))) {
					if (tempPair.getFilter() < filterPair.getFilter()) {
						tempArray.remove(p);
						break;
					}
				}
			}
		}
	}

	/**
	 * Builds a new instance for another database file and copies product id, code, title and
	 * expiration. It is not stored in the instances map, so getInstance still returns the cached
	 * one.
	 */
	@Override
	public InteractDatabase updateDatabaseName(String databaseName) {
		return new InteractDatabase(mApplication, mContext, this.getProductId(),
				this.getProductCode(), databaseName, this.getTitle(),
				this.getExpiration());
	}

	/**
	 * Expects the name, generic_id, brand_id, rowid and global_id columns, the same ones read in
	 * getItemDictionary.
	 */
	@Override
	public AnalysisItem getIndexItem(Cursor c) {
		String name = c.getString(c.getColumnIndex("name"));
		int genericId = c.getInt(c.getColumnIndex("generic_id"));
		int brandId = c.getInt(c.getColumnIndex("brand_id"));
		int rowId = c.getInt(c.getColumnIndex("rowid"));
		int globalId = c.getInt(c.getColumnIndex("global_id"));
		return new InteractItem(this, rowId, genericId, brandId, name, globalId);
	}

	/**
	 * Maps allergy dictionary columns: description becomes the name, type becomes the token,
	 * section becomes the category, and _id becomes the row id.
	 */
	public AllergyItem getAllergyIndexItem(Cursor c) {
		String name = c.getString(c.getColumnIndex("description"));
		String token = c.getString(c.getColumnIndex("type"));
		String value = c.getString(c.getColumnIndex("value"));
		int rowId = c.getInt(c.getColumnIndex("_id"));
		String category = c.getString(c.getColumnIndex("section"));
		return new AllergyItem(this, rowId, name, value, category, token);
	}

	/**
	 * Reads the cursor from its current position without closing it. Rows are grouped by
	 * dup_therapy_id. The first row of a group supplies significance, allowance and description,
	 * and later rows only add a TherapyDrugItem. Only groups whose drug count exceeds allowance +
	 * 1 are kept. Example: allowance 1 with three drugs gives 3 > 2, so the group is kept; with
	 * two drugs it is dropped.
	 */
	public List<DupTherapiesItem> getDupTherapiesItem(Cursor c) {
		HashMap<String, DupTherapiesItem> dupTherapyItemDictionary = new HashMap<>();
		while (c.moveToNext()) {
			String category_id = null;
			String drugName = null;
			String drugGlobalId = null;
			String genericId = null;
			String brandId = null;
			String dupTherapyDes = null;
			int dup_allurance = 0;
			String significance = null;

			category_id = c.getString(c.getColumnIndex("dup_therapy_id"));
			drugGlobalId = c.getString(c.getColumnIndex("global_id"));
			drugName = c.getString(c.getColumnIndex("name"));
			brandId = c.getString(c.getColumnIndex("brand_id"));
			genericId = c.getString(c.getColumnIndex("generic_id"));
			dupTherapyDes =  c.getString(c.getColumnIndex("dup_therapy_description"));
			dup_allurance = c.getInt(c.getColumnIndex("dup_allowance"));
			significance =  c.getString(c.getColumnIndex("significance"));


			DupTherapiesItem dupTherapiesItem = dupTherapyItemDictionary.get(category_id);
			if (dupTherapiesItem != null)
				dupTherapiesItem.getDrugsList().add(new TherapyDrugItem(genericId, brandId, drugGlobalId, drugName)); // If Entry is already present, then only Add Drug Names
			else
				dupTherapyItemDictionary.put(category_id,
						new DupTherapiesItem(new ArrayList<>(
								Arrays.asList(new TherapyDrugItem(genericId, brandId,
										drugGlobalId, drugName))), category_id, significance, dup_allurance, dupTherapyDes));

		}

		// HashMap values come back in no defined order, so the returned list order is not tied to
		// row order.
		List<DupTherapiesItem> dupTherapyList = new ArrayList<>(dupTherapyItemDictionary.values());
		List<DupTherapiesItem> filteredDupTherapyList = new ArrayList<>();
		for(DupTherapiesItem dupTherapiesItem: dupTherapyList) {
			if(dupTherapiesItem.getDrugsList().size() > dupTherapiesItem.getDupAllowance() + 1) {
				filteredDupTherapyList.add(dupTherapiesItem);
			}
		}
		return filteredDupTherapyList;
	}

	/**
	 * Produces the comma-separated text that analyseDuplicateTherapies formats into its SQL.
	 * Example: generic ids 10, 20, 30 give "10, 20, 30". Index 0 is read before the loop, so the
	 * list must not be empty.
	 */
	public String getDrugsGenericIdsString(List<AnalysisItem> drugs) {
		String genericIds = Integer.toString(drugs.get(0).getGenericId());
		for (int index = 1;index < drugs.size();index++) {
			genericIds += ", " + drugs.get(index).getGenericId();
		}
		return genericIds;
	}

	/**
	 * Builds the same text from brand ids. Every item contributes its brand id, including items
	 * whose brand id is zero, and the list must not be empty.
	 */
	public String getDrugsBrandIdsString(List<AnalysisItem> drugs) {
		String BrandIds = Integer.toString(  ((AnalysisItem) drugs.get(0)).getmBrandId());
		for (int index = 1;index < drugs.size();index++) {
			BrandIds += ", " + drugs.get(index).getmBrandId();
		}
		return BrandIds;
	}


	public List<DupTherapiesItem> analyseDuplicateTherapies(List<AnalysisItem> selectedDrugsList) {
		Cursor cursor = null;
		List<DupTherapiesItem> filteredDupTherapiesList = new ArrayList<>();
		if (selectedDrugsList.size() > 1) {
			synchronized (this) {
				try {
					this.openConnection();
					String sql = String.format(mContext.getString(R.string.InteractDatabase_getDuplicateTherapies),
							getDrugsGenericIdsString(selectedDrugsList), getDrugsBrandIdsString(selectedDrugsList));
					cursor = mDb.rawQuery(sql, null);
					List<DupTherapiesItem> dupTherapiesItems =  getDupTherapiesItem(cursor);
					filteredDupTherapiesList = analyseResultDupTherapies(dupTherapiesItems, selectedDrugsList);
				} catch (Exception e) {
					ActivityUtils.logError(e);
				} finally {
					if ((cursor != null) && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
		return filteredDupTherapiesList;
	}

	/**
	 * Sorts the caller's list in place as a side effect. A therapy group is kept when at least two
	 * of its drugs have a name exactly equal to some selected item's name. Example: group drugs A,
	 * B and C with selected A and C give two matches, so the group is kept. The initial HashSet is
	 * replaced by the collected List, so repeated names count separately.
	 */
	public List<DupTherapiesItem> analyseResultDupTherapies(List<DupTherapiesItem> dupTherapiesList, List<AnalysisItem> selectedDrugItemList){
		List<DupTherapiesItem> duplicateTherapies = new ArrayList<>();
		 Collections.sort(selectedDrugItemList);
		for(DupTherapiesItem dupTherapiesItem: dupTherapiesList){
			Collection<TherapyDrugItem> matchingList = new HashSet<>();
			matchingList = dupTherapiesItem.getDrugsList().stream()
					.filter(therapyDrugItem -> {
						return selectedDrugItemList.stream().anyMatch(analysisItem -> analysisItem.getName().equals(therapyDrugItem.getName()));
					}).collect(Collectors.toList());
			if (matchingList.size()> 1){
				duplicateTherapies.add(dupTherapiesItem);

			}
		}
		return duplicateTherapies;

	}

	/**
	 * Builds the "Interacting Members" HTML for the pair's monograph doc id, which is bound to
	 * both query parameters. Rows are expected with each category's rows next to each other,
	 * because a change of category_id closes the previous block and opens a new one. Members of
	 * each category are listed comma-separated, with the pair's own generics in bold. Rows with
	 * exception_id > 0 are collected separately and printed after the members.
	 */
	@SuppressLint("Range")
	private String interatingMembersContentForPair(AnalysisPair pair) {
		Cursor c = null;
		String last_cat_name = "";
		StringBuilder ret = new StringBuilder();
		StringBuilder content = new StringBuilder();
		int last_cat_id = 0;
		boolean first_exception = true;
		int exceptions = 0;
		synchronized (this) {
			try {
				openConnection();
				c = mDb.rawQuery(mContext.getString(R.string.InteractDatabase_addMembersToContent),
						new String[] { String.valueOf(pair.getDocId()), String.valueOf(pair.getDocId()) });
				while (c.moveToNext()) {
					String cat_name = c.getString(c.getColumnIndex("category_name"));
					cat_name = StringUtils.convertToUTF8(cat_name);
					String gen_name = c.getString(c.getColumnIndex("generic_name"));
					gen_name = StringUtils.convertToUTF8(gen_name);
					int cat_id = c.getInt(c.getColumnIndex("category_id"));
					int gen_id = c.getInt(c.getColumnIndex("generic_id"));
					int mgx_id = c.getInt(c.getColumnIndex("exception_id"));

					// Skips rows whose category id equals the generic id before any category
					// bookkeeping, so such rows never open a section.
					if (cat_id == gen_id) {
						continue;
					}
					else {
						// When the category changes, the previous block gets its closing
						// paragraph, its exception line and its closing div; last_cat_id > 0
						// prevents this on the first row. The new block gets an anchor named after
						// the category and a header whose onclick collapses the div with id
						// "interactingItems" plus the category id.
						if (cat_id != last_cat_id) {
							if (last_cat_id > 0) {
								content.append("</p>");
								// Wording follows the count: one exception gives "Exception: X",
								// three give "Exceptions: X, Y, Z".
								if (exceptions > 0) {
									content.append("<p>Exception");
									if (exceptions > 1) {
										content.append("s");
									}
									content.append(": ").append(ret).append("</p>");
								}
								content.append("</div>");
							}
							last_cat_name = cat_name + " Interacting Members";
							String id = "interactingItems" + cat_id;
							content.append("<a id=\"").append(cat_name).append("\"><h1 onclick=\"collapse(").append(id)
									.append(");\">").append(last_cat_name).append("</h1></a><div id=\"").append(id).append("\"><p>");
							// Resets the per-category state. first_exception actually tracks
							// whether a member has been written yet, for comma placement.
							exceptions = 0;
							first_exception = true;
							ret.setLength(0);
							last_cat_id = cat_id;
						}
					}
					// An exception row adds its generic name to ret with ", " before all but the
					// first name, and never to the member list.
					if (mgx_id > 0) {
						if (exceptions > 0) {
							ret.append(", ");
						}
						exceptions++;
						ret.append(gen_name);
					}
					else {
						// Bold marks a member that is either generic of the pair, so the user can
						// see which listed drug they selected.
						if ((pair.getBaseItem().getGenericId() == gen_id) ||
							(pair.getInteractingItem().getGenericId() == gen_id)) {
							if (!first_exception) {
								content.append(", ");
							}
							content.append("<b>").append(gen_name).append("</b>");
						}
						else {
							if (!first_exception) {
								content.append(", ");
							}
							content.append(gen_name);
						}
						first_exception = false;
					}
				}
				// Closes the cursor here and nulls it, so the finally block does not close it
				// again.
				c.close();
				c = null;
				// Repeats the block closing for the last category. With no usable rows,
				// last_cat_id stays 0, content stays empty, and getContentForPair leaves the
				// section out.
				if (last_cat_id > 0) {
					content.append("</p>");
					if (exceptions > 0) {
						content.append("<p>Exception");
						if (exceptions > 1) {
							content.append("s");
						}
						content.append(": ").append(ret).append("</p>");
					}
					content.append("</div>");
				}
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			} finally {
				if ((c != null) && !c.isClosed()) {
					c.close();
				}
			}
		}
		return content.toString();
	}
	
	/**
	 * Turns category ids into items through getItemDictionary. Items with a positive brand id go
	 * into the brand list and all others into the generic list, and both lists are placed into the
	 * statement assembled from three string resources. The statement text is built only when at
	 * least one list has entries.
	 */
	private void createProviderTemp(ArrayList<Integer> categories) {
		//Get rowid's of all generics and brands selected and create a list
		StringBuilder genericIds = new StringBuilder();
		StringBuilder brandIds = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		if ((categories != null) && (categories.size() > 0)){
			try {
				List<? extends AnalysisItem> itemArray = getItemDictionary(categories);
				boolean firstbrand = true;
				boolean firstgeneric = true;
				for (AnalysisItem item : itemArray) {
					InteractItem i_item = (InteractItem)item;
					// A branded item contributes only its brand id; its generic id is not added to
					// the generic list.
					if (i_item.getBrandId() > 0) {
						if (!firstbrand) {
							brandIds.append(", ");
						}
						else {
							firstbrand = false;
						}
						brandIds.append(String.valueOf(i_item.getBrandId()));
					}
					else {
						if (!firstgeneric) {
							genericIds.append(", ");
						}
						else {
							firstgeneric = false;
						}
						genericIds.append(String.valueOf(i_item.getGenericId()));
					}
				}
				if ((brandIds.length() > 0) || (genericIds.length() > 0)) {
					sb.append(mContext.getString(R.string.InteractDatabase_createProviderTemp)).append(brandIds);
					sb.append(mContext.getString(R.string.InteractDatabase_createProviderTemp_union)).append(genericIds);
					sb.append(mContext.getString(R.string.InteractDatabase_createProviderTemp_final));
				}
				// The DDL runs under the instance lock so another thread's temp table work cannot
				// interleave with it.
				synchronized (this) {
					this.openConnection();
					mDb.execSQL(sb.toString());
				}
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			}
		}	
	}
	
	/**
	 * Same split as createProviderTemp but over the given items, and both lists are appended even
	 * when empty. The nested synchronized block is re-entrant, so callers that already hold the
	 * lock, such as getPairsForItem, do not block.
	 */
	private void createTemp(List<AnalysisItem> itemArray) {
		//Get rowid's of all generics and brands selected and create a list
		StringBuilder genericIds = new StringBuilder();
		StringBuilder brandIds = new StringBuilder();
		StringBuilder sb = new StringBuilder();

		boolean firstbrand = true;
		boolean firstgeneric = true;

		for (AnalysisItem item : itemArray) {
			InteractItem i_item = (InteractItem)item;
			if (i_item.getBrandId() > 0) {
				if (!firstbrand) {
					brandIds.append(", ");
				}
				else {
					firstbrand = false;
				}
				brandIds.append(String.valueOf(i_item.getBrandId()));
			}
			else {
				if (!firstgeneric) {
					genericIds.append(", ");
				}
				else {
					firstgeneric = false;
				}
				genericIds.append(String.valueOf(i_item.getGenericId()));
			}
		}
		sb.append(mContext.getString(R.string.InteractDatabase_createTemp)).append(brandIds);
		sb.append(mContext.getString(R.string.InteractDatabase_createTemp_union)).append(genericIds);
		sb.append(mContext.getString(R.string.InteractDatabase_createTemp_final));

		synchronized (this) {
			try {
				this.openConnection();
				mDb.execSQL(sb.toString());
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			}
		}
	}
	
	/**
	 * Callers run this before createProviderTemp so the provider query sees only the current
	 * categories.
	 */
	private void dropProviderTemp() {
		synchronized (this) {
			try {
				this.openConnection();
				mDb.execSQL(mContext.getString(R.string.InteractDatabase_dropProviderTemp));

			} catch (SQLException e) {
				ActivityUtils.logError(e);
			}
		}
	}
	
	/**
	 * Run before createTemp by both pair methods so the pair query sees only the current
	 * selection.
	 */
	private void dropTemp() {
		synchronized (this) {
			try {
				this.openConnection();
				mDb.execSQL(mContext.getString(R.string.InteractDatabase_dropTemp));
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			}
		}
	}

	/**
	 * Fills the content map and section order for the drug-allergy pair, then renders them; the
	 * rendered string is the whole page.
	 */
	@SuppressLint("Range")
	@Override
	public String getAllergyContentPair(DrugAllergyPair pair) {
		SparseArray<String> contentDictionary = new SparseArray<>();
		List<DocumentField> sectionArray = new ArrayList<>();
		enhanceDrugAllergyInteraction (pair, contentDictionary, sectionArray);
		return generateContentStringFromInteraction(contentDictionary, sectionArray);
	}

	/**
	 * Appends each section's stored HTML in order, skipping ids with no or empty content. For a
	 * field not marked expanded, adds a script that hides the body element "f<id>" and sets its
	 * header's collapsed class. Here -1, -2 and -3 map to the risk, discussion and footnotes
	 * headers, and other ids use "h<id>". Only -1 gets the warning collapsed class. Example:
	 * collapsed field -2 hides "f-2" and gives "hdiscussion" the class headerCollapsed. These ids
	 * follow enhanceDrugAllergyInteraction's numbering, not getContentForPair's.
	 */
	private String generateContentStringFromInteraction(SparseArray<String> contentDictionary, List<DocumentField> sectionArray) {
		ContentBuilderUtils builderUtils = new ContentBuilderUtils();
		StringBuilder content = builderUtils.getContentHeader((LexiApplication) mContext);

		for (DocumentField field: sectionArray) {
			String contentstring = contentDictionary.get(field.getFieldId());
			if (contentstring != null && contentstring.length() > 0) {
				content.append(contentstring);
			}
			if (!field.isExpanded()) {
				String header = null;
				switch (field.getFieldId()) {
					case -2:
						header = "hdiscussion";
						break;
					case -3:
						header = "hfootnotes";
						break;
					case -1:
						header = "hrisk";
						break;
					default:
						header = String.format(Locale.US, "h%d", field.getFieldId());
						break;
				}
				content.append("<script language=\"javascript\">");
				content.append(String.format(Locale.US, "document.getElementById(\"f%d\").style.display=\"none\";",field.getFieldId()));
				if (-1 != field.getFieldId()) {
					content.append(String.format(Locale.US, "document.getElementById(\"%s\").className=\"headerCollapsed\";</script>",header));
				}
				else {
					content.append(String.format(Locale.US, "document.getElementById(\"%s\").className=\"header_warningCollapsed\";</script>",header));
				}
			}
		}
		builderUtils.appendFooterToContent(content);
		return content.toString();
	}

	/**
	 * Queries by the pair's two reaction ids and uses only the first row. Builds Title (14), Risk
	 * Rating (-1) with the fixed label "X: Avoid", Discussion (-2), and Footnotes (-3) only when
	 * reference text remains. The results are stored on the pair. If no row comes back,
	 * sectionArray stays empty and the rendered page holds only header and footer.
	 */
	private void enhanceDrugAllergyInteraction (DrugAllergyPair pair, SparseArray<String> contentDictionary, List<DocumentField> sectionArray) {
		Map<DocumentField, String> fieldDictionary = new HashMap<>();
		List<DocumentField> viewFieldOrder = new ArrayList<>();
		Cursor c = null;

		synchronized (this) {
			try {
				String[] reactionIds = {String.valueOf(pair.getReactionId1()), String.valueOf(pair.getReactionId2())};
				this.openConnection();
				c = mDb.rawQuery(mContext.getString(R.string.InteractDatabase_getContent_AllergyinteractPair), reactionIds);
				if (c.moveToFirst()) {

						String mgx_text = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("dis_text")));
						String ref_text = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("ref_text")));
						// Strips these three markers from the reference text before it is escaped
						// and shown.
						ref_text = ref_text.replace("<review>","").replace("<letter>","").replace("<abstract>", "");

						String header = StringUtils.convertToUTF8(pair.getAllergy().getName() + " - " + pair.getAnanlysisDrug().getName());


						DocumentField docField = new DocumentField(14, "Title");
						viewFieldOrder.add(docField);
						fieldDictionary.put(docField, "nam1");
						contentDictionary.put(docField.getFieldId(), String.format(Locale.US, "<a id=\"nam1\"><div class=\"title\">%s</div></a>", header));

						docField = new DocumentField(-1, "Risk Rating");
						String risk = String.format(Locale.US, "<a id=\"frisk\"><div id=\"hrisk\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('hrisk');\"><span class=\"fieldname\">%s</span></div></a><div id=\"f%d\" class=\"content\"><p>%s</p></div>",
								docField.getFieldId(), "Risk Rating", docField.getFieldId(), "X: Avoid");
						fieldDictionary.put(docField, "frisk");
						viewFieldOrder.add(docField);
						contentDictionary.put(docField.getFieldId(), risk);

						docField = new DocumentField(-2, "Discussion");
						// escapeXml11 makes any markup in the discussion text display literally
						// instead of being parsed as HTML.
						String dis_text = StringEscapeUtils.escapeXml11(mgx_text);

						String contentstring = String.format(Locale.US, "<a id=\"fdiscussion\"><div id=\"hdiscussion\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('hdiscussion');\"><span class=\"fieldname\">%s</span></div></a>"+
										"<div class=\"content\" id=\"f%d\"><p>%s</p></div>",
								docField.getFieldId(), "Discussion", docField.getFieldId(), dis_text);
						fieldDictionary.put(docField, "fdiscussion");
						viewFieldOrder.add(docField);
						contentDictionary.put(docField.getFieldId(), contentstring);

						// Footnotes joins the order even without content; rendering then skips its
						// missing HTML but can still emit its collapse script.
						docField = new DocumentField(-3, "Footnotes");
						viewFieldOrder.add(docField);
						if (ref_text !=null && !ref_text.isEmpty()){
							String foot_text = StringEscapeUtils.escapeXml11(ref_text);
							String contentstring_ft = String.format(Locale.US, "<a id=\"ffootnotes\"><div id=\"hfootnotes\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('hfootnotes');\"><span class=\"fieldname\">%s</span></div></a>"+
											"<div class=\"content\" id=\"f%d\"><p>%s</p></div>",
									docField.getFieldId(), "Footnotes", docField.getFieldId(), foot_text);
							fieldDictionary.put(docField, "ffootnotes");
							contentDictionary.put(docField.getFieldId(), contentstring_ft);
						}


						// The user's saved view comes first so its order wins. Built fields are
						// appended only when missing, which relies on DocumentField equality for
						// contains.
						sectionArray.addAll(mApplication.getAccountManager().getNotesDb().userViewForId(pair.getViewId()));
						for (DocumentField df: viewFieldOrder) {
							if (!sectionArray.contains(df)) {
								sectionArray.add(df);
							}
						}
						pair.setFieldDictionary(fieldDictionary);
						pair.setViewFieldOrder(viewFieldOrder);
						pair.setUserViewFieldOrder(sectionArray);


				}
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			}
		}
	}

	/**
	 * Looks up the monograph row by doc id and returns null when there is no row or no title. Each
	 * section is built as HTML under a negative field id: Dependencies -1, Risk -2, Summary -3,
	 * Management -4, Members -5, Discussion -6, Footnotes -7, plus Title 14. These are merged with
	 * the user's saved order, written out, then the collapse scripts and footer are added. The
	 * field maps are stored on the pair for later use.
	 */
	@SuppressLint("Range")
	@Override
	public String getContentForPair(AnalysisPair pair){			
		Cursor c = null;
		String content_head;
		ContentBuilderUtils builderUtils = new ContentBuilderUtils();
		StringBuilder content = builderUtils.getContentHeader((LexiApplication) mContext);
		SparseArray<String> contentDictionary = new SparseArray<>();
		Map<DocumentField, String> fieldDictionary = new HashMap<>();
		List<DocumentField> viewFieldOrder = new ArrayList<>();
		//enhance the InteractPair object then get the content string
		synchronized (this) {
			try {
				String[] temp = {String.valueOf(pair.getDocId())};
				this.openConnection();				
				c = mDb.rawQuery(mContext.getString(R.string.InteractDatabase_getContent_interactPair), temp);
				if (c.moveToFirst()) {

						String title = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("title")));
						// Returning from inside try still runs the finally block, so the cursor is
						// closed on this path too.
						if (title == null)  {
							return null;
						}
						int risk = c.getInt(c.getColumnIndex("risk"));
						String summary = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("summary")));
						String severity = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("severity")));
						String onset = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("onset")));
						String reliability = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("reliability")));
						String management = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("management")));
						String discussion = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("discussion")));
						String footnotes = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("footnotes")));
						String Dependencies = StringUtils.convertToUTF8(c.getString(c.getColumnIndex("dependencies")));

						DocumentField docField = new DocumentField(14, "Title");
						viewFieldOrder.add(docField);
						fieldDictionary.put(docField, "nam1");
						contentDictionary.put(docField.getFieldId(), String.format(Locale.US, "<a id=\"nam1\"><div class=\"title\">%s</div></a>", title));

						// Dependencies appears only when the column is non-null and uses the
						// warning header and content classes.
						if (Dependencies != null ) {
							docField = new DocumentField(-1, "Dependencies");
							fieldDictionary.put(docField, "dependencies1");
							viewFieldOrder.add(docField);
							contentDictionary.put(docField.getFieldId(), String.format(Locale.US,
									"<a id=\"dependencies1\"><div id=\"hdependencies\" class=\"header_warningExpanded\" " +
											"onclick=\"collapse('f%d'); toggleHeaderExpanded('hdependencies')\"><span class=\"fieldname\">Dependencies</span></div></a>" +
											"<div id=\"f%d\" class=\"content_warning\"><p>%s</p></div>", docField.getFieldId(), docField.getFieldId(), Dependencies));
						}
						String riskTemp = null;
						// A risk outside 1 to 5 leaves riskTemp null, which String.format writes
						// as the text "null".
						switch (risk) {
							case INTERACT_LEVEL_X:
								riskTemp = "X: Avoid";
								break;
							case INTERACT_LEVEL_A:
								riskTemp = "A: No Known Interaction";
								break;
							case INTERACT_LEVEL_B:
								riskTemp = "B: No Action Needed";
								break;
							case INTERACT_LEVEL_C:
								riskTemp = "C: Monitor";
								break;
							case INTERACT_LEVEL_D:
								riskTemp = "D: Consider Therapy Modification";
								break;
						}

						docField = new DocumentField(-2, "Risk Rating");
						fieldDictionary.put(docField, "risk1");
						viewFieldOrder.add(docField);
						contentDictionary.put(docField.getFieldId(), String.format(Locale.US, "<a id=\"risk1\"><div id=\"hrisk\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('hrisk')\"><span class=\"fieldname\">%s</span></div></a>" + 
								"<div id=\"f%d\" class=\"content\"><p>%s</p></div>",docField.getFieldId(), "Risk Rating", docField.getFieldId(), riskTemp));
						
						docField = new DocumentField(-3, "Summary");
						fieldDictionary.put(docField, "summary1");		
						viewFieldOrder.add(docField);
						// Built with a StringBuilder because Onset is optional. The content div
						// opened here is closed only after the Reliability line.
						StringBuilder contentstring = new StringBuilder();
						contentstring.append(String.format(Locale.US, "<a id=\"summary1\"><div id=\"hsummary\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('hsummary');\"><span class=\"fieldname\">%s</span></div></a>" +
								"<div id=\"f%d\" class=\"content\"><p>", docField.getFieldId(), "Summary", docField.getFieldId())).append(summary).append("</p>");
						contentstring.append("<p><b>Severity</b> ").append(severity).append("</p>");
						if (onset != null) {
							contentstring.append("<p><b>Onset</b> ").append(onset).append("</p>");
						}
						contentstring.append("<p><b>Reliability</b> ").append(reliability).append("</p></div>");
						
						contentDictionary.put(docField.getFieldId(), contentstring.toString());
							
						docField = new DocumentField(-4, "Management");
						fieldDictionary.put(docField, "management1");		
						viewFieldOrder.add(docField);
						contentDictionary.put(docField.getFieldId(), String.format(Locale.US, "<a id=\"management1\"><div id=\"hmanagement\" class=\"headerExpanded\" " +
								"onclick=\"collapse('f%d'); toggleHeaderExpanded('hmanagement')\"><span class=\"fieldname\">%s</span></div></a>" +
								"<div id=\"f%d\" class=\"content\"><p>%s</p></div>", docField.getFieldId(),"Management", docField.getFieldId(), management));
						
						docField = new DocumentField(-5, "Interacting Members");
						fieldDictionary.put(docField, "interactingMembers1");
						viewFieldOrder.add(docField);
						// Runs a second query while this method holds the lock, which is allowed
						// because the monitor is re-entrant. An empty result adds no map entry,
						// but field -5 stays in the order.
						String members = interatingMembersContentForPair(pair);
						if (members.length() > 0) {
							contentDictionary.put(docField.getFieldId(), String.format(Locale.US, "<a id=\"interactingMembers1\"><div id=\"hinteractingMembers\" class=\"headerExpanded\"" +
									" onclick=\"collapse('f%d'); toggleHeaderExpanded('hinteractingMembers')\"><span class=\"fieldname\">%s</span></div></a>" +
									"<div id=\"f%d\" class=\"content\"><p>%s</p></div>", docField.getFieldId(),"Interacting Members", docField.getFieldId(), members));
						}
						
						docField = new DocumentField(-6, "Discussion");
						fieldDictionary.put(docField, "discussion1");
						viewFieldOrder.add(docField);
						contentDictionary.put(docField.getFieldId(), String.format(Locale.US, "<a id=\"discussion1\"><div id=\"hdiscussion\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('hdiscussion');\"><span class=\"fieldname\">%s</span></div>" + 
								"</a><div id=\"f%d\" class=\"content\"><p>%s</p></div>", docField.getFieldId(), "Discussion", docField.getFieldId(), discussion));
						if (footnotes != null) {
							docField = new DocumentField(-7, "Footnotes");
							fieldDictionary.put(docField, "footnotes1");
							viewFieldOrder.add(docField);
							contentDictionary.put(docField.getFieldId(), String.format(Locale.US, "<a id=\"footnotes1\"><div id=\"hfootnotes\" class=\"headerExpanded\" onclick=\"collapse('f%d'); toggleHeaderExpanded('hfootnotes');\"><span class=\"fieldname\">%s</span></div></a>" + 
									"<div id=\"f%d\" class=\"content\">%s</div>", docField.getFieldId(), "Footnotes", docField.getFieldId(), footnotes));
						}


						List<DocumentField> userViewFieldOrder = mApplication.getAccountManager().getNotesDb().userViewForId(pair.getViewId());
						// Drop user fields unknown to this monograph and take over the titles of the known ones
						Iterator<DocumentField> iterator = userViewFieldOrder.iterator();
						while (iterator.hasNext()) {
							DocumentField df = iterator.next();
							if (!viewFieldOrder.contains(df)) {
								iterator.remove();
								continue;
							}
							df.setFieldTitle(viewFieldOrder.get(viewFieldOrder.indexOf(df)).getFieldTitle());
						}
						// Appends built fields the user view lacks, in built order. Example: user
						// view [-6, 14] and built [14, -1, -2, …] give [-6, 14, -1, -2, …].
						for (DocumentField df: viewFieldOrder) {
							if (!userViewFieldOrder.contains(df)) {
								userViewFieldOrder.add(df);
							}
						}

						// All section HTML is written before any script, so every "f<id>" and
						// header id exists in the page before a collapse script looks it up.
						for (DocumentField df: userViewFieldOrder) {
							String contentString = contentDictionary.get(df.getFieldId());
							if (contentString != null && contentString.length() > 0) {
								content.append(contentString);
							}
						}
						// The header mapping uses this method's numbering. Here -1 is
						// Dependencies, which is why it alone gets the warning collapsed class.
						for (DocumentField df: userViewFieldOrder) {
							if (!df.isExpanded()) {
								String header = null;
								switch (df.getFieldId()) {
								case -6:
									header = "hdiscussion";
									break;
								case -7:
									header = "hfootnotes";
									break;
								case -5:
									header = "hinteractingMembers";
									break;
								case -4:
									header = "hmanagement";
									break;
								case -2:
									header = "hrisk";
									break;
								case -3:
									header = "hsummary";
									break;
								case -1:
									header = "hdependencies";
									break;
								default:
									header = String.format(Locale.US, "h%d", df.getFieldId());
									break;
								}
								content.append("<script language=\"javascript\">");
								content.append(String.format(Locale.US, "document.getElementById(\"f%d\").style.display=\"none\";",df.getFieldId()));
								if (-1 != df.getFieldId()) {
									content.append(String.format(Locale.US, "document.getElementById(\"%s\").className=\"headerCollapsed\";</script>",header));
								}
								else {
									content.append(String.format(Locale.US, "document.getElementById(\"%s\").className=\"header_warningCollapsed\";</script>",header));
								}
							}
						}
						// The footer is added only on this success path; the error path returns
						// the page without it.
						builderUtils.appendFooterToContent(content);
						pair.setFieldDictionary(fieldDictionary);
						pair.setViewFieldOrder(viewFieldOrder);
						pair.setUserViewFieldOrder(userViewFieldOrder);
						content_head=content.toString();
				}
				else {
						content_head = null;
				}
			} catch (SQLException e) {
				// On an SQL error the partial HTML built so far is returned, without footer.
				content_head = content.toString();
				ActivityUtils.logError(e);
			} finally {
				if ((c != null) && (!c.isClosed())) {
					c.close();
				}
			}
		}
		Debug.isDebuggerConnected();
		return content_head;
	}

	/**
	 * sectionId is ignored; the call passes -1 so no limit or offset is added.
	 */
	@Override 
	public Cursor getItemCursorForSection(String filter, int sectionId) {
		return getItemCursorForSection(filter, -1, -1, false);
	}

    @Override
    public Cursor getItemCursorForSection(String filter, int sectionId, Boolean forAllergy) {
        return getItemCursorForSection(filter, -1, -1, forAllergy);
    }

    /**
     * Forwards to getItemCursor with the given limit and offset; the public overloads always pass
     * -1 for both.
     */
    private Cursor getItemCursorForSection(String filter, int numItems, int offset, Boolean forAllergy) {
		return getItemCursor(filter, numItems, offset, forAllergy);
	}
	
	/**
	 * Chooses the allergy or drug dictionary query. A non-null filter becomes a bound prefix
	 * match, for example "war" is bound as "war%". The cursor is returned open and the caller must
	 * close it; it is null on an SQL error. No lock is taken here.
	 */
	private Cursor getItemCursor(String filter, int numItems, int offset, Boolean forAllergy) {
		String query;
		String[] temp;
		if (forAllergy) {
            if (filter != null) {
                temp = new String[] { filter + "%" };
                query = mContext.getString(R.string.InteractDatabase_getAllergyDictionary_filtered);

            } else {
                temp = null;
                query = mContext.getString(R.string.InteractDatabase_getAllergyDictionary);
            }
        } else {
            if (filter != null) {
                temp = new String[]{filter + "%"};
                query = mContext.getString(R.string.InteractDatabase_getItemDictionary_filtered);

            } else {
                temp = null;
                query = mContext.getString(R.string.InteractDatabase_getItemDictionary);
            }
        }

		Cursor cursor = null;
		// A limit of 10 and offset of 20 append " limit 10 offset 20"; -1 leaves either clause
		// out.
		if (numItems != -1) {
			query += " limit " + numItems;
		}
		if (offset != -1) {
			query += " offset " + offset;
		}
		try {
            this.openConnection();
			cursor = mDb.rawQuery(query, temp);
		} catch (SQLException e) {
			ActivityUtils.logError(e);
		}
		return cursor;
	}

	/**
	 * Places the ids into an IN list between two query resources and maps each row to an
	 * InteractItem. Returns null for null or empty input, or when the query fails before the list
	 * is created; otherwise returns a list that may be empty.
	 */
	private List<? extends AnalysisItem> getItemDictionary(ArrayList<Integer> genericIds) {
		ArrayList<AnalysisItem> items = null;
		if ((genericIds != null) && (genericIds.size() > 0)) {
			StringBuffer sb = new StringBuffer();
			StringBuffer id_string = new StringBuffer();
			synchronized (this) {
				Cursor cursor = null;
				try {
					boolean first = true;
					this.openConnection();										
					sb.append(mContext.getString(R.string.InteractDatabase_getItemDictionary_rowIdArray_First));					
					for (Integer id: genericIds) {
						if (!first) {
							id_string.append(", ");
						}
						else {
							first = false;
						}
						id_string.append(id);						
					}
					sb.append(id_string).append(mContext.getString(R.string.InteractDatabase_getItemDictionary_rowIdArray_Second));					
					cursor = mDb.rawQuery(sb.toString(), null);
					items = new ArrayList<>();
					while (cursor.moveToNext()) {
						String name = cursor.getString(cursor.getColumnIndex("name"));
						int genericId = cursor.getInt(cursor.getColumnIndex("generic_id"));
						int brandId = cursor.getInt(cursor.getColumnIndex("brand_id"));
						int rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
						int globalId = cursor.getInt(cursor.getColumnIndex("global_id"));
						AnalysisItem item = new InteractItem(this, rowId, genericId, brandId, name, globalId);
						items.add(item);
					}
				} catch (SQLException e) {
					ActivityUtils.logError(e);
				} finally {
					if ((cursor != null) && (!cursor.isClosed())) {
						cursor.close();
					}
				}
			}
		}
		return items;
	}
	
	/**
	 * Assembles a SELECT on the item table from caller pieces. requiredFields replaces the default
	 * column list, filter follows "where" as raw SQL with filterFields bound to its placeholders,
	 * and sort is appended as is, so it must carry its own "order by". The default order uses
	 * sortorder, which only the default column list defines, putting sections other than '#'
	 * first. The caller closes the cursor.
	 */
	public Cursor getProviderItemDictionary (String[] requiredFields, String filter, String[] filterFields, String sort) {
		Cursor cursor = null;
		StringBuilder sb = new StringBuilder("select ");
		try {
			if (requiredFields != null) {
				sb.append(StringUtils.convertArrayToDelimitedString(requiredFields, ","));
			}
			else {
				sb.append("rowid as _id, name, id as generic_id, brand_id, section, ")
				.append(" case when section <> '#' then 1 else 2 end as sortorder");
			}
			sb.append(" from item ");
			if (filter != null) {
				sb.append(" where ").append(filter);
			}
			if (sort != null) {
				sb.append(sort);
			}
			else {
				sb.append(" order by sortorder, section asc, name collate nocase asc ");
			}
			synchronized (this) {
				this.openConnection();
				cursor = mDb.rawQuery(sb.toString(), filterFields);
			}
		} catch (SQLException e) {
			ActivityUtils.logError(e);
		}
		return cursor;
	}

	/**
	 * Resets the temp table to this one item and runs the single-item pair query. Rows whose text1
	 * equals the item's name, ignoring case, are logged and skipped. Returns null if the SQL fails
	 * before the list is created.
	 */
	@Override
	public List<AnalysisPair> getPairsForItem(AnalysisItem item) {
		Cursor cursor = null;
		ArrayList<AnalysisItem> itemArray = new ArrayList<>();
		ArrayList<AnalysisPair> pairs = null;
		
		synchronized (this) {
			try {
				this.openConnection();
				itemArray.add(item);
				dropTemp();
				createTemp(itemArray);
				cursor = mDb.rawQuery(mContext.getString(R.string.InteractDatabase_getPairs_Item), null);
				pairs = new ArrayList<AnalysisPair>();
				while (cursor.moveToNext()) {

					int interactionRisk = cursor.getInt(cursor.getColumnIndex("risk"));
					int pairRowId = cursor.getInt(cursor.getColumnIndex("id"));
					String drugOne = cursor.getString(cursor.getColumnIndex("text1"));

					int drugGeneric1 = cursor.getInt(cursor.getColumnIndex("generic_id"));
					int brand1 = cursor.getInt(cursor.getColumnIndex("brand_id"));
					String drugTwo = cursor.getString(cursor.getColumnIndex("text2"));
					InteractItem aItem1 = new InteractItem(this, drugGeneric1, brand1, drugOne, -1);
					// The interacting side is built from name only, with generic and brand ids 0.
					InteractItem aItem2 = new InteractItem(this, 0, 0, drugTwo, -1);
					InteractPair aPairs = new InteractPair(this, aItem1, aItem2, interactionRisk, pairRowId, 0);
					if (!drugOne.equalsIgnoreCase(item.getName())) {
						pairs.add(aPairs);
					} else {
						Log.i("Interact Single Drug Analysis","Ignore monograph(" + pairRowId + ")," + " item with generic_id=" + drugGeneric1  + ", brand1=" + brand1
								+ " is about interaction with drug in same category(text1: " + drugOne + ", text2: " + drugTwo + ")");
					}
				}
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			} finally {
				if ((cursor != null) && (!cursor.isClosed())) {
					cursor.close();
				}
			}	
		}
		
		return pairs;
	}
	
	/**
	 * Reads drugs from section 0. A single drug with allergies selected yields no drug-drug pairs.
	 * A single drug otherwise takes the single-item query, and any other count takes the array
	 * path.
	 */
	@Override
	public List<AnalysisPair> getPairsForSelection(AnalysisSelection selection) {
		List<AnalysisItem> itemArray = getSelectionByIVCSection(selection, 0);
		if (itemArray.size() == 1) {
			if (selection.hasAllergies()) {
				return new ArrayList<>();
			}
			return getPairsForItem(itemArray.get(0));
		} else {
			return getPairsForItemArray(itemArray);
		}
	}
	
	@Override
	public List<DrugAllergyPair> getPairsForDrugAllergySelection(AnalysisSelection selection) {
		// Drugs come from section 0 and allergies from the selection's allergy section; both lists
		// go to getPairsForAllergyItemArray.
		List<AnalysisItem> itemArray = getSelectionByIVCSection(selection, 0);
		List<AllergyItem> allergyItemArray = getAllergyPairSelection(selection);
		return getPairsForAllergyItemArray(itemArray, allergyItemArray);
	}

	/**
	 * Splits the items into brand ids and generic ids as createTemp does, and formats the resource
	 * with the generic list first and the brand list second. Returns the first column of every row
	 * joined by commas, for example rows "5" and "9" give "5,9" and no rows give "". Uses mDb
	 * directly, without openConnection or the lock.
	 */
	public String unableToAnalyze(List<AnalysisItem> itemArray){
		List genericIds = new ArrayList();
		List brandIds = new ArrayList();
		List RowIds = new ArrayList();
			for (AnalysisItem item : itemArray) {
				InteractItem i_item = (InteractItem) item;
				if (i_item.getBrandId() > 0) {
					brandIds.add(String.valueOf(i_item.getBrandId()));
				} else {
					genericIds.add(String.valueOf(i_item.getGenericId()));
				}
			}
		Object[] args = new Object[] { org.apache.commons.lang3.StringUtils.join(genericIds,","), org.apache.commons.lang3.StringUtils.join(brandIds,",") };
		String unable_to_analyze = mContext.getString(R.string.InteractDatabase_unableToAnalyze_string);
		Cursor c = mDb.rawQuery(String.format(unable_to_analyze,args), null);
		while (c.moveToNext()) {
				RowIds.add(c.getString(0));
		}
		return org.apache.commons.lang3.StringUtils.join(RowIds, ",");
	}

	@SuppressLint("Range")
	@Override
	public List<DrugAllergyPair> getPairsForAllergyItemArray(List<AnalysisItem> itemArray, List<AllergyItem> allergyItemArray) {
		Cursor c = null;
		List<DrugAllergyPair> pairs = new ArrayList<>();
		List<Integer> allergyIdsSelectedPair = new ArrayList<>();

		String unableToAnalyze = unableToAnalyze(itemArray);

		if ((itemArray.size() == 0) || (allergyItemArray.size() == 0)){
            return pairs;
        }


		List genericIds = new ArrayList();
		List brandIds = new ArrayList();
		List TypedAllergyIds = new ArrayList();
		List CategoreyAllergyIds = new ArrayList();

		for (AnalysisItem item : itemArray) {
			InteractItem i_item = (InteractItem) item;
			if (i_item.getBrandId() > 0) {
				brandIds.add(String.valueOf(i_item.getBrandId()));

			} else {
				genericIds.add(String.valueOf(i_item.getGenericId()));
			}
		}


		for(AllergyItem item : allergyItemArray){
			if(item.isAllergen()) {
			TypedAllergyIds.add(String.valueOf(item.getRowId()));
			}else{
				CategoreyAllergyIds.add(String.valueOf(item.getRowId()));
			}
			allergyIdsSelectedPair.add(item.getRowId());
		}


		String brandIdsIn = org.apache.commons.lang3.StringUtils.join(brandIds,",");
		String genericIdsIn = org.apache.commons.lang3.StringUtils.join(genericIds, ",");
		String typedAllergyIdsIn = org.apache.commons.lang3.StringUtils.join(TypedAllergyIds, ",");
		String categoreyAllergyIdsIn = org.apache.commons.lang3.StringUtils.join(CategoreyAllergyIds, ",");


		// When some drugs cannot be analysed, a placeholder pair with id -1 goes first; its
		// allergy item's name holds the comma-joined row ids from unableToAnalyze.
		if(unableToAnalyze != null && !unableToAnalyze.isEmpty()) {
			AnalysisItem aAnalysisItem = new AnalysisItem(this.getSelection().getDatabase(), -1, mContext.getString(R.string.unable_to_analyze), -1);
			AllergyItem aAllergyItem = new AllergyItem(this.getSelection().getDatabase(), -1, unableToAnalyze, "", "", "");
			DrugAllergyPair aDrugAllergyPair = new DrugAllergyPair(-1, this.getSelection().getDatabase(), aAnalysisItem, aAllergyItem, -1, -1);
			pairs.add(aDrugAllergyPair);
		}
		try {
			String drugAllergyPair = String.format(mContext.getString(R.string.InteractDatabase_getDrugAllergyPair),
							categoreyAllergyIdsIn, genericIdsIn, brandIdsIn,
										typedAllergyIdsIn, genericIdsIn, brandIdsIn);
			c = mDb.rawQuery(drugAllergyPair, null);

			while (c.moveToNext()) {
				// Column 7 holds the allergy row id, and a row becomes a pair only when that id
				// was selected. The break makes a row produce one pair even if the id appears
				// twice in the selection.
				int allergyRowId = c.getInt(7);

				for (int selectedIds : allergyIdsSelectedPair){
					if (selectedIds == allergyRowId){

						int reaction1 = c.getInt(0);
						String name = c.getString(3);
						String oldName = c.getString(4);
						int cat_id = c.getInt(5);
						String gen_name = c.getString(6);
						String value = c.getString(8);
						String interactName = c.getString(9);
                        int templateId = c.getInt(10);
                        int status = c.getInt(11);


						// Adds the old name in parentheses when it differs, so "X" with old name
						// "Y" becomes "X (Y)".
						if (!name.equalsIgnoreCase(oldName)) {
							name += " (" + oldName + ")";
						}

						AnalysisItem aAnalysisItem = new AnalysisItem(this.getSelection().getDatabase(), allergyRowId, name, reaction1);
						String allergyType;
						// A non-null value column gives type "M" and a display name built from
						// interactName plus the generic name in parentheses when they differ. A
						// null value gives type "C", and the category id is used as the value.
						if (value != null) {
							allergyType = "M";
							if (!interactName.equalsIgnoreCase(gen_name)) {
								interactName = interactName + " (" + gen_name + ")";
							}
							gen_name = interactName;

						} else {
							allergyType = "C";
							value = String.valueOf(cat_id);
						}

						AllergyItem aAllergyItem = new AllergyItem(this.getSelection().getDatabase(), allergyRowId, gen_name, value, "", allergyType);
						DrugAllergyPair aDrugAllergyPair = new DrugAllergyPair(0, this.getSelection().getDatabase(), aAnalysisItem, aAllergyItem, templateId, status);
						pairs.add(aDrugAllergyPair);
						break;
					}
				}
				}

		} catch (SQLException e) {
			ActivityUtils.logError(e);
		}
		return pairs;
	}


	/**
	 * Resets the temp table to the selection and runs the multi-item pair query. Each row becomes
	 * an InteractPair whose names go through getSelectionNameTitle. addUniquePair drops pairs that
	 * repeat another pair's doc id with the sides swapped. Pairs that were added with filter > 0
	 * are then thinned by filterArray. Returns null if the SQL fails before the list is created.
	 */
	@Override
	public List<AnalysisPair> getPairsForItemArray(List<AnalysisItem> itemArray) {
		Cursor c = null;
		ArrayList<AnalysisPair> pairs = null;
		synchronized (this) {
			try {
				this.openConnection();
				dropTemp();
				createTemp(itemArray);
				c = mDb.rawQuery(mContext.getString(R.string.InteractDatabase_getPairs_ItemArray), null);
				pairs = new ArrayList<AnalysisPair>();
				ArrayList<AnalysisPair> filterArray = new ArrayList<AnalysisPair>();
				while (c.moveToNext()) {
					int pairRowId = c.getInt(c.getColumnIndex("id"));
					int riskrating = c.getInt(c.getColumnIndex("risk"));
					String itemOneName = c.getString(c.getColumnIndex("text1"));
					String aliasOneName = c.getString(c.getColumnIndex("name1"));
					String nameOne = getSelectionNameTitle(itemOneName, aliasOneName);
					int genericId1 = c.getInt(c.getColumnIndex("generic1"));
					int brandId1 = c.getInt(c.getColumnIndex("brand1"));
					String itemTwoName = c.getString(c.getColumnIndex("text2"));
					String aliasTwoName = c.getString(c.getColumnIndex("name2"));
					String nameTwo = getSelectionNameTitle(itemTwoName, aliasTwoName);
					int genericId2 = c.getInt(c.getColumnIndex("generic2"));
					int brandId2 = c.getInt(c.getColumnIndex("brand2"));
					int filter = c.getInt(c.getColumnIndex("filter"));
					InteractItem aItem1 = new InteractItem(this, genericId1, brandId1, nameOne, -1);
					InteractItem aItem2 = new InteractItem(this, genericId2, brandId2, nameTwo, -1);
					InteractPair aPair = new InteractPair(this, aItem1, aItem2, riskrating, pairRowId, filter);
					if (addUniquePair(aPair, pairs)) {
						if (filter > 0) {
							filterArray.add(aPair);
						}
					}
				}
				filterArray(pairs, filterArray);
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			} finally {
				if ((c != null) && (!c.isClosed())) {
					c.close();
				}
			}
		}
		if (!Debug.isDebuggerConnected()) {
			StringBuilder temp_names = new StringBuilder();
			for (AnalysisItem item : itemArray) {
				temp_names.append(item.getName()).append(", ");
			}
		}
		return pairs;
	}

	/**
	 * Keeps the last parenthesised span of the name and appends " (alias)" unless that span
	 * already equals "(alias)" or the name equals the alias, both ignoring case. Example: "Alpha"
	 * with alias "Beta" gives "Alpha (Beta)". "Alpha (Beta)" stays unchanged because its last span
	 * is "(Beta)".
	 */
	private String getSelectionNameTitle(String itemOneName, String aliasOne) {
		Pattern pattern = Pattern.compile(PATTERN_FOR_TEXT_IN_PARENTHESES);
		Matcher matcher = pattern.matcher(itemOneName);
		String result = "";
		while (matcher.find()) {
			result = matcher.group(0).trim();
		}
		if (!result.equalsIgnoreCase("("+aliasOne+")") && !itemOneName.equalsIgnoreCase(aliasOne)) {
			itemOneName+=" "+"("+aliasOne+")";
		}
		return itemOneName;
	}

	/**
	 * For one category, resets the provider temp table and unions the monographs where that
	 * category is the object with those where it is the precipitant. A monograph is excluded when
	 * a generic or brand exception row ties it to the temp row. requiredFields replaces the column
	 * list in both halves of the union, and sort is appended raw. A categoryId of 0 or less
	 * returns null. The caller closes the cursor.
	 */
	public Cursor getProviderPairs(String[] requiredFields, int categoryId, String sort) {
		Cursor c = null;
		StringBuilder sb = new StringBuilder("select ");
		ArrayList<Integer> categories = new ArrayList<Integer>();
		if (categoryId > 0) {
			categories.add(categoryId);
			dropProviderTemp();
			createProviderTemp(categories);
			if (requiredFields != null) {
				sb.append(StringUtils.convertArrayToDelimitedString(requiredFields, ", "));
			}
			else {
				sb.append("m.id as _id, m.risk as risk, c1.name as text1, t.generic_id as generic_id, t.brand_id as brand_id, c2.name as text2, m.filter as filter ");
			}
			sb.append(" from temp_provider_categories t join monograph m on (m.object_id = t.id) join category c1 on (c1.id = m.object_id) join category c2 on (c2.id = m.precipitant_id) ")
					.append(" where not exists (select mgx.monograph_id from monograph_generic_exception_xref mgx where mgx.generic_id = t.generic_id and mgx.category_id = t.id and mgx.monograph_id = m.id) ")
					.append(" and not exists (select mbx.monograph_id from monograph_brand_exception_xref mbx where mbx.brand_id = t.brand_id and mbx.monograph_id = m.id) ")
					.append(" union select ");
			if (requiredFields != null) {
				sb.append(StringUtils.convertArrayToDelimitedString(requiredFields, ", "));
			}
			else {
				sb.append("m.id as _id, m.risk as risk, c1.name as text1, t.generic_id as generic_id, t.brand_id as brand_id, c2.name as text2, m.filter as filter ");
			}
			sb.append(" from temp_provider_categories t join monograph m on (m.precipitant_id = t.id) join category c1 on (c1.id = m.object_id) join category c2 on (c2.id = m.precipitant_id) ")
					.append(" where not exists (select mgx.monograph_id from monograph_generic_exception_xref mgx where mgx.generic_id = t.generic_id and mgx.category_id = t.id and mgx.monograph_id = m.id) ")
					.append(" and not exists (select mbx.monograph_id from monograph_brand_exception_xref mbx where mbx.brand_id = t.brand_id and mbx.monograph_id = m.id) ");
			if (sort != null) {
				sb.append(sort);
			}
			else {
				sb.append(" order by risk desc, text1, text2 ");
			}
			synchronized (this) {
				try {
					this.openConnection();
					c = mDb.rawQuery(sb.toString(), null);
				} catch (SQLException e) {
					ActivityUtils.logError(e);
				}
			}
		}
		
		return c;
	}
	
	/**
	 * Parses category strings to ints. At the first non-number parsing stops, and the ids parsed
	 * before it are kept. The query pairs rows of the provider temp table that have different
	 * generic ids, where one is a monograph's object and the other its precipitant. No lock is
	 * taken around the query. Null or unparseable input returns null.
	 */
	public Cursor getProviderPairs(String[] requiredFields, String[] categories, String sort) {
		Cursor c = null;
		ArrayList<Integer> categoryIds = new ArrayList<Integer>();
		StringBuilder sb = new StringBuilder();
		if (categories != null) {
			try {
				for (String category : categories) {
					categoryIds.add(Integer.valueOf(category));
				}
			} catch (NumberFormatException e) {
				ActivityUtils.logError(e);
			}
			if (categoryIds.size() > 0) {
				dropProviderTemp();
				createProviderTemp(categoryIds);
				sb.append("select ");
				if (requiredFields != null) {
					sb.append(StringUtils.convertArrayToDelimitedString(requiredFields, ", "));
				}
				else {
					sb.append(" m.id as _id, m.risk as risk, c1.name as text1, c1.generic_id as generic1, c1.brand_id as brand1, c2.name as text2, c2.generic_id as generic2, c2.brand_id as brand2, m.filter as filter ");
				}
				sb.append(" from temp_provider_categories c1 join temp_provider_categories c2 on (c1.generic_id != c2.generic_id) join monograph m on (m.object_id = c1.id and m.precipitant_id = c2.id) ")
				.append(" and not exists ( ")
				.append(" select mgx.monograph_id from monograph_generic_exception_xref mgx where ")
				.append("(mgx.generic_id = c1.generic_id and mgx.category_id = c1.id ")
				.append(" or mgx.generic_id = c2.generic_id and mgx.category_id = c2.id) ")
				.append(" and mgx.monograph_id = m.id ) ")
				.append(" and not exists ( ")
				.append(" select mbx.monograph_id from monograph_brand_exception_xref mbx where ")
				.append(" mbx.brand_id = c1.brand_id or mbx.brand_id = c2.brand_id ")
				.append(" and mbx.monograph_id = m.id ) ");
				if (sort != null) {
					sb.append(sort);
				}
				else {
					sb.append(" order by m.risk desc, text1, text2 ");
				}
				try {
					this.openConnection();
					c = mDb.rawQuery(sb.toString(), null);
				} catch (SQLException e) {
					ActivityUtils.logError(e);
				}
			}
		}
		return c;
	}

	/**
	 * Builds the monograph page query. The default title is "object / precipitant" and is followed
	 * by the other display columns. Filter replaces the default "m.id = ?", and filterFields
	 * replaces the single bound id. Returns an open cursor for the caller to close, or null when
	 * the id is 0 or less or the query fails.
	 */
	public Cursor getProviderContent(int interactingMembersId, String[] requiredFields, String Filter, String[] filterFields, String order) {
		StringBuilder sb = new StringBuilder("select ");
		String[] categories = null;
		if (interactingMembersId > 0) {
			if (requiredFields != null) {
				sb.append(StringUtils.convertArrayToDelimitedString(requiredFields, ","));
			} 
			else {
				sb.append("o.name ||' / '||p.name as title, m.risk as risk, m.summary as summary, s.severity as severity, ")
				.append("onset.onset as onset, r.reliability as reliability, m.management as management, m.discussion as discussion, ")
				.append("m.footnotes as footnotes ");
			}
			sb.append(" from monograph m ")
			.append("join severity s on s.id = m.severity_id ")
			.append("join category o on o.id = m.object_id ")
			.append("join category p on p.id = m.precipitant_id ")
			.append("join reliability r on r.id = m.reliability_id ")
			.append("left join onset on onset.id = m.onset_id ");
			sb.append(" where ");
			if (Filter != null) {
				sb.append(Filter);
			} else {
				sb.append(" m.id = ? ");
			}
			if (order != null) {
				sb.append(" order by ").append(order);
			}
						
			if (filterFields == null) {
				categories = new String[] { String.valueOf(interactingMembersId) };
			} else {
				categories = filterFields;
			}			
			try {
				this.openConnection();
				return mDb.rawQuery(sb.toString(), categories);
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			}
		}
		
		return null;
	}
	
	/**
	 * Lists the generics of both the object and the precipitant category through a union, leaving
	 * out combination generics. exception_id is non-null when a generic has an exception row for
	 * that monograph and category, which interatingMembersContentForPair reads as "exception_id".
	 * The where clause is written into both halves, and order is appended once and applies to the
	 * whole union. Returns null when the id is 0 or less or the query fails.
	 */
	public Cursor getProviderMemberContent(int interactingMembersId, String[] requiredFields, String Filter, String[] filterFields, String order) {
		StringBuilder sb = new StringBuilder("select ");
		String[] categories = null;
		if (interactingMembersId > 0) {
			if (requiredFields != null) {
				sb.append(StringUtils.convertArrayToDelimitedString(requiredFields, ","));
			} 
			else {
				sb.append("c.name as category_name, c.id as category_id, g.name as generic_name, g.id as generic_id, ")
				.append("mgx.category_id as exception_id ");
			}
			sb.append(" from monograph m ")
			.append("join category c on m.object_id = c.id ")
			.append("join category_generic_xref cgx on cgx.category_id = c.id ")
			.append("join generic g on g.id = cgx.generic_id and not g.combination ")
			.append("left join monograph_generic_exception_xref mgx ")
			.append("on mgx.monograph_id = m.id and mgx.category_id = c.id and mgx.generic_id = g.id ");
			sb.append(" where ");
			if (Filter != null) {
				sb.append(Filter);
			} else {
				sb.append(" m.id = ? ");
			}
			sb.append(" union select ");
			if (requiredFields != null) {
				sb.append(StringUtils.convertArrayToDelimitedString(requiredFields, ","));
			} 
			else {
				sb.append("c.name as category_name, c.id as category_id, g.name as generic_name, g.id as generic_id, ")
				.append("mgx.category_id as exception_id ");
			}
			sb.append(" from monograph m ")
			.append("join category c on m.precipitant_id = c.id ")
			.append("join category_generic_xref cgx on cgx.category_id = c.id ")
			.append("join generic g on g.id = cgx.generic_id and not g.combination ")
			.append("left join monograph_generic_exception_xref mgx ")
			.append("on mgx.monograph_id = m.id and mgx.category_id = c.id and mgx.generic_id = g.id ");
			sb.append(" where ");
			if (Filter != null) {
				sb.append(Filter);
			} else {
				sb.append(" m.id = ? ");
			}
			if (order != null) {
				sb.append(" order by ").append(order);
			}

			if (filterFields == null) {
				categories = new String[]{String.valueOf(interactingMembersId)};
			} else {
				categories = filterFields;
			}
			try {
				this.openConnection();
				return mDb.rawQuery(sb.toString(), categories);
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			}
		}

		return null;
	}

	/**
	 * Finds the first item whose generic has this global id and builds the item with the id passed
	 * in. Returns null when openConnection reports false, no row matches, or the query fails.
	 */
	@Override
	public AnalysisItem getItemForGlobalID(int id) {
		Cursor cursor = null;
		AnalysisItem item = null;
		String[] params = { String.valueOf(id) };

		synchronized (this) {
			try {
				if(this.openConnection()) {
					cursor = mDb.rawQuery("SELECT rowid, name, id, brand_id FROM item WHERE id IN (SELECT id FROM generic WHERE global_id = ?) LIMIT 1", params);

					if((cursor != null) && (cursor.moveToFirst())) {
						int rowId = cursor.getInt(0);
						String name = cursor.getString(1);
						int genericId = cursor.getInt(2);
						int brandId = cursor.getInt(3);
						item = new InteractItem(this, rowId, genericId, brandId, name, id);
					}
				}
			}
			catch (SQLException e) {
				ActivityUtils.logError(e);
			} finally {
				if ((cursor != null) && (!cursor.isClosed())) {
					cursor.close();
				}
			}
		}

		return item;
	}

	/**
	 * Chains "id = N or " for every id, then replaces the last three characters, so ids 3 and 8
	 * give "WHERE id = 3 or id = 8 ". Result order follows the query, not the input list.
	 */
	public ArrayList<Integer> getGlobalIdForGenericIds(List<Integer> genericIds) {
		Cursor cursor = null;
		ArrayList<Integer> globalIds = new ArrayList<Integer>();
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT global_id FROM generic WHERE ");
		for (Integer genericId: genericIds) {
            sb.append("id = ").append(genericId).append(" or ");
        }

        sb.replace(sb.length()-3, sb.length(), "");
        String query = sb.toString();

		synchronized (this) {
			try {
				this.openConnection();
				cursor = mDb.rawQuery(query, null);
				if(cursor != null) {
					while(cursor.moveToNext()) {
						globalIds.add(cursor.getInt(0));
					}
				}
			} catch (SQLException e) {
				ActivityUtils.logError(e);
			} finally {
				if ((cursor != null) && (!cursor.isClosed())) {
					cursor.close();
				}
			}
		}
		return globalIds;
	}
	
	/**
	 * Returns a new selection on every call, with the drug section at id 0, which the pair and
	 * therapy methods read, and the allergy section at id 5.
	 */
	@Override
	public AnalysisSelection getSelection() {
		AnalysisSelection selection = new AnalysisSelection(this);
		AnalysisSection section = new AnalysisSection();
		section.setSectionTitle(mContext.getResources().getString(R.string.drug_text));
		section.setSearchTitle(mContext.getResources().getString(R.string.drugs_text));
		section.setItemsAreSelectable(true);
		section.setSectionId(0);
		
		selection.addSection(section);

		AllergySection allergySection = new AllergySection();
		allergySection.setSectionTitle(mContext.getResources().getString(R.string.allergy_text));
		allergySection.setSearchTitle(mContext.getResources().getString(R.string.allergies_text));
		allergySection.setItemsAreSelectable(true);
		allergySection.setSectionId(5);
		selection.addAllergySection(allergySection);
		
		return selection;
	}

	@Override
	public List<DupTherapiesItem> getDuplicateTherapiesForSelection(AnalysisSelection selection){
		// Uses only the drugs in section 0; selected allergies play no part in duplicate therapy
		// analysis.
		List<AnalysisItem> itemArray = getSelectionByIVCSection(selection, 0);
		return analyseDuplicateTherapies(itemArray);

	}

	/**
	 * Returns false unless mDb is already non-null and open, so this check never opens a closed
	 * database. A query error is logged and also gives false.
	 */
	@Override
	public boolean containsGlobalId(int globalId) {
		SQLiteDatabase db = this.mDb;
		if(db != null && db.isOpen()) {
			Cursor c = null;
			boolean isDrugPresent = false;
			synchronized (this) {
				try {
					this.openConnection();
					c = db.rawQuery("SELECT global_id FROM generic WHERE global_id = ? LIMIT 1;", new String[] { String.valueOf(globalId) });

					if (c.moveToNext()) {
						isDrugPresent = true;
					}
				} catch (SQLException e) {
					Log.e("Lexicomp", e.getMessage());
				} finally {
					if ((c != null) && (!c.isClosed())) {
						c.close();
					}
				}
			}
			return isDrugPresent;
		}
		return false;
	}

	/**
	 * This database provides no index list; callers receive null.
	 */
	@Override
	public List<Index> getIndexes() {
		return null;
	}
}
