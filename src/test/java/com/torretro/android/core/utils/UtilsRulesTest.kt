/*
 * Exercises the string helpers (HTML entities and tag detection, charset repair, joining), the zip
 * extractor and the AES-plus-gzip file encryption. Each test writes only inside a TemporaryFolder
 * that JUnit creates fresh before every test and deletes after it.
 */
package com.torretro.android.core.utils

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import com.torretro.android.core.LexiAppTest
import java.io.File

/** The encodings the search, monograph and download jobs rest on. */
class UtilsRulesTest : LexiAppTest() {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun stringEncodings() {
        // Non-ASCII letters and the apostrophe are expected as decimal character references; the
        // other four markup characters are expected as named entities.
        assertEquals("M&#252;ller &amp; &lt;Co&gt; &quot;x&quot; &#39;y&#39;",
            StringUtils.stringByEncodingHTMLEntities("Müller & <Co> \"x\" 'y'"))
        assertTrue(StringUtils.hasHTMLTags("take <b>with</b> food"))
        // A bare less-than sign with no tag name after it must not count as a tag.
        assertFalse(StringUtils.hasHTMLTags("a < b"))
        // UTF-8 bytes misread as Latin-1 are expected to be repaired, while already correct text
        // passes unchanged.
        assertEquals("café", StringUtils.convertToUTF8("cafÃ©"))
        assertEquals("café", StringUtils.convertToUTF8("café"))
        assertEquals("1,2,3", StringUtils.convertArrayToDelimitedString(arrayOf("1", "2", "3"), ","))
    }

    @Test
    fun unzipWritesEntriesWhoseFoldersTheArchiveDoesNotList() {
        val zip = File(folder.root, "part.zip")
        java.util.zip.ZipOutputStream(zip.outputStream()).use {
            // No directory entries are written, so unzip must create x.cblite2/docs itself.
            it.putNextEntry(java.util.zip.ZipEntry("x.cblite2/docs/a.json"))
            it.write("{}".toByteArray())
            it.closeEntry()
        }
        val out = folder.newFolder("out")
        assertEquals(File(out, "x.cblite2/docs/a.json"), com.torretro.android.core.couchbase.utils.unzip(zip, out))
        assertEquals("{}", File(out, "x.cblite2/docs/a.json").readText())
    }

    @Test
    fun encryptedFileRoundTripNeedsTheSameKey() {
        val plain = File(folder.root, "notes.db").apply { writeBytes(ByteArray(3000) { (it % 251).toByte() }) }
        val original = plain.readBytes()
        // The output goes to the path plus .gz, and deleting the plain file means only a decrypt
        // can recreate it.
        assertTrue(AESEncryption.encryptAndGzipFile("device-key", plain.path))
        plain.delete()
        // CBC padding lets about one wrong key in 256 through; its output is never the original
        val wrongKeyDecrypted = AESEncryption.decryptAndUnGzipFile("other-key", plain.path + ".gz")
        assertFalse(wrongKeyDecrypted && plain.readBytes().contentEquals(original))
        // The output file exists exactly when the wrong-key decrypt reported success.
        assertEquals(wrongKeyDecrypted, plain.exists())
        // The .gz outlives the failed attempt, and the right key overwrites any output a wrong key
        // left.
        assertTrue(AESEncryption.decryptAndUnGzipFile("device-key", plain.path + ".gz"))
        assertArrayEquals(original, plain.readBytes())
    }
}
