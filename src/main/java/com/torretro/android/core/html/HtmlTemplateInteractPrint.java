/*
 * Builds the HTML for a printable interaction summary from asset templates. The constructor loads
 * the page template and stamps the current year. setDrugList fills in a comma-joined list of
 * distinct drug names. setItems or setAllItems render one item template per pair into a section
 * template, and that section is placed into the page. Call the setters before getTemplate, which
 * returns the page template's content.
 */
package com.torretro.android.core.html;

import android.content.res.Resources;

import com.torretro.android.core.R;
import com.torretro.android.core.model.analysis.AnalysisItem;
import com.torretro.android.core.model.analysis.AnalysisPair;
import com.torretro.android.core.model.analysis.AnalysisSection;
import com.torretro.android.core.model.analysis.DrugAllergyPair;
import com.torretro.android.core.utils.IOUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class HtmlTemplateInteractPrint {

    private AssetResourceLoader loader = null;
    private HtmlTemplate templateBuilder = null;
    private Resources resources;

    public HtmlTemplateInteractPrint(Resources resources) {
        super();
        this.resources = resources;
        // The loader must exist before the page template is built, since the template reads its
        // file through it; the year is set only once that template exists.
        loader = new AssetResourceLoader(resources);
        templateBuilder = new HtmlTemplate(loader, "interact-summary-print.html");
        setCurrentYear();
    }


    private void setCurrentYear() {

        // Uses the device's default locale and time zone, and is evaluated once when this object
        // is built, not when getTemplate is called.
        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy");
        String currentYear = currentDate.format(GregorianCalendar.getInstance().getTime());

        templateBuilder.set("$current-year$", currentYear);
    }

    public void setDrugList(List<AnalysisSection> allSelections) {

        StringBuilder builder = new StringBuilder();

        ArrayList<String> drugNames = new ArrayList<String>();

        // Names are kept in first-seen order across all sections, and a name that repeats in
        // another section is written once. For example, sections [A, B] and [B, C] give "A,B,C",
        // with no space after the commas.
        for (AnalysisSection section : allSelections) {
            List<AnalysisItem> items = section.getSelection();
            for (AnalysisItem item : items) {
                if (!drugNames.contains(item.getName())) {
                    // A comma goes before every newly added name except the first.
                    if (!drugNames.isEmpty()) {
                        builder.append(",");
                    }
                    drugNames.add(item.getName());
                    builder.append(item.getName());
                }
            }
        }

        templateBuilder.set("$drug-list$", builder.toString());
    }

    public void setItems(List<AnalysisPair> items) {

        // Each pair becomes one item template holding its severity letter and the two names joined
        // by a line-break tag; the items are concatenated into a single section under the
        // interactions title.
        HtmlTemplate sectionTemplate = new HtmlTemplate(loader, "interact-summary-section.html");
        sectionTemplate.set("$section-title$", resources.getString(R.string.interactions_title));

        StringBuilder sectionBuilder = new StringBuilder();
        for (AnalysisPair item : items) {
            HtmlTemplate alertItemTemplate = new HtmlTemplate(loader, "interact-summary-item.html");

            String severity = convertLevelToSeverity(item.getLevel());
            alertItemTemplate.set("$severity$", severity);
            alertItemTemplate.set("$item-title$", item.getBaseItem().getName() + "</br>" + item.getInteractingItem().getName());

            sectionBuilder.append(alertItemTemplate.getContentHtml().toString());
        }
        sectionTemplate.set("$section-items$", sectionBuilder.toString());

        // setItems and setAllItems both fill this same page placeholder with one section.
        templateBuilder.set("$interact-summary-sections$", sectionTemplate.getContentHtml().toString());
    }

    /**
     * Like setItems, but drug-allergy pairs come first and interaction pairs follow, all in one
     * section; each allergy item shows the drug name above the allergy name.
     */
    public void setAllItems(List<DrugAllergyPair> allegyItems, List<AnalysisPair> interactionItems) {
        HtmlTemplate sectionTemplate = new HtmlTemplate(loader, "interact-summary-section.html");
        sectionTemplate.set("$section-title$", resources.getString(R.string.interactions_title));

        StringBuilder sectionBuilder = new StringBuilder();
        for (DrugAllergyPair item : allegyItems) {
            HtmlTemplate alertItemTemplate = new HtmlTemplate(loader, "interact-summary-item.html");

            String severity = convertLevelToSeverity(item.getLevel());
            alertItemTemplate.set("$severity$", severity);
            alertItemTemplate.set("$item-title$", item.getAnanlysisDrug().getName() + "</br>" + item.getAllergy().getName());

            sectionBuilder.append(alertItemTemplate.getContentHtml().toString());
        }

        for (AnalysisPair item : interactionItems) {
            HtmlTemplate alertItemTemplate = new HtmlTemplate(loader, "interact-summary-item.html");

            String severity = convertLevelToSeverity(item.getLevel());
            alertItemTemplate.set("$severity$", severity);
            alertItemTemplate.set("$item-title$", item.getBaseItem().getName() + "</br>" + item.getInteractingItem().getName());

            sectionBuilder.append(alertItemTemplate.getContentHtml().toString());
        }


        sectionTemplate.set("$section-items$", sectionBuilder.toString());

        templateBuilder.set("$interact-summary-sections$", sectionTemplate.getContentHtml().toString());
    }

    /**
     * Maps 1 to A, 2 to B, 3 to C and 4 to D; any other level, including 0 or a negative value,
     * gives X. For example, a pair with level 3 is rendered with severity C.
     */
    private String convertLevelToSeverity(int level) {
        String severity = "X";
        switch (level) {
            case 1:
                severity = "A";
                break;
            case 2:
                severity = "B";
                break;
            case 3:
                severity = "C";
                break;
            case 4:
                severity = "D";
                break;
            default:
                severity = "X";
                break;
        }
        return severity;
    }

    public String getTemplate() {
        return templateBuilder.getContentHtml().toString();
    }

    /**
     * HTML template resource loader
     */
    class AssetResourceLoader implements HtmlTemplate.ResourceLoader {

        Resources resources;

        public AssetResourceLoader(Resources resources) {
            super();
            this.resources = resources;
        }

        @Override
        public CharSequence getResource(String name) {
            // Reads the named file from the app's assets as text. If opening or reading fails, the
            // stack trace is printed and an empty string is returned, so a missing template
            // produces empty content instead of an exception.
            try {
                return IOUtils.readInputStreamToString(resources.getAssets().open(name));
            } catch (IOException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

}
