/*
 * Gathers the drug sections and allergy sections of one analysis, and maps flat list positions
 * onto the section and item at that position. Positions count through the sections in the order
 * they were added, and drug and allergy sections are numbered separately, each from 0. analyze
 * hands the whole selection to the AnalysisDatabase to get the pairs. Sections are shared with
 * callers through the getters and add methods, and removals and clears act on those same section
 * objects.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.dao.AnalysisDatabase;

import java.util.ArrayList;
import java.util.List;

public class AnalysisSelection {
	private AnalysisDatabase database;
	private List<AnalysisSection> sections;
	private List<AllergySection> allergySections;
	
	public AnalysisSelection(AnalysisDatabase database) {
		this.database = database;
		sections = new ArrayList<AnalysisSection>();
		allergySections = new ArrayList<AllergySection>();
	}
	
	public AnalysisDatabase getDatabase() {
		return database;
	}
	
	public List<AnalysisSection> getSections() {
		return sections;
	}
	
	public List<AllergySection> getAllergySections() {
		return allergySections;
	}
	
	/**
	 * position only picks the section whose range of flat positions covers it; the item is then
	 * removed by equals. Example: sections of sizes 2 and 3 cover positions 0 to 1 and 2 to 4, so
	 * position 3 removes from the second section.
	 */
	public void removeItem(AnalysisItem item, int position) {
		int curCount = 0;
		for(AnalysisSection section : sections) {
			if(position >= curCount && position < curCount + section.getSelection().size()) {
				section.removeItem(item);
			}
			curCount += section.getSelection().size();
		}
	}
	
	/**
	 * Same position-to-section mapping as removeItem, over the allergy sections.
	 */
	public void removeAllergy(AllergyItem allergyItem, int position) {
		int curCount = 0;
		for(AllergySection section : allergySections) {
			if(position >= curCount && position < curCount + section.getSelection().size()) {
				section.removeItem(allergyItem);
			}
			curCount += section.getSelection().size();
		}
	}
	
	/**
	 * An index past the end returns 0; a negative index throws from List.get.
	 */
	public int countForSection(int sectionIndex) {
		if(sections.size() <= sectionIndex) {
			return 0;
		}
		
		return sections.get(sectionIndex).getSelection().size();
	}
	
	/**
	 * True when any drug or allergy section holds at least one item.
	 */
	public boolean hasItems() {
		for(AnalysisSection section : sections) {
			if(section.getSelection().size() > 0)
				return true;
		}
		
		for(AllergySection section : allergySections) {
			if(section.getSelection().size() > 0)
				return true;
		}
		
		return false;
	}
	
	public boolean hasDrugs() {
		for(AnalysisSection section : sections) {
			if(section.getSelection().size() > 0)
				return true;
		}
		
		return false;
	}
	
	public boolean hasAllergies() {
		for(AllergySection section : allergySections) {
			if(section.getSelection().size() > 0)
				return true;
		}
		
		return false;
	}
	
	public int numberOfItemsInAllSections() {
		int total = 0;
		for(AnalysisSection section : sections) {
			total += section.getSelection().size();
		}
		return total;
	}
	
	public int numberOfItemsInAllAllergySections() {
		int total = 0;
		for(AllergySection section : allergySections) {
			total += section.getSelection().size();
		}
		return total;
	}
	
	/**
	 * Walks the sections in order, skipping empty ones, and returns the item at position minus the
	 * count of earlier items. A position that is out of range or negative returns null. Example:
	 * with sizes 2, 0 and 3, position 4 gives index 2 in the third section.
	 */
	public AnalysisItem itemAtPosition(int position) {
		int curCount = 0;
		for(int i = 0; i < sections.size(); i++) {
			AnalysisSection section = sections.get(i);
			List<AnalysisItem> items = section.getSelection();
			int count = items.size();
			
			if(count > 0) {
				if(position >= curCount && position < curCount + count) {
					return items.get(position - curCount);
				}
				curCount += section.getSelection().size();
			}
		}
		return null;
	}
	
	/**
	 * The section holding the item at a flat position, with the same mapping as itemAtPosition.
	 * Out of range returns null.
	 */
	public AnalysisSection getSectionAtPosition(int position) {
		int curCount = 0;
		for (AnalysisSection section : sections) {
			int count = section.getSelection().size();
			if (position >= curCount && position < curCount + count) {
				return section;
			}
			curCount += count;
		}
		return null;
	}
	
	/**
	 * Same mapping as itemAtPosition, over the allergy sections.
	 */
	public AllergyItem allergyItemAtPosition(int position) {
		int curCount = 0;
		for(int i = 0; i < allergySections.size(); i++) {
			AllergySection section = allergySections.get(i);
			List<AllergyItem> items = section.getSelection();
			int count = items.size();
			
			if(count > 0) {
				if(position >= curCount && position < curCount + count) {
					return items.get(position - curCount);
				}
				curCount += section.getSelection().size();
			}
		}
		return null;
	}
	
	/**
	 * Empties every section but keeps the sections, so their titles and ids remain.
	 */
	public void clear() {
		for (AnalysisSection section : sections) {
			section.clear();
		}

		for (AllergySection section : allergySections) {
			section.clear();
		}
	}
	
	/**
	 * The result comes entirely from AnalysisDatabase.getPairsForSelection; the database given to
	 * the constructor must be non-null.
	 */
	public List<AnalysisPair> analyze() {
		return database.getPairsForSelection(this);
	}
	
	public void addSection(AnalysisSection section) {
		sections.add(section);
	}
	
	public void addAllergySection(AllergySection section) {
		allergySections.add(section);
	}
}
