package com.torretro.android.core

import com.torretro.android.core.activity.CalcActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class ModulesTest : ModuleScreenTest() {

    /** After sign-in and the account refresh, the calculator module downloads through the app's worker and CalcActivity lists its calculators. */
    @Test
    fun calculatorModuleDownloadsAndCalcActivityListsCalculators() {
        val main = signInWithModules("calc")
        assertTrue(File(app.filesDir, "calc/calc.db").exists())
        val calc = open(main, Module.Calculator, CalcActivity::class.java)
        val shown = texts(calc)
        for (t in listOf("Creatinine Clearance (Cockcroft-Gault)", "Body Mass Index (BMI)", "Body Surface Area (Mosteller)"))
            assertTrue("$t in $shown", shown.contains(t))
        assertTrue(!shown.contains("Calculator functions"))
        // Opening one shows its HTML calculator.
        click(calc, "Creatinine Clearance (Cockcroft-Gault)")
        val mono = follow(calc, com.torretro.android.core.activity.MonographActivity::class.java)
        val web = mono.findViewById<android.webkit.WebView>(R.id.wvMonoContent)
        waitFor { org.robolectric.Shadows.shadowOf(web).lastLoadDataWithBaseURL != null }
        val html = org.robolectric.Shadows.shadowOf(web).lastLoadDataWithBaseURL.data
        assertTrue(html, html.contains("<input"))
    }
}
