/*
 * Holds one titled group of analysis items in a list kept sorted by name ignoring case, plus
 * display titles, a section id and a selectable flag. addItem first looks for a duplicate, matched
 * by generic id or row id, and returns its index; otherwise it binary-searches the insertion
 * point. AnalysisSelection reads the list directly through getSelection to map flat positions.
 */
package com.torretro.android.core.model.analysis;

import java.util.ArrayList;
import java.util.List;

public class AnalysisSection {
	private String sectionTitle = null;
	private String searchTitle = null;
	private String addCellTitle = null;
	private List<AnalysisItem> selection = new ArrayList<AnalysisItem>();
	private int sectionId = -1;
	private boolean itemsAreSelectable = false;
	
	public void setItemsAreSelectable(Boolean selectable) {
		itemsAreSelectable = selectable;
	}
	
	public void setSectionId(int sId) {
		sectionId = sId;
	}
	
	/**
	 * Returns the index of the first matching entry, or -1; item must be non-null.
	 */
	private int locationOfItem(AnalysisItem item) {
		int i;
		
		for(i = 0; i < selection.size(); i++) {
			AnalysisItem candidate = selection.get(i);
			
			// An entry matches when the generic ids are equal and non-negative, or failing that
			// when the row ids are equal. Example: adding row 7 with generic 3 while row 2 with
			// generic 3 is stored returns row 2's index, so a second row of the same generic is
			// never added.
			if( (item.mGenericId >= 0) && (item.mGenericId == candidate.mGenericId)) {
				return i;
			} else if( item.mRowId == candidate.mRowId ) {
				return i;
			}
		}
		return -1;
	}
	
	public int addItem(AnalysisItem a) {
		int idx;
		int min, max, mid;
		
		// An item already in the selection is not added again; its index is returned
		idx = locationOfItem(a);
		if (idx >= 0) {
			return idx;
		}		
				
		// Example: with names Alpha and Gamma, adding beta compares with Gamma at mid 1, then
		// Alpha at mid 0, then min becomes 1 and mid 1, so beta is inserted at index 1.
		max = selection.size() - 1;
		mid = selection.size() / 2;
		min = 0;
		
		// Binary search for the insertion position, ordered by name ignoring case
		while(max >= min) {
			AnalysisItem itemAtPosition = selection.get(mid);
			
			int result = a.mName.compareToIgnoreCase(itemAtPosition.mName);
			
			if(result == 0) {
				idx = mid;
				break;
			} else if(result < 0) {
				max = mid - 1;
				mid = min + (max - min) / 2;
			} else {
				min = mid + 1;
				mid = min + (max - min) / 2;
			}
		}
		
		// mid is the insertion point both after a name match and when the range empties; on an
		// equal name the new item goes before the existing one, and an empty list inserts at 0.
		idx = mid;
		selection.add(idx, a);

		return idx;
	}
	
	/**
	 * Removes the first element that equals i by its equals method; an absent item leaves the list
	 * unchanged.
	 */
	void removeItem(AnalysisItem i) {
		selection.remove(i);
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	
	public void clear() {
		selection.clear();
	}
	
	public boolean contains(AnalysisItem item) {
		return locationOfItem(item) >= 0;
	}
	
	public boolean areItemsAreSelectable() {
		return itemsAreSelectable;
	}

	public String getSearchTitle() {
		return searchTitle;
	}

	public void setSearchTitle(String searchTitle) {
		this.searchTitle = searchTitle;
	}

	public String getAddCellTitle() {
		return addCellTitle;
	}

	public void setAddCellTitle(String addCellTitle) {
		this.addCellTitle = addCellTitle;
	}
	
	/**
	 * Live list, not a copy: adding to it directly bypasses the sorted, duplicate-free insert of
	 * addItem.
	 */
	public List<AnalysisItem> getSelection() {
		return selection;
	}
	

	public boolean getItemsAreSelectable() {
		return itemsAreSelectable;
	}

	public int getSectionID() {
		return sectionId;
	}
	
	@Override
	public AnalysisSection clone() {
		AnalysisSection clonedSection = new AnalysisSection();
		clonedSection.sectionTitle = this.sectionTitle;
		clonedSection.searchTitle = this.searchTitle;
		clonedSection.addCellTitle = this.addCellTitle;
		clonedSection.itemsAreSelectable = this.itemsAreSelectable;
		clonedSection.sectionId = this.sectionId;
		// Each item is cloned, keeping its flags, so changes to the copy do not reach this
		// section; null entries stay null.
		clonedSection.selection = new ArrayList<AnalysisItem>(selection.size());
		for (AnalysisItem next : selection) {
		    clonedSection.selection.add(next != null ? next.clone() : null);
		}
		return clonedSection;
	}
}
