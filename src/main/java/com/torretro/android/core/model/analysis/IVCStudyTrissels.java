/*
 * Models one compatibility study between two drugs, with each drug's concentration, units and
 * vehicle plus a numeric compatibility level. Its title comes from a string resource, and its
 * content is built by the IVCDatabase it was created with, which receives the study itself.
 * Studies sort by compatibility level, then by the first drug's concentration, then by the
 * second's, so a sorted list groups studies by level.
 */
package com.torretro.android.core.model.analysis;

import com.torretro.android.core.R;
import com.torretro.android.core.dao.IVCDatabase;
import com.torretro.android.core.dao.UpdatableDatabase;
import com.torretro.android.core.model.Document;

public class IVCStudyTrissels extends Document implements Comparable<IVCStudyTrissels> {

	private String drug1_name;
	private String drug2_name;
	private String drug1_concentration;
	private String drug2_concentration;
	private String drug1_units;
	private String drug2_units;
	/**
	 * Primary sort key in compareTo; lower levels sort first.
	 */
	private int compatibility_level;
	private String drug1_vehicle;
	private String drug2_vehicle;
	
	public IVCStudyTrissels(int docId, 
			String drug1,
			String drug2,
			String drug1_conc,
			String drug2_conc,
			String drug1_units,
			String drug2_units,
			String drug1_vehicle,
			String drug2_vehicle,
			int compatibilityCode,
			UpdatableDatabase dao) {
		super(docId, dao);
		drug1_name = drug1;
		drug2_name = drug2;
		drug1_concentration = drug1_conc;
		drug2_concentration = drug2_conc;
		this.drug1_units = drug1_units;
		this.drug2_units = drug2_units;
		compatibility_level = compatibilityCode;
		this.drug1_vehicle = drug1_vehicle;
		this.drug2_vehicle = drug2_vehicle;
	}
	
	@Override
	public String getName() {
		// Every study returns the same resource title, whatever its drugs, and getString needs the
		// DAO to supply a Context.
		return mDAO.getContext().getString(R.string.compatibility_title);
	}

	@Override
	public String getContent() {
		// mDAO must be an IVCDatabase or this cast throws ClassCastException; the database reads
		// this study's fields to build the text.
		return ((IVCDatabase)mDAO).getContentForTrisselsStudy(this);
	}

	public String getDrug1_name() {
		return drug1_name;
	}

	public String getDrug2_name() {
		return drug2_name;
	}

	public String getDrug1_concentration() {
		return drug1_concentration;
	}

	public String getDrug2_concentration() {
		return drug2_concentration;
	}

	public String getDrug1_units() {
		return drug1_units;
	}

	public String getDrug2_units() {
		return drug2_units;
	}

	public int getCompatibility_level() {
		return compatibility_level;
	}

	public String getDrug1_vehicle() {
		return drug1_vehicle;
	}

	public String getDrug2_vehicle() {
		return drug2_vehicle;
	}

	@Override
	public int compareTo(IVCStudyTrissels another) {
		// A difference in level decides the order by itself, ascending: a level-1 study sorts
		// before a level-3 one whatever their concentrations.
		if(getCompatibility_level() != another.getCompatibility_level()){
			Integer thisLevel = getCompatibility_level();
			Integer otherLevel = another.getCompatibility_level();
			return thisLevel.compareTo(otherLevel);
		}
		/////////////// levels are equal //////////////////////////
		try{
			// Concentrations are compared as floats only when both are non-null and the text
			// differs, ignoring case. This gives numeric order: "10" sorts after "2.5". A value
			// that does not parse sorts after every number, and such values compare as text.
			if(getDrug1_concentration() != null && another.getDrug1_concentration() != null
					&& !getDrug1_concentration().equalsIgnoreCase(another.getDrug1_concentration())){
				return compareConcentration(getDrug1_concentration(),
					another.getDrug1_concentration());
			}
			// Reached only when the drug 1 concentrations are equal ignoring case or either one is
			// null; a null concentration gives no order at all rather than sorting as smaller.
			if(getDrug2_concentration() != null && another.getDrug2_concentration() != null
					&& !getDrug2_concentration().equalsIgnoreCase(another.getDrug2_concentration())){
				return compareConcentration(getDrug2_concentration(),
					another.getDrug2_concentration());
			}
		} catch (NumberFormatException e){
			/*fail silently,no need to insert log here*/
		}
		// Equal when neither concentration pair decides, e.g. same level, "5" and "5" for drug 1,
		// and a null for drug 2.
		return 0;
	}

	/**
	 * Parses each side on its own, so one bad value does not stop the other counting as a number.
	 * Examples: "2.5" vs "10" gives -1 from Float.compareTo, and "n/a" vs "N/B" gives a negative
	 * text result.
	 */
	private static int compareConcentration(String a, String b) {
		Float numA = null;
		Float numB = null;
		try { numA = Float.valueOf(a); } catch (NumberFormatException e) { /* not a number */ }
		try { numB = Float.valueOf(b); } catch (NumberFormatException e) { /* not a number */ }
		// Float.compareTo puts NaN above every number, so a concentration written "NaN" sorts
		// after all other parsed numbers.
		if (numA != null && numB != null) return numA.compareTo(numB);
		if (numA != null) return -1;
		if (numB != null) return 1;
		return a.compareToIgnoreCase(b);
	}

}
