/*
 * Wraps content in an HTML page in three steps. getContentHeader returns an open StringBuilder
 * ending at the body tag, the caller appends the body markup, and appendFooterToContent closes the
 * document. The header carries a viewport tag, the CSS theme from the account manager's notesDb,
 * the bundled jQuery and monograph.js scripts, and two inline toggle functions.
 */
package com.torretro.android.core.utils

import com.torretro.android.core.model.LexiApplication

class ContentBuilderUtils {

    fun getContentHeader(application: LexiApplication): StringBuilder {
        val contentHeader = StringBuilder()

        contentHeader.append("<html><head>")
        contentHeader.append("<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=2.0; minimum-scale=.5 user-scalable=1;\"/>")
        // The theme CSS is read anew on each call, so every header reflects the theme current at
        // build time.
        contentHeader.append("<style type=\"text/css\">" + application.getAccountManager().notesDb.getCSSTheme() + "</style>")

        // inject javascript command to collapse sections
        contentHeader.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>")

        // Add jquery javascript file
        contentHeader.append("<script src=\"file:///android_asset/scripts/jquery-1.7.2-min.js\" rel=\"stylesheet\" type=\"text/javascript\"></script>")

        // Add monograph JavaScript
        contentHeader.append("<script src=\"file:///android_asset/scripts/monograph.js\" type=\"text/javascript\"></script>")

        // Flips an element's class between headerExpanded and headerCollapsed, or between the
        // header_warning pair. An element with any other class is left unchanged.
        contentHeader.append("<script language=\"javascript\">" +
                "function toggleHeaderExpanded(name){ " +
                "obj = document.getElementById(name); " +
                "if(obj.className == \"headerExpanded\") { obj.className = \"headerCollapsed\"; } " +
                "else if(obj.className == \"headerCollapsed\") { obj.className = \"headerExpanded\"; } " +
                "else if(obj.className == \"header_warningCollapsed\") { obj.className = \"header_warningExpanded\"; } " +
                "else if(obj.className == \"header_warningExpanded\") { obj.className = \"header_warningCollapsed\"; } " +
                "}" +
                "</script>"
        )
        // An element whose display is unset (an empty string) is not "none", so the first call
        // hides it rather than showing it.
        contentHeader.append("<script language=\"javascript\">" +
                "function collapse(name){ " +
                "obj = document.getElementById(name); " +
                "if(\"none\" == obj.style.display){ " +
                "obj.style.display = \"block\"; } " +
                "else { obj.style.display = \"none\"; }" +
                " }" +
                "</script>"
        )
        contentHeader.append("</head><body>")

        return contentHeader
    }

    /**
     * Call this only after the body markup has been appended, since it closes body and html. Its
     * collapse call then runs after that markup.
     */
    fun appendFooterToContent(content: StringBuilder) {
        // inject javascript command to collapse sections
        content.append("<script language=\"javascript\">collapseFieldContentThatShouldBeHidden();</script>")

        content.append("</body></html>")
    }
}
