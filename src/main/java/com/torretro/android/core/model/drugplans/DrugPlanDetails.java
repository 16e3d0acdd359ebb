/*
 * Holds the details of one drug plan (contact address and phone, covered states and a set of
 * coverage policy texts) and renders them as a complete standalone HTML page. A caller fills it
 * through setters and addCoveredState, then calls getHTML. getHTML takes a CSS theme from the
 * application object and row headers from resources. It builds a contact cell with an encoded maps
 * query link and a dialable phone link, then writes one table row per policy text. Every String
 * field starts as an empty string and both ids start at -1.
 */
package com.torretro.android.core.model.drugplans;

import android.content.Context;

import com.torretro.android.core.R;
import com.torretro.android.core.model.LexiApplication;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DrugPlanDetails
{
	private String planName;
	private int planTypeId;
	private int planId;
	private boolean allDrugsCovered;
	/**
	 * Filled only through addCoveredState; getHTML does not render it.
	 */
	private List<String> coveredStates;
	private String addr1;
	private String addr2;
	private String brandInterchangePolicy;
	private String brandReimbursementPolicy;
	private String city;
	private String experimentalDrugCoverage;
	private String formularyTiers;
	private String genericCoveragePolicy;
	private String injectableDrugCoverage;
	private String modified;
	private String newlyApprovedDrugCoverage;
	private String nonFormularyDrugCoverage;
	private String oralContraceptiveCoverage;
	private String otcCoverage;
	private String phone;
	private String policyForDrugsNotListed;
	private String smokingCessationCoverage;
	private String zip;
	private String headquartersState;

	/**
	 * getHTML uses this both to reach the application object and to read header strings, so it
	 * must be non-null before rendering.
	 */
	private Context context = null;

	public DrugPlanDetails(Context context)
	{
		this.context = context;
		this.planName = "";
		this.planTypeId = -1;
		this.planId = -1;
		this.allDrugsCovered = false;
		this.coveredStates = new ArrayList<String>();
		this.headquartersState = "";
		this.addr1 = "";
		this.addr2 = "";
		this.brandInterchangePolicy = "";
		this.brandReimbursementPolicy = "";
		this.city = "";
		this.experimentalDrugCoverage = "";
		this.formularyTiers = "";
		this.genericCoveragePolicy = "";
		this.injectableDrugCoverage = "";
		this.modified = "";
		this.newlyApprovedDrugCoverage = "";
		this.nonFormularyDrugCoverage = "";
		this.oralContraceptiveCoverage = "";
		this.otcCoverage = "";
		this.phone = "";
		this.policyForDrugsNotListed = "";
		this.smokingCessationCoverage = "";
		this.zip = "";
	}

	public String getPlanName()
	{
		return planName;
	}

	public void setPlanName(String planName)
	{
		this.planName = planName;
	}

	/**
	 * Reads planTypeId even though the getter and setter names leave out the Id suffix.
	 */
	public int getPlanType()
	{
		return planTypeId;
	}

	public void setPlanType(int planTypeId)
	{
		this.planTypeId = planTypeId;
	}

	public int getPlanId()
	{
		return planId;
	}

	public void setPlanId(int planId)
	{
		this.planId = planId;
	}

	public boolean allDrugsCovered()
	{
		return allDrugsCovered;
	}

	/**
	 * Returns the field itself, so changes a caller makes to the list show up in this object.
	 */
	public List<String> getCoveredStates()
	{
		return coveredStates;
	}

	public String getAddressLine1()
	{
		return addr1;
	}

	public void setAddressLine1(String address)
	{
		this.addr1 = address;
	}
	public String getAddressLine2()
	{
		return addr2;
	}

	public void setAddressLine2(String address)
	{
		this.addr2 = address;
	}

	public String getBrandInterchangePolicy()
	{
		return brandInterchangePolicy;
	}

	public void setBrandInterchangePolicy(String brandInterchangePolicy)
	{
		this.brandInterchangePolicy = brandInterchangePolicy;
	}
	public String getBrandReimbursementPolicy()
	{
		return brandReimbursementPolicy;
	}

	public void setBrandReimbursementPolicy(String brandReimbursementPolicy)
	{
		this.brandReimbursementPolicy = brandReimbursementPolicy;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getExperimentalDrugCoverage()
	{
		return experimentalDrugCoverage;
	}

	public void setExperimentalDrugCoverage(String experimentalDrugCoverage)
	{
		this.experimentalDrugCoverage = experimentalDrugCoverage;
	}

	public String getFormularyTiers()
	{
		return formularyTiers;
	}

	public void setFormularyTiers(String formularyTiers)
	{
		this.formularyTiers = formularyTiers;
	}

	public String getGenericCoveragePolicy()
	{
		return genericCoveragePolicy;
	}

	public void setGenericCoveragePolicy(String genericCoveragePolicy)
	{
		this.genericCoveragePolicy = genericCoveragePolicy;
	}

	public String getInjectableDrugCoverage()
	{
		return injectableDrugCoverage;
	}

	public void setInjectableDrugCoverage(String injectableDrugCoverage)
	{
		this.injectableDrugCoverage = injectableDrugCoverage;
	}

	public String getModified()
	{
		return modified;
	}

	public void setModified(String modified)
	{
		this.modified = modified;
	}

	public String getNewlyApprovedDrugCoverage()
	{
		return newlyApprovedDrugCoverage;
	}

	public void setNewlyApprovedDrugCoverage(String newlyApprovedDrugCoverage)
	{
		this.newlyApprovedDrugCoverage = newlyApprovedDrugCoverage;
	}

	public String getNonFormularyDrugCoverage()
	{
		return nonFormularyDrugCoverage;
	}

	public void setNonFormularyDrugCoverage(String nonFormularyDrugCoverage)
	{
		this.nonFormularyDrugCoverage = nonFormularyDrugCoverage;
	}

	public String getOralContraceptiveCoverage()
	{
		return oralContraceptiveCoverage;
	}

	public void setOralContraceptiveCoverage(String oralContraceptiveCoverage)
	{
		this.oralContraceptiveCoverage = oralContraceptiveCoverage;
	}

	public String getOtcCoverage()
	{
		return otcCoverage;
	}

	public void setOtcCoverage(String otcCoverage)
	{
		this.otcCoverage = otcCoverage;
	}

	public String getPhone()
	{
		return phone;
	}

	public void setPhone(String phone)
	{
		this.phone = phone;
	}

	public String getPolicyForDrugsNotListed()
	{
		return policyForDrugsNotListed;
	}

	public void setPolicyForDrugsNotListed(String policyForDrugsNotListed)
	{
		this.policyForDrugsNotListed = policyForDrugsNotListed;
	}

	public String getSmokingCessationCoverage()
	{
		return smokingCessationCoverage;
	}

	public void setSmokingCessationCoverage(String smokingCessationCoverage)
	{
		this.smokingCessationCoverage = smokingCessationCoverage;
	}

	public String getZip()
	{
		return zip;
	}

	public void setZip(String zip)
	{
		this.zip = zip;
	}

	public String getHeadquartersState()
	{
		return headquartersState;
	}

	public void setHeadquartersState(String headquartersState)
	{
		this.headquartersState = headquartersState;
	}

	public void setAllDrugsCovered(boolean allDrugsCovered)
	{
		this.allDrugsCovered = allDrugsCovered;
	}

	public void addCoveredState(String state)
	{
		this.coveredStates.add(state);
	}

	public String getHTML()
	{
		String html = "";

		html += "<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>";
		html += "<style type=\"text/css\">";

		// The application context is cast to LexiApplication, so any other application class makes
		// this throw ClassCastException. The theme text goes in unchanged between the style tags.
		html +=	((LexiApplication)context.getApplicationContext()).getAccountManager().getNotesDb().getCSSTheme();

		html += "</style>";
		html += "</head><body>";

		String title = this.planName;
		html += "<div class=\"title\">" + title + "</div>";

		// The search text joins address parts with spaces, and state and zip are added only when
		// city is non-null. Only a null skips a part; an empty string still adds its separator.
		// With every field at its empty default the query is four spaces, which encodes to "++++"
		// and still yields a link.
		String locationQuery = addr1;
		if(addr2!=null) {
			locationQuery+= " " + addr2;
		}
		if(city!=null) {
			locationQuery+= " " + city + " " + headquartersState + " " + zip;
		}

		// This stays empty if encoding throws. An empty value suppresses both the opening and the
		// closing anchor around the address below, since both tags use the same check.
		String locationQueryURLEncoded="";
		try {
			locationQueryURLEncoded=URLEncoder.encode(locationQuery,"utf-8");
		}
		catch(Exception e) {

		}
		html += "<table class=\"drugplandetails\"><tr class=\"drugplandetails_colored\"><th>Contact Info</th><td>";
		if(locationQueryURLEncoded.length()>0) {
			html += "<a href=\"http://maps.google.com/maps?q=:" + locationQueryURLEncoded + "\" target=\"_blank\">";
		}
		html += addr1;
		if(addr2 != null)
			html += "<br>" + addr2;
		if(city != null)
			html += "<br>" + city + ", " + this.headquartersState + " " + this.zip;
		else if(this.headquartersState != null)
			html += "<br>" + this.headquartersState + " " + this.zip;
		else if (this.zip != null)
			html += "<br>" + this.zip;
		if(locationQueryURLEncoded.length()>0) {
			html += "</a>";
		}
		// The tel: link uses the stored number as is; only the visible text is reformatted.
		if(this.phone != null)
		{
			html += "<br>";

			html += "<a href=\"tel:" + this.phone + "\">";

			// A number of exactly ten characters is shown as (AAA) BBB-CCCC, so 5551234567 becomes
			// (555) 123-4567. Any other length is shown unchanged.
			if(this.phone.length() == 10) //US formatting
				html += "(" + this.phone.substring(0, 3) + ") " +
						this.phone.substring(3, 6) + "-" +
						this.phone.substring(6);
			else
				html += this.phone;// no known formatting
			html += "</a>";
		}

		html += "</td></tr>";
		// Rows alternate between plain and drugplandetails_colored, continuing from the coloured
		// contact row. Inserting or removing a row means shifting the class on every row below it
		// to keep the striping.
		html += "<tr><th>" + context.getResources().getString(R.string.dpc_tier_header) + "</th><td>" + this.formularyTiers + "</td></tr>";
		html += "<tr class=\"drugplandetails_colored\"><th>" + context.getResources().getString(R.string.dpc_non_formulary_coverage_header) + "</th><td>" + this.nonFormularyDrugCoverage + "</td></tr>";
		html += "<tr><th>" + context.getResources().getString(R.string.dpc_policy_for_unlisted_header) + "</th><td>" + this.policyForDrugsNotListed + "</td></tr>";
		html += "<tr class=\"drugplandetails_colored\"><th>" + context.getResources().getString(R.string.dpc_generic_coverage_header) + "</th><td>" + this.genericCoveragePolicy + "</td></tr>";
		html += "<tr><th>" + context.getResources().getString(R.string.dpc_brand_reimbursement_header) + "</th><td>" + this.brandReimbursementPolicy + "</td></tr>";
		html += "<tr class=\"drugplandetails_colored\"><th>" + context.getResources().getString(R.string.dpc_brand_interchange_header) + "</th><td>" + this.brandInterchangePolicy + "</td></tr>";
		html += "<tr><th>" + context.getResources().getString(R.string.dpc_otc_header) + "</th><td>" + this.otcCoverage + "</td></tr>";
		html += "<tr class=\"drugplandetails_colored\"><th>" + context.getResources().getString(R.string.dpc_oral_contraceptive_header) + "</th><td>" + this.oralContraceptiveCoverage + "</td></tr>";
		html += "<tr><th>" + context.getResources().getString(R.string.dpc_injectable_header) + "</th><td>" + this.injectableDrugCoverage + "</td></tr>";
		html += "<tr class=\"drugplandetails_colored\"><th>" + context.getResources().getString(R.string.dpc_experimental_header) + "</th><td>" + this.experimentalDrugCoverage + "</td></tr>";
		html += "<tr><th>" + context.getResources().getString(R.string.dpc_new_approved_header) + "</th><td>" + this.newlyApprovedDrugCoverage + "</td></tr>";
		html += "<tr class=\"drugplandetails_colored\"><th>" + context.getResources().getString(R.string.dpc_smoking_header) + "</th><td>" + this.smokingCessationCoverage + "</td></tr>";

		html += "</table>";
		html += "</body></html>";

		return html;
	}
}
