/*
 * File helpers that move a file or directory tree, and build paths under a "temp" folder in
 * app-specific storage, preferring the external files dir and falling back to internal.
 */
package com.torretro.android.core.utils

import android.content.Context
import java.io.File
import java.io.IOException

object LexiFileUtils {

    const val temp = "/temp"

    @Throws(IOException::class)
    fun copy(srcFile: File, destFile: File) {
        srcFile.copyRecursively(destFile, overwrite = true)
        deleteRecursive(srcFile)
    }

    /**
     * Children are deleted before their parent, since a non-empty directory can't be deleted.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.isDirectory) {
            fileOrDirectory.listFiles()!!.forEach { child ->
                deleteRecursive(child)
            }
        }
        fileOrDirectory.delete()
    }

    fun getTempFile(context: Context, fileName: String? = null): File {
        // fileName is appended as is, so it needs its own leading "/": "a.pdf" yields
        // ".../tempa.pdf".
        val path: String = if (fileName != null) {
            (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath + temp + fileName
        } else {
            (context.getExternalFilesDir(null) ?: context.filesDir).absolutePath + temp
        }
        return File(path)
    }

}
