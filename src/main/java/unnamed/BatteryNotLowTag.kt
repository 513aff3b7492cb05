/*
 * Holds one log tag for battery-not-low tracking, built once through Logger2.createTag.
 */
package unnamed

object BatteryNotLowTag {
    val TAG: String = Logger2.createTag("BatteryNotLowTracker")
}
