/*
 * Holds a waiting tariff: a default free-minute allowance, optional allowances for the
 * short-distance and airport cases, and a per-minute price, with value equality and Parcelable
 * support. freeMinutesFor picks the allowance for a case and falls back to freeMinutes whenever
 * the special value is negative.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

open class WaitingTariff : Parcelable, Cloneable {

    enum class FreeMinutesType {
        DISTANCE_LESS_5KM,
        A_IN_AIRPORT,
        DEFAULT
    }

    val freeMinutes: Int
    val freeMinutesShortDistance: Int
    val freeMinutesAirport: Int
    val minutePrice: Double

    constructor(freeMinutes: Int, minutePrice: Double) {
        this.freeMinutes = freeMinutes
        // -1 marks both special allowances as unset, so freeMinutesFor returns freeMinutes for
        // those cases.
        this.freeMinutesShortDistance = -1
        this.freeMinutesAirport = -1
        this.minutePrice = minutePrice
    }

    constructor(freeMinutes: Int, freeMinutesShortDistance: Int, freeMinutesAirport: Int, minutePrice: Double) {
        this.freeMinutes = freeMinutes
        this.freeMinutesShortDistance = freeMinutesShortDistance
        this.freeMinutesAirport = freeMinutesAirport
        this.minutePrice = minutePrice
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other corrupts parceled tariffs.
     */
    constructor(source: Parcel) {
        this.freeMinutes = source.readInt()
        this.freeMinutesShortDistance = source.readInt()
        this.freeMinutesAirport = source.readInt()
        this.minutePrice = source.readDouble()
    }

    /**
     * Copies all four fields, -1 markers included, through the full constructor.
     */
    public override fun clone(): WaitingTariff {
        return WaitingTariff(freeMinutes, freeMinutesShortDistance, freeMinutesAirport, minutePrice)
    }

    /**
     * For example, with freeMinutes 5 and freeMinutesAirport -1, A_IN_AIRPORT returns 5. With
     * freeMinutesAirport 0 it returns 0, since only negative values fall back.
     */
    fun freeMinutesFor(freeMinutesType: FreeMinutesType): Int {
        val result: Int
        when (freeMinutesType) {
            FreeMinutesType.DISTANCE_LESS_5KM -> result = if (freeMinutesShortDistance >= 0) freeMinutesShortDistance else freeMinutes
            FreeMinutesType.A_IN_AIRPORT -> result = if (freeMinutesAirport >= 0) freeMinutesAirport else freeMinutes
            FreeMinutesType.DEFAULT -> result = freeMinutes
        }
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (other != null && other is WaitingTariff) {
            val sk = other
            return sk.freeMinutes == freeMinutes && sk.freeMinutesShortDistance == freeMinutesShortDistance && sk.freeMinutesAirport == freeMinutesAirport && sk.minutePrice == minutePrice
        }
        return false
    }

    override fun hashCode(): Int {
        var result = freeMinutes
        result = 31 * result + freeMinutesShortDistance
        result = 31 * result + freeMinutesAirport
        // 0.0 == -0.0 is true in equals, but their Double hash codes differ, so mapping both to 0
        // keeps equal tariffs hashing alike.
        result = 31 * result + if (minutePrice == 0.0) 0 else minutePrice.hashCode()
        return result
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(freeMinutes)
        dest.writeInt(freeMinutesShortDistance)
        dest.writeInt(freeMinutesAirport)
        dest.writeDouble(minutePrice)
    }

    /**
     * Named CREATOR so Android can find the Parcelable creator as a static field of the class.
     */
    companion object CREATOR : Parcelable.Creator<WaitingTariff> {
        override fun createFromParcel(parcel: Parcel): WaitingTariff {
            return WaitingTariff(parcel)
        }

        override fun newArray(size: Int): Array<WaitingTariff?> {
            return arrayOfNulls(size)
        }
    }
}
