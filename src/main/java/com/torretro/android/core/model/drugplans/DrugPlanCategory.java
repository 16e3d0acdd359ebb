/*
 * Renders one therapeutic subclass as an HTML block with one row per formulary entry, showing
 * strength, status, cost and note. A caller sets the subclass with setTClass and appends entries
 * with addFormulary, reaching the newest one through getLastFormulary. It then calls getHTML with
 * a flag that says whether a header row linking to the subclass is shown. The Context is used only
 * to read that header's text from resources.
 */
package com.torretro.android.core.model.drugplans;

import android.content.Context;

import com.torretro.android.core.R;

import java.util.ArrayList;
import java.util.List;

public class DrugPlanCategory
{
	private DrugPlanTherapeuticClass tClass = null;
	private List<DrugPlanFormulary> formularies = null;
	private Context context = null;

	public DrugPlanCategory(Context context)
	{
		this.tClass = null;
		this.formularies = new ArrayList<DrugPlanFormulary>();
		this.context = context;
	}

	public void addFormulary(DrugPlanFormulary formulary)
	{
		this.formularies.add(formulary);
	}

	public DrugPlanFormulary getLastFormulary()
	{
		// Throws IndexOutOfBoundsException when no formulary has been added.
		return this.formularies.get(this.formularies.size() - 1);
	}

	public void setTClass(DrugPlanTherapeuticClass tClass)
	{
		this.tClass = tClass;
	}

	public String getHTML(boolean showHeader, int planId, int planType)
	{
		String retval = "";
		// tClass starts null, so setTClass must be called before this method or building the link
		// throws. For plan 5, type 2 the link is
		// href="drugplans:subcategory:planId5:planType2:tclass" followed by the subclass.
		String link = "href=\"drugplans:subcategory" +
			":planId" + planId +
			":planType" + planType +
			":tclass" + this.tClass.getDrugSubclass() +
			"\"";

		retval += "<div class=\"div.drugplan_category\">";
		if(showHeader)
		{
			retval += "<div class=\"drugplan_tsubcategory\">" +
				context.getResources().getString(R.string.dpc_subcategory_header) +
				" <span class=\"drugplan_link\"><a " + link + ">" +
				this.tClass.getDrugSubclass() +
				"</a></span></div>";
		}

		for(int i = 0; i < this.formularies.size(); i++)
		{
			DrugPlanFormulary formulary = this.formularies.get(i);
			String statusStyle = "drugplan_default_status";
			String divStyle = "";

			// A row is "top" only when it is first and has no header above it, the last row also
			// gets "bottom", and index parity alternates colour. For three rows without a header:
			// row 0 is top colored, row 1 is mid white, row 2 is mid bottom colored.
			if(i == 0 && !showHeader)
				divStyle += "drugplan_formulary_top";
			else
				divStyle += "drugplan_formulary_mid";

			if(i == (this.formularies.size() - 1))
				divStyle += " drugplan_formulary_bottom";

			if(i % 2 == 1)
				divStyle += " drugplan_formulary_white";
			else
				divStyle += " drugplan_formulary_colored";

			// The status must equal one of these strings, ignoring case. Any other text keeps the
			// default status class, and the original status text is still shown.
			if( formulary.getStatus().equalsIgnoreCase("Approved"))
				statusStyle = "drugplan_approved_status";
			else if( formulary.getStatus().equalsIgnoreCase("Preferred"))
				statusStyle = "drugplan_preferred_status";
			else if( formulary.getStatus().equalsIgnoreCase("Prior Authorization Required"))
				statusStyle = "drugplan_priorauthreq_status";
			else if( formulary.getStatus().equalsIgnoreCase("Prior Authorization"))
				statusStyle = "drugplan_priorauth_status";
			else if( formulary.getStatus().equalsIgnoreCase("Non Formulary"))
				statusStyle = "drugplan_nonformulary_status";
			else if( formulary.getStatus().equalsIgnoreCase("Not Reimbursed"))
				statusStyle = "drugplan_notreimbursed_status";
			else if( formulary.getStatus().equalsIgnoreCase("Unknown"))
				statusStyle = "drugplan_unknown_status";

			retval += "<div class=\"" + divStyle + "\">";
			retval += "<div class=\"drugplan_strength\">" + formulary.getStrength() + "</div>";
			retval += "<div class=\"drugplan_status\"><span class=\"" + statusStyle + "\">" + formulary.getStatus() + "</span></div>";
			retval += "<div class=\"drugplan_cost\">" + formulary.getCost() + "</div>";
			retval += "<div class=\"drugplan_note\">" + formulary.getNote() + "</div>";
			retval += "</div>";// formulary
		}

		retval += "</div>";

		return retval;
	}
}
