package com.torretro.android.core

import com.torretro.android.core.activity.CalcActivity
import com.torretro.android.core.enums.Module
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class NoModuleTest : ModuleScreenTest() {

    /** Without its database the calculator module shows NoModuleFragment; its Download button fetches the module through the app's worker and the module opens. */
    @Test
    fun calculatorWithoutDatabaseOffersDownloadThenOpens() {
        val main = signInWithModules()
        assertTrue(!File(app.filesDir, "calc/calc.db").exists())
        val calc = open(main, Module.Calculator, CalcActivity::class.java)
        assertTrue(texts(calc).toString(), texts(calc).contains("Calculators needs its data to be downloaded."))
        click(calc, "Download")
        var started: android.content.Intent? = null
        waitFor(30, calc) { started = nextStarted(calc); started != null }
        assertTrue(File(app.filesDir, "calc/calc.db").exists())
        val opened = launch(CalcActivity::class.java, started!!).also { idle(300) }
        assertTrue(texts(opened).toString(), texts(opened).contains("Body Mass Index (BMI)"))
    }
}
