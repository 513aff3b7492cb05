/*
 * Data class for a radio entry, equal when id, name and freq all match; RadioStation names the
 * same type.
 */
package unnamed

data class RadioModel(val id: Int, val name: String, val freq: String)

typealias RadioStation = RadioModel
