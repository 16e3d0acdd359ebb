/*
 * Holds one titled group of allergy items in a list kept sorted by name ignoring case, plus
 * display titles, a section id and a selectable flag. addItem first looks for an entry with the
 * same row id and returns its index; otherwise it binary-searches the insertion point. contains
 * uses the same row-id check. AnalysisSelection reads the list directly through getSelection to
 * map flat positions, so any insert or removal here shifts those positions.
 */
package com.torretro.android.core.model.analysis;

import java.util.ArrayList;
import java.util.List;

public class AllergySection {
	private String sectionTitle = null;
	private String searchTitle = null;
	private String addCellTitle = null;
	/**
	 * Stays sorted only while every insert goes through addItem; getSelection hands out this same
	 * list.
	 */
	private List<AllergyItem> selection = new ArrayList<AllergyItem>();
	private int sectionId = -1;
	private boolean itemsAreSelectable = false;
	
	public void setItemsAreSelectable(Boolean selectable) {
		itemsAreSelectable = selectable;
	}
	
	public void setSectionId(int sId) {
		sectionId = sId;
	}
	
	/**
	 * Matches on row id only. Returns -1 when absent. item must be non-null.
	 */
	private int locationOfItem(AllergyItem item) {
		int i;
		
		for(i = 0; i < selection.size(); i++) {
			AllergyItem candidate = selection.get(i);
			
			if( item.mRowId == candidate.mRowId ) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Returns the index of the existing entry when the row id is already present, otherwise the
	 * index where the new item went. Example: with names b and d, adding c probes d at mid 1, then
	 * b at mid 0, then min becomes 1 and mid 1, so c is inserted at index 1.
	 */
	public int addItem(AllergyItem a) {
		int idx;
		int min, max, mid;
		
		idx = locationOfItem(a);
		if (idx >= 0) {
			return idx;
		}
		
		max = selection.size() - 1;
		mid = selection.size() / 2;
		min = 0;
		
		// Binary search for the insertion position, ordered by name ignoring case
		while(max >= min) {
			AllergyItem itemAtPosition = selection.get(mid);
			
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
		// equal name the new item goes before the existing one, and an empty list skips the loop
		// and inserts at 0.
		idx = mid;
		selection.add(idx, a);

		return idx;
	}
	
	/**
	 * Removes the first element that equals i by its equals method; an absent item leaves the list
	 * unchanged.
	 */
	void removeItem(AllergyItem i) {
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
	
	public boolean contains(AllergyItem item) {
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
	
	public List<AllergyItem> getSelection() {
		return selection;
	}
	

	public boolean getItemsAreSelectable() {
		return itemsAreSelectable;
	}

	public int getSectionID() {
		return sectionId;
	}
	
	@Override
	public AllergySection clone() {
		AllergySection clonedSection = new AllergySection();
		clonedSection.sectionTitle = this.sectionTitle;
		clonedSection.searchTitle = this.searchTitle;
		clonedSection.addCellTitle = this.addCellTitle;
		clonedSection.itemsAreSelectable = this.itemsAreSelectable;
		clonedSection.sectionId = this.sectionId;
		// Each item is cloned, so changes to the copy's list or items do not reach this section;
		// null entries stay null.
		clonedSection.selection = new ArrayList<AllergyItem>(selection.size());
		for (AllergyItem next : selection) {
		    clonedSection.selection.add(next != null ? next.clone() : null);
		}
		return clonedSection;
	} 
}
