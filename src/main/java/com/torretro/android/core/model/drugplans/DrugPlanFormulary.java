package com.torretro.android.core.model.drugplans;

/**
 * One formulary row of a category: the strength, the plan's formulary status, its cost index and a
 * note, each shown as one column by DrugPlanCategory.getHTML.
 */
public class DrugPlanFormulary
{
	private String strength;
	private String status;
	private String cost;
	private String note;

	public DrugPlanFormulary()
	{
		this.strength = "";
		this.status = "";
		this.cost = "";
		this.note = "";
	}

	public String getStrength()
	{
		return strength;
	}

	public void setStrength(String strength)
	{
		this.strength = strength;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getCost()
	{
		return cost;
	}

	public void setCost(String cost)
	{
		this.cost = cost;
	}

	public String getNote()
	{
		return note;
	}

	public void setNote(String note)
	{
		this.note = note;
	}
}
