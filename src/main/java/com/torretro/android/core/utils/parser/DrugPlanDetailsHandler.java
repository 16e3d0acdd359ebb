/*
 * Builds one DrugPlanDetails from a SAX parse of a plan details document. startDocument makes a
 * fresh object with the stored Context, and startElement reads the plan name, id and type from the
 * plan element's attributes. Each element's text is gathered into content, then handed to the
 * matching setter when that element ends. Element names are matched ignoring case.
 */
package com.torretro.android.core.utils.parser;

import android.content.Context;

import com.torretro.android.core.model.drugplans.DrugPlanDetails;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DrugPlanDetailsHandler extends DefaultHandler {
	private DrugPlanDetails details;
	private Context context;
	
	/**
	 * Text of the current element. It is reset at every start tag, so at an end tag it holds only
	 * the text seen since the last start tag, which is the element's own text when it has no
	 * children.
	 */
	private String content;
	
	public DrugPlanDetailsHandler(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void startDocument()
	{
		details = new DrugPlanDetails(context);
	}
	
	@Override
    public void startElement(String uri, String localName, String name, Attributes attributes) 
    {
		if(localName.equalsIgnoreCase("plan")) {
			details.setPlanName(attributes.getValue("name"));
			
			// planId and planTypeId are set only when present; a non-numeric value throws
			// NumberFormatException and ends the parse.
			String intStr = attributes.getValue("planId");
			if(intStr!=null)
				details.setPlanId(Integer.valueOf(intStr));
			intStr = attributes.getValue("planTypeId");
			if(intStr!=null)
				details.setPlanType(Integer.valueOf(intStr));	
		}
		
		// Cleared for every element, not just plan, so text from an earlier sibling never leaks
		// into the next value.
		content = "";
    }
	
	@Override
	public void characters(final char[] ac, final int i, final int j)
    {
		// Each call appends to content, since one element's text may arrive in several calls. The
		// whole buffer is copied, then only ac[i] to ac[i+j-1] are kept; for example, i=4 and j=3
		// keeps three chars starting at index 4.
		content += new String(ac).substring(i, i + j);
    }
	
	/**
	 * Elements with no branch here are ignored, and their text is dropped at the next start tag.
	 */
	@Override
    public void endElement(String uri, String localName, String name) 
    {
	    	if(localName.equalsIgnoreCase("addr1")) {
	    		details.setAddressLine1(content);
	    	}
	    	else if(localName.equalsIgnoreCase("addr2")) {
	    		details.setAddressLine2(content);
	    	}
	    	else if(localName.equalsIgnoreCase("brandInterchangePolicy")) {
	    		details.setBrandInterchangePolicy(content);
	    	}
	    	else if(localName.equalsIgnoreCase("brandReimbursementPolicy")) {
	    		details.setBrandReimbursementPolicy(content);
	    	}
	    	else if(localName.equalsIgnoreCase("city")) {
	    		details.setCity(content);
	    	}
	    	else if(localName.equalsIgnoreCase("experimentalDrugCoverage")) {
	    		details.setExperimentalDrugCoverage(content);
	    	}
	    	else if(localName.equalsIgnoreCase("formularyTiers")) {
				details.setFormularyTiers(content);
			}
	    	else if(localName.equalsIgnoreCase("genericCoveragePolicy")) {
				details.setGenericCoveragePolicy(content);
			}
	    	else if(localName.equalsIgnoreCase("injectableDrugCoverage")) {
				details.setInjectableDrugCoverage(content);
			}
	    	else if(localName.equalsIgnoreCase("modified")) {
				details.setModified(content);
			}
	    	else if(localName.equalsIgnoreCase("newlyApprovedDrugCoverage")) {
				details.setNewlyApprovedDrugCoverage(content);
			}
	    	else if(localName.equalsIgnoreCase("nonFormularyDrugCoverage")) {
				details.setNonFormularyDrugCoverage(content);
			}
	    	else if(localName.equalsIgnoreCase("oralContraceptiveCoverage")) {
				details.setOralContraceptiveCoverage(content);
			}
	    	else if(localName.equalsIgnoreCase("otcCoverage")) {
				details.setOtcCoverage(content);
			}
	    	else if(localName.equalsIgnoreCase("phone")) {
				details.setPhone(content);
			}
	    	else if(localName.equalsIgnoreCase("policyForDrugsNotListed")) {
				details.setPolicyForDrugsNotListed(content);
			}
	    	else if(localName.equalsIgnoreCase("smokingCessationCoverage")) {
				details.setSmokingCessationCoverage(content);
			}
	    	else if(localName.equalsIgnoreCase("zip")) {
				details.setZip(content);
	    	}
	    	else if(localName.equalsIgnoreCase("headquartersState")) {
				details.setHeadquartersState(content);
	    	}
	    	else if(localName.equalsIgnoreCase("coveragesStates")) {
				details.addCoveredState(content);
	    	}
    }
	
	public DrugPlanDetails getDetails()
	{
		return details;
	}
}
