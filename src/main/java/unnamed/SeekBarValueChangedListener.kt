/*
 * Callback for a new seek bar position and whether the user moved it.
 */
package unnamed

interface SeekBarValueChangedListener {
    fun onPositionChanged(position: Int, from_user: Boolean)
}
