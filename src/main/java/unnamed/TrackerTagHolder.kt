/*
 * Holds one logging tag, created through Logger2 when the object is first accessed.
 */
package unnamed

internal object TrackerTagHolder {
    @JvmStatic
    val TAG: String = Logger2.createTag("WorkConstraintsTracker")

}
