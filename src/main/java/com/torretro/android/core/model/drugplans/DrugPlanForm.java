/*
 * Renders one form section: a block titled with a localized header and the form name, followed by
 * each category's HTML in the order added. Whether category headers appear depends on how many
 * categories the form holds.
 */
package com.torretro.android.core.model.drugplans;

import android.content.Context;

import com.torretro.android.core.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrugPlanForm
{
	private String formName;
	private List<DrugPlanCategory> categories;
	private Context context = null;

	public DrugPlanForm(Context context)
	{
		this.context = context;
		this.formName = "";
		this.categories = new ArrayList<DrugPlanCategory>();
	}

	public void setFormName(String formName)
	{
		this.formName = formName;
	}

	public void addCategory(DrugPlanCategory category)
	{
		this.categories.add(category);
	}

	public DrugPlanCategory getLastCategory()
	{
		// Throws IndexOutOfBoundsException when no category has been added.
		return categories.get(categories.size() - 1);
	}

	public String getHTML(int planId, int planType)
	{
		String retval = "";

		retval += "<div class=\"drugplan_body\">";
		retval += "<div class=\"drugplan_title\">" + context.getResources().getString(R.string.dpc_form_header) + " " + this.formName + "</div>";

		boolean showHeaders = true;
		// Subclass headers appear only with two or more categories. With zero or one category, the
		// category renders without a header, so its first row takes the top style.
		if(this.categories.size() <= 1)
			showHeaders = false;

		Iterator<DrugPlanCategory> iter = this.categories.iterator();
		while(iter.hasNext())
		{
			DrugPlanCategory category = iter.next();

			retval += category.getHTML(showHeaders, planId, planType);
		}
		retval += "</div>";

		return retval;
	}
}
