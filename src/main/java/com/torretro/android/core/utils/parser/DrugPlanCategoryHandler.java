/*
 * Collects one DrugPlanBrandNameHit for each drugPlanBrandNameHits element in a SAX parse, reading
 * its fields from that element's attributes; the list is created in startDocument and read through
 * getHits once parsing is done.
 */
package com.torretro.android.core.utils.parser;

import com.torretro.android.core.model.drugplans.DrugPlanBrandNameHit;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DrugPlanCategoryHandler extends DefaultHandler {
	
	/**
	 * Null until startDocument runs, and replaced by a new list at the start of each parse.
	 */
	private List<DrugPlanBrandNameHit> hits;
	
	@Override
	public void startDocument()
	{
		
		hits = new ArrayList<DrugPlanBrandNameHit>();
	}
	
	@Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
    	if(localName.equalsIgnoreCase("drugPlanBrandNameHits"))
    	{
    		// documentId and coverage are set only when present, and a non-numeric value throws
    		// NumberFormatException out of the parse; allDrugsCovered becomes true only for "true"
    		// in any letter case.
    		DrugPlanBrandNameHit hit = new DrugPlanBrandNameHit();{
    		hit.setDrugName(attributes.getValue("drugName"));
    		hit.setBrandName(attributes.getValue("brandName"));
    		String idStr = attributes.getValue("documentId");
    		if(idStr!=null) {
    			hit.setDocumentId(Integer.valueOf(idStr));
    		}
    		idStr = attributes.getValue("coverage");
    		if(idStr!=null) {
    			hit.setCoverage(Integer.valueOf(idStr));
    		}
    		idStr = attributes.getValue("allDrugsCovered");
    		if(idStr!=null) {
    			hit.setAllDrugsCovered(Boolean.valueOf(idStr));
    		}
    		
    		hits.add(hit);
    		}
    	}
    	
    }
	
	public List<DrugPlanBrandNameHit> getHits()
	{
		return hits;
	}
	

}
