/*
 * Callback that reports which kind of source is driving back navigation.
 */
package unnamed

interface BackSourceListener {
    fun onSourceChanged(source: BackSource)

    enum class BackSource {
        GESTURE,
        API_ANIMATION,
        DEVELOPER_ANIMATION,
        UNKNOWN
    }
}
