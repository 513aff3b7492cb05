/*
 * Enum of two scale modes: CenterCrop and CenterInside.
 */
package unnamed

enum class ScaleType {
    CenterCrop,
    CenterInside,
}
