/*
 * A dated base entry holding a Calendar, with subclasses that add a rate and note, a rate change,
 * or a rate and count.
 */
package unnamed

import java.util.Calendar

open class TimedEntry(val date: Calendar) {
    class NoteEntry(val rate: Double, val note: String, date: Calendar) : TimedEntry(date)
    class RateChangeEntry(val prevRate: Double, val newRate: Double, date: Calendar) : TimedEntry(date)
    class RateEntry(val rate: Double, val count: Int, date: Calendar) : TimedEntry(date)
}
