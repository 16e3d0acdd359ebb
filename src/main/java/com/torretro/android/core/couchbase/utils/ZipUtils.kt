/*
 * Extracts a zip archive into a target directory and can report byte progress while writing. unzip
 * walks the entries of one ZipInputStream in order. It checks each entry's resolved path with
 * isInsideDirectory, then creates directories or copies the entry's bytes. When a listener is
 * given, countZippedSize first opens the archive separately to sum the entry sizes used as the
 * progress total. Any exception is printed and turns the result into null.
 */
package com.torretro.android.core.couchbase.utils

import com.torretro.android.core.network.general.ProgressListener

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Collections
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream

fun unzip(
  zipFile: File?,
  targetDirectory: File?,
  progressListener: ProgressListener? = null,
): File? {
  val targetDirectoryPath = targetDirectory?.absolutePath
  var openedStream: ZipInputStream? = null
  try {
    val zipStream = ZipInputStream(zipFile?.let { FileInputStream(it) })
    openedStream = zipStream
    var ze: ZipEntry?
    var totalSizeEntry = 0L
    // The total is the sum of the declared uncompressed entry sizes, which matches the bytes
    // written below; it is 0 if the archive could not be read.
    val zippedTotalSize: Long? = if (progressListener != null) countZippedSize(zipFile) else null
    var targetFile: File? = null

    while (zipStream.nextEntry.also { ze = it } != null) {
      targetFile = File(targetDirectoryPath + File.separator + ze?.name)
      // An entry such as "../x" resolves outside the target and throws here. Entries already
      // extracted stay on disk and the catch below returns null.
      if (!isInsideDirectory(targetFile, targetDirectoryPath)) {
        throw SecurityException("Zip entry is outside of the target directory: ${ze?.name}")
      }

      if (ze?.isDirectory == false) {
        targetFile.parentFile?.mkdirs()
        FileOutputStream(targetFile).use { fileOutputStream ->
          BufferedOutputStream(fileOutputStream).use { bos ->
            val bytesIn = ByteArray(1024)
            var read = 0

            while (zipStream.read(bytesIn).also { read = it } != -1) {
              bos.write(bytesIn, 0, read)
              // progress read
              if (progressListener != null) {
                totalSizeEntry += read
                with(progressListener) {
                  if (zippedTotalSize != null) {
                    // The byte count runs across all entries, so with entries of 600 and 400 bytes
                    // the last update is (1000, 1000, true).
                    update(totalSizeEntry, zippedTotalSize, totalSizeEntry == zippedTotalSize)
                  }
                }
              }
            }
          }
        }
        zipStream.closeEntry()
      } else {
        if (!targetFile.isDirectory) {
          targetFile.mkdirs()
        }
      }
    }
    zipStream.close()
    // Returns the file of the last entry, not the directory: entries "a/" then "a/b.txt" return
    // a/b.txt. It returns null for an archive with no entries.
    return targetFile
  } catch (ex: Exception) {
    ex.printStackTrace()
    // Closes the stream if it was opened and ignores any error from closing it.
    runCatching { openedStream?.close() }
    return null
  }
}

private fun isInsideDirectory(file: File, directoryPath: String?): Boolean {
  val basePath = File(directoryPath.toString()).canonicalPath
  val filePath = file.canonicalPath
  // The appended separator stops a sibling such as /out2 from matching the base /out. Canonical
  // paths resolve ".." and symlinks before the comparison.
  return filePath == basePath || filePath.startsWith(basePath + File.separator)
}

fun countZippedSize(zipFile: File?): Long {
  var result = 0L
  try {
    ZipFile(zipFile).use { zf ->
      Collections.list(zf.entries()).forEach {
        // Adds each entry's declared size; if reading fails, the partial sum so far is returned.
        result += it.size
      }
    }
  } catch (ex: Exception) {
    ex.printStackTrace()
  }
  return result
}
