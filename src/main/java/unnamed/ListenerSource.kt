/*
 * Lets a caller register a callback that receives FocalRequest values.
 */
package unnamed

interface ListenerSource {
    fun subscribe(listener: (FocalRequest) -> Unit)
}
