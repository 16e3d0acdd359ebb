/*
 * Holds one brand's name and its documents in the order they were added. It renders the brand by
 * joining each document's HTML, passing the same plan id and plan type to every document.
 */
package com.torretro.android.core.model.drugplans;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DrugPlanBrand
{
	private String brandName = "";
	private String simpleBrandName = "";
	private List<DrugPlanDocument> documents = null;


	public DrugPlanBrand()
	{
		this.documents = new ArrayList<DrugPlanDocument>();

	}

	public String getHTML(int planId, int planType)
	{
		String retval = "";

		Iterator<DrugPlanDocument> iter = this.documents.iterator();
		while(iter.hasNext())
		{
			DrugPlanDocument document = iter.next();

			retval += document.getHTML(planId, planType);
		}

		return retval;
	}

	public void addDocument(DrugPlanDocument document)
	{
		this.documents.add(document);
	}

	public String getBrandName()
	{
		return brandName;
	}

	public void setBrandName(String brandName)
	{
		this.brandName = brandName;
		// The simple name drops every character outside A–Z, a–z and 0–9, so "Ab-C 1" becomes
		// "AbC1". A null name throws here.
		this.simpleBrandName = this.brandName.replaceAll("[^A-Za-z0-9]", "");
	}

	public DrugPlanDocument getLastDocument()
	{
		// Throws IndexOutOfBoundsException when no document has been added.
		return documents.get(documents.size() - 1);
	}

	public String getSimpleBrandName()
	{
		return simpleBrandName;
	}
}
