/*
 * Scans a directory one level deep. It gathers the directory's own plain files with their
 * modification dates, plus one entry per direct subdirectory. Any error during the scan is
 * swallowed, and the entries collected up to that point are returned.
 */
package unnamed

import java.io.File
import java.util.Date

object FileTreeScanner {

    class DirectoryEntry(
        val dirName: String,
        val files: List<FileEntry>
    )

    class FileEntry(
        val name: String,
        val lastModified: Date
    )

    /**
     * Lists the files of [dir] and of its direct subdirectories.
     */
    fun listDirectoryTree(dir: File): List<DirectoryEntry> {

        val result = arrayListOf<DirectoryEntry>()

        try {

            if (dir.exists() && dir.isDirectory) {

                val files = listFileEntries(dir)

                // The top directory is left out when it holds no plain files, but each
                // subdirectory is added even when its file list is empty.
                if (files.isNotEmpty()) {
                    result.add(
                        DirectoryEntry(
                            dirName = dir.name,
                            files = files
                        )
                    )
                }

                val roots = dir.listFiles()

                roots?.forEach { d ->
                    if (d.isDirectory) {
                        result.add(
                            DirectoryEntry(
                                dirName = d.name,
                                files = listFileEntries(
                                    dir = d
                                )
                            )
                        )
                    }
                }

            }

        } catch (e: Throwable) {

        }

        return result

    }

    private fun listFileEntries(dir: File): List<FileEntry> {
        val files = mutableListOf<FileEntry>()
        // A null from listFiles, such as for an unreadable path, gives an empty list; nested
        // directories are skipped here.
        dir.listFiles()?.forEach { f ->
            if (f.isFile) {
                files.add(FileEntry(f.name, Date(f.lastModified())))
            }
        }
        return files
    }

}
