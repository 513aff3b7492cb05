/*
 * Time span from timeFrom to timeTo, with a status passed to StatusBase.
 */
package unnamed

class TimeRange(val timeFrom: TimeOfDay, val timeTo: TimeOfDay, status: Int):
    StatusBase(status)
