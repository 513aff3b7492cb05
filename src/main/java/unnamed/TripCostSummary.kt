/*
 * Parcelable carrier for a trip's cost figures, price components and discounts, together with its
 * order. writeToParcel and the Parcel constructor form a pair that must list the same fields in
 * the same order with the same types, so any new field has to be added to both at the same
 * position. CREATOR is what Android uses to rebuild instances from a parcel.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

class TripCostSummary(
    var order: OrderModel,
    val totalCost: Int,
    val totalTime: Long,
    val totalWaitingSec: Long, // Секунды простоя
    val totalDistance: Double, // Пройденное расстояние
    val blockSec: Long,
    //-- Цены
    val priceWait: Int, // Цена ожидания
    val priceParking: Int, // Цена парковки
    val priceMin: Int, // Цена в минуту
    val priceKm: Int, // Цена за километр
    val priceOpt: Int, // Другие опции
    val supplyAutoPrice: Int,
    val operPay: Int,
    val minimalka: Int,
    val minimalkaUsed: Boolean,
    //-- Скидки
    val promoDiscountPrice: Int, // Промокод
    val tripLimitSum: Int, // лимит
    val accelerationPrice: Int


) : Parcelable {
  /**
   * The order, minimalkaUsed and tripLimitSum are left out of this text.
   */
  override fun toString(): String {
    return "total_cost=$totalCost total_time=$totalTime total_waiting_sec=$totalWaitingSec total_distance=$totalDistance block_sec=$blockSec price_wait=$priceWait price_parking=$priceParking price_min=$priceMin price_km=$priceKm price_opt=$priceOpt supply_auto_price=$supplyAutoPrice oper_pay=$operPay minimalka=$minimalka promo=$promoDiscountPrice acc_price=$accelerationPrice"
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeParcelable(order, flags)
    parcel.writeInt(totalCost)
    parcel.writeLong(totalTime)
    parcel.writeLong(totalWaitingSec)
    parcel.writeDouble(totalDistance)
    parcel.writeLong(blockSec)
    parcel.writeInt(priceWait)
    parcel.writeInt(priceParking)
    parcel.writeInt(priceMin)
    parcel.writeInt(priceKm)
    parcel.writeInt(priceOpt)
    parcel.writeInt(supplyAutoPrice)
    parcel.writeInt(operPay)
    parcel.writeInt(minimalka)
    // Parcel has no boolean writer here, so the flag travels as a byte holding 1 or 0.
    parcel.writeByte(if (minimalkaUsed) 1 else 0)
    parcel.writeInt(promoDiscountPrice)
    parcel.writeInt(tripLimitSum)
    parcel.writeInt(accelerationPrice)
  }

  /**
   * Reads mirror writeToParcel field by field, and the !! throws NullPointerException if the order
   * reads back as null.
   */
  constructor(parcel: Parcel) : this(
      parcel.readParcelable<OrderModel>(OrderModel::class.java.classLoader)!!,
      parcel.readInt(),
      parcel.readLong(),
      parcel.readLong(),
      parcel.readDouble(),
      parcel.readLong(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readByte() == 1.toByte(),
      parcel.readInt(),
      parcel.readInt(),
      parcel.readInt()
  )

  /**
   * Zero declares no special contents such as file descriptors.
   */
  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<TripCostSummary> {
    override fun createFromParcel(parcel: Parcel): TripCostSummary {
      return TripCostSummary(parcel)
    }

    /**
     * Returns an array of nulls that the caller fills.
     */
    override fun newArray(size: Int): Array<TripCostSummary?> {
      return arrayOfNulls(size)
    }
  }
}
