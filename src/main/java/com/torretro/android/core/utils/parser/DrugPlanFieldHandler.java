/*
 * Rebuilds a nested tree of plan results from a SAX parse of nested map elements. mapLevel counts
 * the open map-like elements, and the depth decides whether an entry or key is read as a plan,
 * brand, form, category or formulary; documents and formularies elements are placed by their name
 * instead. Each new node and value is attached through result and its getLast chain to the most
 * recently added node, so parents must come before their children in the document. Element names
 * are matched case-sensitively.
 */
package com.torretro.android.core.utils.parser;

import android.content.Context;

import com.torretro.android.core.model.drugplans.DrugPlanBrand;
import com.torretro.android.core.model.drugplans.DrugPlanCategory;
import com.torretro.android.core.model.drugplans.DrugPlanDocument;
import com.torretro.android.core.model.drugplans.DrugPlanForm;
import com.torretro.android.core.model.drugplans.DrugPlanFormulary;
import com.torretro.android.core.model.drugplans.DrugPlanResult;
import com.torretro.android.core.model.drugplans.DrugPlanTherapeuticClass;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class DrugPlanFieldHandler extends DefaultHandler {

	private Context context;
	private ArrayList<DrugPlanResult> result;
	// nesting depth of map elements; decides what an entry or key belongs to
	int mapLevel;
	
	private String content;
	
	public DrugPlanFieldHandler(Context context)
	{
		this.context = context;
	}
	
	@Override
	public void startDocument()
	{
		mapLevel = 0;
		
		// A fresh list for each parse; getResult returns null until a document has started.
		result = new ArrayList<DrugPlanResult>();
	}
	
	@Override
    public void startElement(String uri, String localName, String name, Attributes attributes) 
	{
		// Reset at each start tag, so at a key's end tag content holds only the text inside that
		// key.
		content = "";
		
		// All four names count alike, so the depth rather than the name picks the node; for
		// example, map, map, formMap opens depth 3, where an entry becomes a form.
		if(localName.equals("map")||localName.equals("formMap")||localName.equals("therapeuticCategories")||localName.equals("formularyMap"))
			mapLevel++;
		else if(localName.equals("therapeuticClasses")) 
		{
			
			DrugPlanTherapeuticClass dptc = new DrugPlanTherapeuticClass();
			dptc.setDrugSubclass(attributes.getValue("subClass"));
			dptc.setDrugClass(attributes.getValue("drugClass"));
			// Goes to the last document of the last brand of the last result; if no result exists
			// yet, result.get(-1) throws IndexOutOfBoundsException.
			result.get(result.size()-1).getLastBrand().getLastDocument().addTherapeuticClass(dptc);
			
		}
		else if(localName.equals("formularies")) 
		{
			DrugPlanFormulary dpf = result.get(result.size()-1).getLastBrand().getLastDocument().getLastForm().getLastCategory().getLastFormulary();
			dpf.setCost(attributes.getValue("mCostIndex"));
			dpf.setStatus(attributes.getValue("mFormularyStatus"));
			
		}
		else if(localName.equals("documents")) 
		{
			DrugPlanDocument document = new DrugPlanDocument(context);
			result.get(result.size()-1).getLastBrand().addDocument(document);
		}
		else if(localName.equals("entry"))
		{
			// Depth 1 starts a new plan result, depths 2 to 5 add a brand, form, category or
			// formulary under the latest nodes, and any other depth adds nothing.
			if(mapLevel==1)
			{
				
				DrugPlanResult thisResult = new DrugPlanResult(context);
				result.add(thisResult);
			}
			else if(mapLevel==2)
			{
				DrugPlanBrand dpb = new DrugPlanBrand();
				result.get(result.size()-1).addBrand(dpb);
			}
			else if(mapLevel==3)
			{
				DrugPlanForm dpf = new DrugPlanForm(context);
				result.get(result.size()-1).getLastBrand().getLastDocument().addForm(dpf);
			}
			else if(mapLevel==4)
			{
				result.get(result.size()-1).getLastBrand().getLastDocument().getLastForm().addCategory(new DrugPlanCategory(context));
			}
			else if(mapLevel==5)
			{
				result.get(result.size()-1).getLastBrand().getLastDocument().getLastForm().getLastCategory().addFormulary(new DrugPlanFormulary());
			}
		}
		else if(localName.equals("key"))
		{
			if(mapLevel==4)
			{
				// the key at this level names the therapeutic class of the category
				DrugPlanCategory dpc = result.get(result.size()-1).getLastBrand().getLastDocument().getLastForm().getLastCategory();
				DrugPlanTherapeuticClass dptc = new DrugPlanTherapeuticClass();
				dptc.setDrugSubclass(attributes.getValue("subClass"));
				dptc.setDrugClass(attributes.getValue("drugClass"));
				
				dpc.setTClass(dptc);
			}
		}
		
	}
	
	@Override
	public void characters(final char[] ac, final int i, final int j)
    {
		content += new String(ac, i, j);
    }
	
	@Override
    public void endElement(String uri, String localName, String name) 
	{
		if(localName.equals("map")||localName.equals("formMap")||localName.equals("therapeuticCategories")||localName.equals("formularyMap"))
			mapLevel--;
		else if(localName.equals("key"))
		{
			// At depth 1 the key text is the plan id, so <key>42</key> gives 42; non-numeric text,
			// including surrounding whitespace, throws NumberFormatException.
			if(mapLevel==1)
			{
				result.get(result.size()-1).setPlanId(Integer.valueOf(content));
			}
			else if(mapLevel==2)
			{
				result.get(result.size()-1).getLastBrand().setBrandName(content);
			}
			else if(mapLevel==3)
			{
				result.get(result.size()-1).getLastBrand().getLastDocument().getLastForm().setFormName(content);
			}
			else if(mapLevel==5)
			{
				result.get(result.size()-1).getLastBrand().getLastDocument().getLastForm().getLastCategory().getLastFormulary().setStrength(content);
			}
		}
		else if(localName.equals("m_notes"))
		{
			result.get(result.size()-1).getLastBrand().getLastDocument().getLastForm().getLastCategory().getLastFormulary().setNote(content);
		}
		else if(localName.equals("entry"))
		{
			
		}
		else if(localName.equals("documents"))
		{
		}
		
    }
	
	public List<DrugPlanResult> getResult()
	{
		return result;
	}
}
