/*
 * Static file helpers, callable from Kotlin and Java, for deleting, creating, moving and sizing
 * file trees, reading a text stream into a string, and streaming an OkHttp ResponseBody to disk.
 * create relies on delete to clear an existing path, and move and size walk directory listings
 * recursively. Errors are handled differently per helper: create and convertStreamToString throw,
 * move logs through ActivityUtils, and the ResponseBody writers print the trace and return null.
 */
package com.torretro.android.core.utils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.Locale
import okhttp3.ResponseBody

object FileUtils {
	@JvmStatic
	fun delete(fileOrDirectory: File?) {
		// Recurses depth-first so children are removed before their directory, because File.delete
		// fails on a non-empty directory. listFiles gives null for a plain file, which is then
		// deleted directly.
		if (fileOrDirectory != null && fileOrDirectory.exists()) {
			val files = fileOrDirectory.listFiles()
			if (files != null && files.size > 0) {
				for (file in files) {
					delete(file)
				}
			}
			fileOrDirectory.delete()
		}
	}

	@JvmStatic
	@JvmOverloads
	@Throws(IOException::class)
	fun create(file: File?, deleteFirst: Boolean = false) {
		if (file != null) {
			// With deleteFirst, the old file or whole tree is removed so that createNewFile makes
			// a new empty file. Without it, createNewFile leaves an existing file and its content
			// unchanged.
			if (deleteFirst && file.exists()) {
				delete(file)
			}
			file.parentFile.mkdirs()
			file.createNewFile()
		}
	}

	@JvmStatic
	fun move(source: File, destination: File) {
		if (!source.exists()) {
			val message = String.format(
				Locale.US,
				"%s directory doesn't exist, cannot move it.",
				source
			)
			Log.w("AccountManager", message)
			return
		}
		if (source.isDirectory) {
			if (!destination.exists()) {
				destination.mkdir()
			}
			for (file in source.listFiles()!!) {
				val newDestination = File(destination, file.name)
				move(file, newDestination)
			}
		} else {
			// Returns early for the same path because opening FileOutputStream on the destination
			// would truncate the source before it is read.
			if (source.absolutePath == destination.absolutePath) {
				return
			}
			try {
				if (!destination.parentFile.exists()) {
					destination.parentFile.mkdir()
				}
				FileInputStream(source).use { inStream ->
					FileOutputStream(destination).use { outStream ->
						val buffer = ByteArray(8096)

						var length: Int = inStream.read(buffer)
						while (length > -1) {
							outStream.write(buffer, 0, length)
							length = inStream.read(buffer)
						}
					}
				}
				// The source is removed only after the copy finishes, and deleteOnExit is a second
				// attempt if delete fails. On IOException the source stays in place.
				source.delete()
				source.deleteOnExit()
			} catch (e: IOException) {
				ActivityUtils.logError(e)
			}
		}
	}

	@JvmStatic
	fun size(dir: File): Long {
		var size: Long = 0
		var file: File
		val files = dir.listFiles()
		if (files != null) {
			// Sums file lengths recursively. For example, files of 100 and 50 bytes plus a
			// subfolder holding 25 bytes give 175. A path with a null listing counts as 0.
			for (i in files.indices) {
				file = files[i]
				if (file.isFile) {
					size += file.length()
				} else if (file.isDirectory) {
					size += size(file)
				}
			}
		}
		return size
	}

	@JvmStatic
	@Throws(Exception::class)
	fun convertStreamToString(inputStream: InputStream?): String {
		val reader = BufferedReader(
			InputStreamReader(inputStream)
		)
		val sb = StringBuilder()
		var line: String?
		reader.use {
			// readLine drops line terminators, so each line gets \n again. A non-empty stream
			// therefore yields text ending in \n, and an empty one yields an empty string.
			while (reader.readLine().also { line = it } != null) {
				sb.append(line).append("\n")
			}
		}

		return sb.toString()
	}

	/*
		Writes a ResponseBody to a file with the given name inside a folder
	 */
	@JvmStatic
	fun writeResponseBodyToFolder(
		body: ResponseBody,
		folder: File,
		name: String?
	): File? {
		val filePath = folder.toString() + File.separator + name
		val newfile = File(filePath)
		var inputStream: InputStream? = null
		var outputStream: OutputStream? = null

		try {
			val fileReader = ByteArray(4096)

			inputStream = body.byteStream()
			// FileOutputStream replaces any existing file at the path. On IOException null is
			// returned, and a partly written file may remain.
			outputStream = FileOutputStream(newfile)

			while (true) {
				val read = inputStream.read(fileReader)
				if (read == -1) {
					break
				}
				outputStream.write(fileReader, 0, read)
			}

			outputStream.flush()
		} catch (e: IOException) {
			e.printStackTrace()
			return null
		} finally {
			try {
				inputStream?.close()
				outputStream?.close()
			} catch (e: IOException) {
				e.printStackTrace()
			}
		}
		return newfile
	}


	/*
	Writes a ResponseBody to a File (fully qualified)
	 */
	@JvmStatic
	fun writeResponseBodyToFile(
		body: ResponseBody,
		file: File
	): File? {
		var inputStream: InputStream? = null
		var outputStream: OutputStream? = null

		try {
			val fileReader = ByteArray(4096)

			inputStream = body.byteStream()
			outputStream = FileOutputStream(file)

			while (true) {
				val read = inputStream.read(fileReader)
				if (read == -1) {
					break
				}
				outputStream.write(fileReader, 0, read)
			}

			outputStream.flush()
		} catch (e: IOException) {
			e.printStackTrace()
			return null
		} finally {
			try {
				inputStream?.close()
				outputStream?.close()
			} catch (e: IOException) {
				e.printStackTrace()
			}
		}
		return file
	}
}
