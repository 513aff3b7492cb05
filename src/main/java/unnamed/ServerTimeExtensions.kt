/*
 * Gives ServerTime three alias names and a set of extension accessors; each accessor returns the
 * receiver or forwards to a ServerTime member without added logic.
 */
package unnamed

import java.util.Calendar
import java.util.TimeZone

/** The server clock ([ServerTime]) under the names and access forms its callers use. */
typealias Clock = ServerTime
typealias ClockSource = ServerTime
typealias TimeUtils = ServerTime

/**
 * Renamed on the JVM because its default getter name, getInstance, would clash with the
 * getInstance() extension below.
 */
val ServerTime.instance: ServerTime @JvmName("instanceValue") get() = this
val ServerTime.serverTimeMillis: Long get() = getServerTimeMillis()
fun ServerTime.getInstance(): ServerTime = this
fun ServerTime.getCalendar(): Calendar = calendar
fun ServerTime.getDeviceTimeZone(): TimeZone = deviceTimeZone
fun ServerTime.getTimeZone(): TimeZone = timeZone
fun ServerTime.now(): Long = getServerTimeMillis()
fun ServerTime.timeZone(): TimeZone = timeZone
fun ServerTime.getTimeZoneOffsetMinutes(): Int = timeZoneOffsetMinutes
