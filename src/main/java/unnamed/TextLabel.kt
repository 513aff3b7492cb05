/*
 * Exposes label text and a secondary line; getTitle defaults to labelText.
 */
package unnamed

interface TextLabel {
    val labelText: String
    val labelSecondary: String

    fun getTitle(): String = labelText
}
