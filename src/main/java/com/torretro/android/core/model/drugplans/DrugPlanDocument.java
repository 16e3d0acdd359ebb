/*
 * Renders one document of a brand: first each form's HTML in the order added, then a therapeutic
 * alternatives block with one line per therapeutic class. Each line links the class through the
 * drugplans:category scheme and the subclass through drugplans:subcategory, both carrying the plan
 * id and type passed down from the brand. A caller appends forms and classes and reaches the
 * newest form through getLastForm.
 */
package com.torretro.android.core.model.drugplans;

import android.content.Context;

import com.torretro.android.core.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrugPlanDocument
{
	private List<DrugPlanTherapeuticClass> therapeuticClasses;
	private List<DrugPlanForm> forms;
	private Context context = null;

	public DrugPlanDocument(Context context)
	{
		this.context = context;
		this.therapeuticClasses = new ArrayList<DrugPlanTherapeuticClass>();
		this.forms = new ArrayList<DrugPlanForm>();
	}

	public DrugPlanForm getLastForm()
	{
		// Throws IndexOutOfBoundsException when no form has been added.
		return forms.get(forms.size() - 1);
	}

	public void addTherapeuticClass(DrugPlanTherapeuticClass dptc)
	{
		this.therapeuticClasses.add(dptc);
	}

	public void addForm(DrugPlanForm form)
	{
		this.forms.add(form);
	}

	public String getHTML(int planId, int planType)
	{
		String html = "";
		Iterator<DrugPlanForm> iter = this.forms.iterator();
		while(iter.hasNext())
		{
			DrugPlanForm form = iter.next();

			html += form.getHTML(planId, planType);
		}

		// The alternatives block and its title are written even when no therapeutic class was
		// added.
		html += "<div class=\"drugplan_body\">";
		html += "<div class=\"drugplan_title\">" +  context.getResources().getString(R.string.dpc_therapeutic_alternatives_header) + "</div>";

		Iterator<DrugPlanTherapeuticClass> classIter = this.therapeuticClasses.iterator();
		while(classIter.hasNext())
		{
			DrugPlanTherapeuticClass dptc = classIter.next();
			// For plan 5, type 2 the class link is
			// href="drugplans:category:planId5:planType2:tclass" followed by the class name. The
			// subclass link differs only in the scheme word and the subclass value.
			String tcClassLink = "href=\"drugplans:category" +
				":planId" + planId +
				":planType" + planType +
				":tclass" + dptc.getDrugClass() +
				"\"";
			String tcSubclassLink = "href=\"drugplans:subcategory" +
				":planId" + planId +
				":planType" + planType +
				":tclass" + dptc.getDrugSubclass() +
				"\"";

			html += "<div class=\"drugplan_tcategory\"><span class=\"drugplan_link\"><a " + tcClassLink + ">" + dptc.getDrugClass() + "</a></span> (<span class=\"drugplan_link\"><a " + tcSubclassLink + ">" + dptc.getDrugSubclass() + "</a></span>)</div>";
		}
		html += "</div>";

		return html;
	}
}
