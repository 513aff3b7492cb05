/*
 * Holds an hour and minute that may be unset, marked by -1 in both fields, and builds them from a
 * Calendar, an hour and minute, a minute count or text. Every building path goes through setTime,
 * which resets both fields on out-of-range input; the Parcel constructor is the one exception and
 * takes the ints as written. formatTime gives zero-padded text, or an empty string when unset.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import java.util.Calendar

class TimeOfDay : Parcelable {
    constructor()
    constructor(calendar: Calendar) {
        setTime(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE])
    }

    constructor(h: Int, m: Int) {
        setTime(h, m)
    }

    /**
     * -1 gives an unset time; any other count goes through DateUtils.splitTime and then through
     * setTime's range check.
     */
    constructor(time: Int) {
        if (time != -1) {
            setTimeFromMinutes(time)
        } else {
            reset()
        }
    }

    /**
     * Text with a colon uses its first two parts, so "7:05" gives 07:05 and "10:30:15" gives
     * 10:30. Text without a colon is read as a minute count, and anything unparsable leaves the
     * time unset.
     */
    constructor(time: String) {
        if (time.contains(":")) {
            val split = time.split(":").toTypedArray()
            if (split.size >= 2) {
                val h = split[0].toIntOrNull()
                val m = split[1].toIntOrNull()
                if (h != null && m != null) {
                    setTime(h, m)
                } else {
                    reset()
                }
            } else {
                reset()
            }
        } else {
            val minutes = time.toIntOrNull()
            if (minutes != null) {
                setTimeFromMinutes(minutes)
            } else {
                reset()
            }
        }
    }

    var hours = -1
        private set
    var minutes = -1
        private set

    fun reset() {
        hours = -1
        minutes = -1
    }


    fun formatTime(): String {
        return if (isSet()) {
            StringBuilder()
                .append(if (hours < 10) "0$hours" else hours)
                .append(':')
                .append(if (minutes < 10) "0$minutes" else minutes)
                .toString()
        } else {
            ""
        }
    }

    fun setTimeFromMinutes(time: Int) {
        val hour = DateUtils.splitTime(time)
        setTime(hour.first, hour.second)
    }

    fun setTime(h: Int, m: Int) {
        // 24 is accepted as an hour, so 24:00 is kept, while 25:00 or 10:60 reset both fields.
        if (h in 0..24 && m in 0..59) {
            hours = h
            minutes = m
        } else {
            reset()
        }
    }

    companion object CREATOR : Parcelable.Creator<TimeOfDay> {
        override fun createFromParcel(parcel: Parcel): TimeOfDay {
            return TimeOfDay(parcel)
        }

        override fun newArray(size: Int): Array<TimeOfDay?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads hours then minutes, the order writeToParcel uses; the values skip setTime's range
     * check.
     */
    constructor(parcel: Parcel) {
        hours = parcel.readInt()
        minutes = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(hours)
        parcel.writeInt(minutes)
    }

    override fun describeContents(): Int {
        return 0
    }

    fun toMinutes(): Int {
        return DateUtils.toHhmm(hours, minutes)
    }

    fun isSet(): Boolean {
        return hours != -1 && minutes != -1
    }

    override fun toString(): String {
        return formatTime()
    }
}
