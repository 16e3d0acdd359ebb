/*
 * Collects the text of one compatibility study row (up to two drugs, an optional solution and a
 * finding) through setters, and toHtml renders it as a two-row table built from div elements with
 * rTable, rTableRow and rTableCell classes. The first row labels the columns and the second fills
 * them. Both rows apply the same null checks on drug2Name and solutionName, so header and data
 * cells stay in step. Missing details are written as TRISSELS_HEADER_NO_INFORMATION, and
 * setSymbolText turns three letter codes into image markup for the Finding column.
 */
package com.torretro.android.core.model.trissels;

public class TrisselsStudyHeader {

	
	/**
	 * Placeholder written into a cell line wherever the matching field is null, so each cell keeps
	 * its line layout.
	 */
	public static final String TRISSELS_HEADER_NO_INFORMATION = "&amp;nbsp;";

	private String drug1Name;
	private String drug1Concentration;
	private String drug1ConcentrationUnits;
	private String drug1Manufacturer;
	private String drug1Vehicle;
	private String drug2Name;
	private String drug2Concentration;
	private String drug2ConcentrationUnits;
	private String drug2Manufacturer;
	private String drug2Vehicle;
	private String solutionName;
	private String solutionConcentration;
	private String solutionConcentrationUnits;
	private String solutionManufacturer;
	private String symbolText;

	/**
	 * Constructor
	 */
	public TrisselsStudyHeader() {

	}



	/**
	 * @param drug1Name the drug1Name to set
	 */
	public void setDrug1Name(String drug1Name) {
		this.drug1Name = drug1Name;
	}


	/**
	 * @param drug1Concentration the drug1Concentration to set
	 */
	public void setDrug1Concentration(String drug1Concentration) {
		this.drug1Concentration = drug1Concentration;
	}


	/**
	 * @param drug1ConcentrationUnits the drug1ConcentrationUnits to set
	 */
	public void setDrug1ConcentrationUnits(String drug1ConcentrationUnits) {
		this.drug1ConcentrationUnits = drug1ConcentrationUnits;
	}


	/**
	 * @param drug1Manufacturer the drug1Manufacturer to set
	 */
	public void setDrug1Manufacturer(String drug1Manufacturer) {
		this.drug1Manufacturer = drug1Manufacturer;
	}


	/**
	 * @param drug1Vehicle the drug1Vehicle to set
	 */
	public void setDrug1Vehicle(String drug1Vehicle) {
		this.drug1Vehicle = drug1Vehicle;
	}


	/**
	 * @param drug2Name the drug2Name to set
	 */
	public void setDrug2Name(String drug2Name) {
		this.drug2Name = drug2Name;
	}


	/**
	 * @param drug2Concentration the drug2Concentration to set
	 */
	public void setDrug2Concentration(String drug2Concentration) {
		this.drug2Concentration = drug2Concentration;
	}


	/**
	 * @param drug2ConcentrationUnits the drug2ConcentrationUnits to set
	 */
	public void setDrug2ConcentrationUnits(String drug2ConcentrationUnits) {
		this.drug2ConcentrationUnits = drug2ConcentrationUnits;
	}


	/**
	 * @param drug2Manufacturer the drug2Manufacturer to set
	 */
	public void setDrug2Manufacturer(String drug2Manufacturer) {
		this.drug2Manufacturer = drug2Manufacturer;
	}


	/**
	 * @param drug2Vehicle the drug2Vehicle to set
	 */
	public void setDrug2Vehicle(String drug2Vehicle) {
		this.drug2Vehicle = drug2Vehicle;
	}


