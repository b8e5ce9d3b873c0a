/*
 * Packs a directory tree into a zip archive, giving every entry the same fixed epoch timestamps so
 * entry times do not change between runs.
 */
package io.github.mg138.rloader.zip

import java.io.File
import java.nio.file.attribute.FileTime
import java.time.Instant
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ZipUtil {
    // Timestamp written to every entry
    val epoch = FileTime.from(Instant.EPOCH)

    fun zipAll(directory: File, out: File): File {
        return out.apply {
            ZipOutputStream(
                out.outputStream().buffered()
            ).use { zs ->
                directory.walkTopDown().forEach { file ->
                    val zipFileName = file.toRelativeString(directory) +
                            if (file.isDirectory) "/" else ""
                    // A trailing slash marks the entry as a directory, which ZipEntry recognizes.
                    val entry = ZipEntry(zipFileName)

                    // All three times are set so no time in the entry reflects the file.
                    entry.creationTime = epoch
                    entry.lastAccessTime = epoch
                    entry.lastModifiedTime = epoch

                    zs.putNextEntry(entry)

                    // Directory entries carry no data; only regular files are copied in.
                    if (file.isFile) {
                        file.inputStream().use { it.copyTo(zs) }
                    }
                }
            }
        }
    }
}
