/*
 * Holds the fixed price parameters of a taxi tariff, plus an optional waiting tariff, and carries
 * them across components as a Parcelable. Values are set once by one of two constructors: the
 * field-by-field one, which clone uses, and the Parcel one, which CREATOR uses. writeToParcel and
 * the Parcel constructor must keep the same field order and types, because a Parcel is read back
 * by position.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

open class TaxiTariff : Parcelable, Cloneable {

    /**
     * минимальная цена за машину
     */
    val minFinalPrice: Int

    /**
     * цена подачи
     */
    val supply: Double

    /**
     * цена за километр
     */
    val priceKm: Double

    /**
     * цена за минуту
     */
    val priceMin: Double

    /**
     * Тариф на ожидание заказа
     */
    val waitingTariff: WaitingTariff?

    /**
     * Включено километров в тариф;
     */
    val includeKm: Double

    /**
     * Включено минут в тариф
     */
    val includeMin: Double

    constructor(
        minFinalPrice: Int,
        supply: Double,
        priceKm: Double,
        priceMin: Double,
        waitingTariff: WaitingTariff?,
        includeKm: Double,
        includeMin: Double,
    ) {
        this.minFinalPrice = minFinalPrice
        this.supply = supply
        this.priceKm = priceKm
        this.priceMin = priceMin
        this.waitingTariff = waitingTariff
        this.includeKm = includeKm
        this.includeMin = includeMin
    }

    /**
     * The primitives are copied, and clone is called on the waiting tariff instead of reusing its
     * reference. A null waiting tariff stays null.
     */
    public override fun clone(): TaxiTariff {
        return TaxiTariff(
            minFinalPrice,
            supply,
            priceKm,
            priceMin,
            waitingTariff?.clone(),
            includeKm,
            includeMin
        )
    }

    /**
     * When the waiting tariff is null, the last two fields print as null.
     */
    override fun toString(): String {
        return "ml=" + minFinalPrice +
                " min=" + supply +
                " pk=" + priceKm +
                " pm=" + priceMin +
                " ink_km=" + includeKm +
                " ink_min=" + includeMin +
                " free_wm=" + waitingTariff?.freeMinutesFor(WaitingTariff.FreeMinutesType.DEFAULT) +
                " pwm=" + waitingTariff?.minutePrice
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(minFinalPrice)
        parcel.writeDouble(supply)
        parcel.writeDouble(priceKm)
        parcel.writeDouble(priceMin)
        // writeParcelable records a null value, so the reading side gets null back for a tariff
        // without waiting rules.
        parcel.writeParcelable(waitingTariff, flags)
        parcel.writeDouble(includeKm)
        parcel.writeDouble(includeMin)
    }

    constructor(parcel: Parcel) {
        minFinalPrice = parcel.readInt()
        supply = parcel.readDouble()
        priceKm = parcel.readDouble()
        priceMin = parcel.readDouble()
        // The WaitingTariff class loader is passed so the nested object can be instantiated when
        // the parcel is read.
        waitingTariff = parcel.readParcelable<WaitingTariff>(WaitingTariff::class.java.classLoader)
        includeKm = parcel.readDouble()
        includeMin = parcel.readDouble()
    }

    /**
     * The companion is named CREATOR because Android's Parcelable mechanism looks up a static
     * field with that name.
     */
    companion object CREATOR : Parcelable.Creator<TaxiTariff> {
        override fun createFromParcel(parcel: Parcel): TaxiTariff {
            return TaxiTariff(parcel)
        }

        override fun newArray(size: Int): Array<TaxiTariff?> {
            return arrayOfNulls(size)
        }
    }
}