	/**
	 * @param solutionName the solutionName to set
	 */
	public void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}


	/**
	 * @param solutionConcentration the solutionConcentration to set
	 */
	public void setSolutionConcentration(String solutionConcentration) {
		this.solutionConcentration = solutionConcentration;
	}


	/**
	 * @param solutionConcentrationUnits the solutionConcentrationUnits to set
	 */
	public void setSolutionConcentrationUnits(String solutionConcentrationUnits) {
		this.solutionConcentrationUnits = solutionConcentrationUnits;
	}


	/**
	 * @param solutionManufacturer the solutionManufacturer to set
	 */
	public void setSolutionManufacturer(String solutionManufacturer) {
		this.solutionManufacturer = solutionManufacturer;
	}


	/**
	 * @param string the symbolText to set
	 */
	public void setSymbolText(String string) {
		// Matching is exact and case-sensitive, and equals is called on the argument, so a null
		// argument throws NullPointerException; "C", "U" and "I" each become a centered 42 by 42
		// image from the app assets, while any other value, such as "X", is stored and later
		// printed as given.
		if (string.equals("C")){
			symbolText = "<div align=\"center\"><img src=\"file:///android_asset/ivc_compatible.png\" height=\"42\" width=\"42\" align=\"middle\"/></div>";
		} else if (string.equals("U")){
			symbolText = "<div align=\"center\"><img src=\"file:///android_asset/ivc_conflict.png\" height=\"42\" width=\"42\" align=\"middle\"/></div>";
		} else if (string.equals("I")){
			symbolText = "<div align=\"center\"><img src=\"file:///android_asset/ivc_incompatible.png\" height=\"42\" width=\"42\" align=\"middle\"/></div>";
		} else {
			symbolText = string;
		}
	}
	
	
	/**
	 * Only reads fields, so it can be called repeatedly; setters must run first, because unset
	 * fields stay null and are treated as missing or, for drug2Name and solutionName, drop their
	 * column.
	 */
	public String toHtml(){

		StringBuilder htmlString = new StringBuilder();

		// The header row always starts with Drug 1 and ends with Finding; Drug 2 and Solution
		// labels go between them only when those names are set, giving two to four columns.
		htmlString.append("<div class=\"rTable\"><div class=\"rTableRow\" style=\"background-color: Gainsboro;\"><div class=\"rTableCell\"><b>Drug 1</b></div>");

		if (drug2Name != null){
			htmlString.append("<div class=\"rTableCell\"><b>Drug 2</b></div>");
		}

		if (solutionName != null){
			htmlString.append("<div class=\"rTableCell\"><b>Solution</b></div>");
		}
		// The extra closing div ends the header row before the data row opens.
		htmlString.append("<div class=\"rTableCell\"><b>Finding</b></div></div>");

		htmlString.append("<div class=\"rTableRow\">");
		htmlString.append("<div class=\"rTableCell\"><b>").append(drug1Name).append("</b><br />");
		// Concentration and units print together, as in "5 mg/mL", only when both are set; if
		// either is null the whole line becomes the placeholder.
		if (drug1Concentration != null && drug1ConcentrationUnits != null){
			htmlString.append(drug1Concentration).append(" ").append(drug1ConcentrationUnits).append("<br />");
		} else {
			htmlString.append(TRISSELS_HEADER_NO_INFORMATION).append("<br />");
		}
		if (drug1Manufacturer !=null){
			htmlString.append("(").append(drug1Manufacturer).append(")<br />");
		} else {
			htmlString.append(TRISSELS_HEADER_NO_INFORMATION).append("<br />");
		}

		if (drug1Vehicle != null){
			htmlString.append("Vehicle:<b> ").append(drug1Vehicle).append("</b></div>");
		} else {
			htmlString.append(TRISSELS_HEADER_NO_INFORMATION).append("</div>");
		}

		// Same test as the Drug 2 header label, so this cell appears exactly when that column
		// exists.
		if (drug2Name != null){
			htmlString.append("<div class=\"rTableCell\"><b>").append(drug2Name).append("</b><br />");

			if (drug2Concentration != null && drug2ConcentrationUnits != null){
				htmlString.append(drug2Concentration).append(" ").append(drug2ConcentrationUnits).append("<br />");
			} else {
				htmlString.append(TRISSELS_HEADER_NO_INFORMATION).append("<br />");
			}
			if(drug2Manufacturer != null){
				htmlString.append("(").append(drug2Manufacturer).append(")<br />");
			} else {
				htmlString.append(TRISSELS_HEADER_NO_INFORMATION).append("<br />");
			}
			if (drug2Vehicle != null){
				htmlString.append("Vehicle: <b>").append(drug2Vehicle).append("</b></div>");
			} else {
				htmlString.append(TRISSELS_HEADER_NO_INFORMATION).append("</div>");
			}
		}

		if (solutionName != null){
			htmlString.append("<div class=\"rTableCell\"><b>").append(solutionName).append("</b><br />");
			// Unlike the drug cells, a null concentration becomes the placeholder and null units
			// become empty text, so concentration "5" with no units prints "5 " before the line
			// break.
			htmlString.append(solutionConcentration != null ? solutionConcentration: TRISSELS_HEADER_NO_INFORMATION).append(" ").append(solutionConcentrationUnits != null ? solutionConcentrationUnits : "").append("<br />");
			// The solution cell has no vehicle line, so the manufacturer line closes the cell.
			if (solutionManufacturer != null){
				htmlString.append("(").append(solutionManufacturer).append(")</div>");
			} else {
				htmlString.append(TRISSELS_HEADER_NO_INFORMATION).append("</div>");
			}
		}

		// The Finding cell is always last and holds whatever setSymbolText stored, image markup or
		// the raw code.
		htmlString.append("<div class=\"rTableCell\">").append(symbolText).append("</div>");
		// Closes the data row and then the outer rTable container.
		htmlString.append("</div></div>");

		return htmlString.toString();
	}
}
