/*
 * Turns a byte count into a short readable size, dividing by 1024 for each larger unit and
 * printing one decimal place through NumberFormatter2 above the byte range.
 */
package unnamed

object ByteSizeFormatter {
    fun formatSize(bytes: Long): String {
        val sb: StringBuilder
        // Values below 1024, including any negative count, are printed whole with no division.
        if (bytes < 1024) {
            sb = StringBuilder()
            sb.append(bytes)
            sb.append(" B")
            return sb.toString()
        }
        // Example: 1536 bytes gives kb 1.5, so the Kb branch applies; the Gb branch has no upper
        // cap.
        val kb = bytes.toFloat() / 1024.0f
        if (kb < 1024.0f) {
            val formatFloat = NumberFormatter2.formatFloat(kb, 1)
            sb = StringBuilder()
            sb.append(formatFloat)
            sb.append(" Kb")
            return sb.toString()
        }
        val mb = kb / 1024.0f
        return if (mb < 1024.0f) {
            val formatFloat2 = NumberFormatter2.formatFloat(mb, 1)
            sb = StringBuilder()
            sb.append(formatFloat2)
            sb.append(" Mb")
            sb.toString()
        } else {
            val formatFloat3 = NumberFormatter2.formatFloat(mb / 1024.0f, 1)
            sb = StringBuilder()
            sb.append(formatFloat3)
            sb.append(" Gb")
            sb.toString()
        }
    }
}
