/*
 * Value holder for one brand and drug match: the two names, a document id, a coverage number and
 * an all-drugs-covered flag, each set and read through plain accessors.
 */
package com.torretro.android.core.model.drugplans;

public class DrugPlanBrandNameHit
{
	private String brandName;
	private String drugName;
	private int documentId;
	private int coverage;
	private boolean allDrugsCovered;

	public DrugPlanBrandNameHit()
	{
		// Defaults are empty names, -1 for the document id and coverage, and false for the flag. A
		// -1 read back means the setter was never called or was given -1.
		this.brandName = "";
		this.drugName = "";
		this.documentId = -1;
		this.coverage = -1;
		this.allDrugsCovered = false;
	}

	public String getBrandName()
	{
		return brandName;
	}

	public void setBrandName(String brandName)
	{
		this.brandName = brandName;
	}

	public String getDrugName()
	{
		return drugName;
	}

	public void setDrugName(String drugName)
	{
		this.drugName = drugName;
	}

	public boolean allDrugsCovered()
	{
		return allDrugsCovered;
	}

	public int getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(int documentId)
	{
		this.documentId = documentId;
	}

	public int getCoverage()
	{
		return coverage;
	}

	public void setCoverage(int coverage)
	{
		this.coverage = coverage;
	}

	public void setAllDrugsCovered(boolean allDrugsCovered)
	{
		this.allDrugsCovered = allDrugsCovered;
	}
}
