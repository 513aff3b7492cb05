/*
 * Formats a directory entry as its name and file count, e.g. "logs files=4", for LogManager's
 * summary.
 */
package unnamed

object LogSummaryFormatter : (FileTreeScanner.DirectoryEntry) -> CharSequence
{
    override fun invoke(it: FileTreeScanner.DirectoryEntry): CharSequence
    {
        return "${it.dirName} files=${it.files.size}"
    }
}
