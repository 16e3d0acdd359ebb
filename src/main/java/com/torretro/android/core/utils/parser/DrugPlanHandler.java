/*
 * Gathers states, plan types and insurance plans from the attributes of state, planType and
 * insurancePlan elements in a SAX parse, matching names ignoring case. Each list is created only
 * when its first element appears, so a getter returns null for any kind missing from the document.
 * startDocument clears all three, so a reused handler starts empty.
 */
package com.torretro.android.core.utils.parser;

import android.text.Html;

import com.torretro.android.core.model.drugplans.InsurancePlan;
import com.torretro.android.core.model.drugplans.PlanType;
import com.torretro.android.core.model.drugplans.State;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DrugPlanHandler extends DefaultHandler {

	private List<State> mStateList;
	private List<PlanType> mPlanTypeList;
	private List<InsurancePlan> mInsurancePlanList;
	
	public DrugPlanHandler()
	{

	}
	
	@Override
	public void startDocument()
	{
		mStateList = null;
		mPlanTypeList = null;
		mInsurancePlanList = null;
	}
	
	@Override
    public void startElement(String uri, String localName, String name, Attributes attributes) 
    {
		if(localName.equalsIgnoreCase("planType")) 
		{	
			// Integer.valueOf throws NumberFormatException when id is missing or non-numeric, and
			// that ends the parse.
			int typeId = Integer.valueOf(attributes.getValue("id"));
			String typeName = attributes.getValue("name");
			if(mPlanTypeList == null)
				mPlanTypeList = new ArrayList<PlanType>();
			
			mPlanTypeList.add(new PlanType(typeId, typeName));
		}
		
		// These are separate ifs rather than else-if, but the three names differ, so at most one
		// branch runs for each element.
		if(localName.equalsIgnoreCase("insurancePlan")) 
		{	
			int planId = Integer.valueOf(attributes.getValue("id"));
			int planTypeId = Integer.valueOf(attributes.getValue("planTypeId"));
			// Html.fromHtml turns markup and entities in the name into plain text, for example "A
			// &amp; B" becomes "A & B".
			String planName = String.valueOf(Html.fromHtml(attributes.getValue("name")));
			if(mInsurancePlanList == null)
				mInsurancePlanList = new ArrayList<InsurancePlan>();
			
			mInsurancePlanList.add(new InsurancePlan(planId, planTypeId, planName));
		}
		
		if(localName.equalsIgnoreCase("state"))
		{
			String abbr = attributes.getValue("abbreviation");
			String stateName = attributes.getValue("name");
			if(mStateList == null)
				mStateList = new ArrayList<State>();
			
			mStateList.add(new State(stateName, abbr));
		}
    }
	
	public List<State> getStates()
	{
		return mStateList;	
	}
	
	public List<PlanType> getPlanTypes()
	{
		return mPlanTypeList;	
	}
	
	public List<InsurancePlan> getInsurancePlans()
	{
		return mInsurancePlanList;
	}
}
