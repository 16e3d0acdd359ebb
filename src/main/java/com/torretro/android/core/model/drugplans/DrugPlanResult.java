/*
 * Top of the drug plan HTML tree: holds one plan's id, type and name plus its brands. It renders
 * the plan as a collapsible block whose nested sections come from brand, document, form and
 * category in turn. Element ids built from the plan id and each brand's simple name are passed to
 * collapse(...) in onclick handlers. Two plans with the same id, or two brands of one plan with
 * the same simple name, therefore produce repeated ids.
 */
package com.torretro.android.core.model.drugplans;

import android.content.Context;

import com.torretro.android.core.R;

import java.util.ArrayList;

public class DrugPlanResult
{
	private int planId;
	private int planTypeId;
	private String planName;
	private ArrayList<DrugPlanBrand> brands;
	private Context context;

	public DrugPlanResult(Context context)
	{
		this.planId = -1;
		this.planTypeId = -1;
		this.planName = "";
		this.brands = new ArrayList<DrugPlanBrand>();
		this.context = context;
	}

	public int getPlanId()
	{
		return planId;
	}

	public void setPlanId(int planId)
	{
		this.planId = planId;
	}

	public void setPlanTypeId(int planTypeId)
	{
		this.planTypeId = planTypeId;
	}

	public void setPlanName(String planName)
	{
		this.planName = planName;
	}

	public void addBrand(DrugPlanBrand brand)
	{
		this.brands.add(brand);
	}

	public DrugPlanBrand getLastBrand()
	{
		// Throws IndexOutOfBoundsException when no brand has been added.
		return this.brands.get(this.brands.size() - 1);
	}

	public String getHTML()
	{
		String retval = "";

		String onclick = "collapse('drugPlan" + planId + "'); " + "collapse('clickplandiv" + planId + "'); ";


		// With no brands, the plan renders as a plain, non-clickable name with a no-coverage
		// message and returns early.
		if(this.brands.size() == 0)
		{
			retval+="<div class=\"drugplan_result\">";
			retval+="<div class=\"drugplan_plan\">" +
				"<span class=\"drugplan_plan\">" + this.planName + "</span>" +
				"</div>";
			retval+="<div class=\"drugplan_no_coverage\" >" +
			context.getResources().getString(R.string.dpc_no_coverage_found_text) +
			"</div>";
			retval+="</div>";								// drugplan_result

			return retval;
		}

		retval+="<div class=\"drugplan_result\">";

		retval+="<div class=\"drugplan_plan\" onclick=\"" + onclick + "\">" +
			"<span class=\"drugplan_plan\">" + this.planName + "</span>";

		// With fewer than four brands the plan body starts visible and the click hint hidden; with
		// four or more the hint shows and the body starts hidden. Clicking the plan header toggles
		// both.
		if(this.brands.size() < 4) {
			// few brands: the plan starts expanded, so the instructions are hidden
			retval +=	"<div id=\"clickplandiv" + planId + "\" class=\"drugplan_instructions\" style=\"display:none;\">" +
							context.getResources().getString(R.string.dpc_click_to_see_text) +
						"</div>";
			retval +=	"</div>";

			retval +=	"<div id=\"drugPlan" + planId + "\">";
		}
		else {
			retval +=	"<div id=\"clickplandiv" + planId + "\" class=\"drugplan_instructions\">" +
							context.getResources().getString(R.string.dpc_click_to_see_text) +
						"</div>";
			retval +=	"</div>";
			retval +=	"<div id=\"drugPlan" + planId + "\" style=\"display:none;\">";
		}


		for(int i = 0; i < this.brands.size(); i++)
		{
			DrugPlanBrand brand = this.brands.get(i);

			// A single brand starts expanded with its click hint hidden. With two or more, each
			// brand starts collapsed and shows its hint.
			String style = "style=\"\"";
			String spanstyle = "style=\"display:none;\"";
			if(this.brands.size()!=1)
			{
				spanstyle = "style=\"\"";
				style = "style=\"display:none;\"";
			}

			// For plan 7 and simple name AbC1, this toggles drugPlan7bAbC1 and
			// clickbranddiv7_AbC1. Both ids must match the ones written below.
			onclick = "collapse('drugPlan" + planId + "b" +
					brand.getSimpleBrandName() + "'); " +
					"collapse('clickbranddiv" +
					planId + "_" + brand.getSimpleBrandName() + "')";

			retval+="<div id=\"drugPlan" + planId + "BrandDiv" + brand.getSimpleBrandName() + "\"" +
				" class=\"drugplan_brand\">";
			retval+="<div onclick=\"" + onclick + "\">" +
				"<span class=\"drugplan_brand_label\">Brand:</span>" +
				"<span class=\"drugplan_brand\">" + brand.getBrandName() + "</span>" +
				"<div id=\"clickbranddiv" + planId + "_" + brand.getSimpleBrandName() + "\" class=\"drugplan_instructions\" " + spanstyle + ">" +
					context.getResources().getString(R.string.dpc_click_to_see_brand_text) +
				"</div>" +
				"</div>";

			retval+="<div id=\"drugPlan" + planId + "b" +
				brand.getSimpleBrandName() + "\" " +
				style + ">";

			// Passes this plan's type id, which stays -1 unless setPlanTypeId was called.
			retval+=brand.getHTML(planId, this.planTypeId);

			retval+="</div>";// brand content

			retval+="</div>";// drugplan_brand
		}

		retval+="</div>";// drugPlan
		retval+="</div>";// drugplan_result

		return retval;
	}
}
