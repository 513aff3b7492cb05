/*
 * Holds one order's data, derives a few price figures once at construction, and keeps the money
 * fields consistent as parking and waiting charges change. The secondary parcel constructor
 * delegates to the field-by-field constructor and then reads the trailing mutable fields;
 * writeToParcel must write every value in exactly that same sequence. Setters such as
 * addPaidParking and setWaitingPrice fold their amounts into totalCost, and getFullCost,
 * getNetCost and getSurchargeRatio read totalCost back. diffFields compares two snapshots of an
 * order into UpField values, which DiffModel entries keep with a timestamp until changedFields
 * drops the ones older than a minute. The PurchaseInfo members expose the order fields, unchanged,
 * under that interface's generic names.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import java.util.ArrayList
import java.util.Calendar
import java.util.HashSet
import ru.seltetia.android.pult.mvp.presenter.OrderDocumentsPresenter.DocType
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Model of a Order.
 */
class OrderModel : PurchaseInfo, Cloneable {

    /**
     * Also returned as timestamp from the PurchaseInfo members and printed first by toString.
     */
    val orderId: Long
    var type: OrderType
    val status: TaskState
    val date: Calendar
    /**
     * Incremented by updateParkingPrice; version is a read-only view of this counter.
     */
    var updateVersion: Int
    val version: Int get() = updateVersion
    /**
     * Part of the short summary from toString.
     */
    val city: Int
    /**
     * Exposed unchanged as rating.
     */
    val typeAutoId: Int
    /**
     * IDs of options.
     */
    val optionsIds: Set<Int>
    /**
     * Compared in diffFields under PAYMENT_1 together with totalCost, and read by
     * isGruzOrTowTruck.
     */
    var paymentTypeFirst: PaymentType
    /**
     * Compared in diffFields under PAYMENT_2 together with costB.
     */
    var paymentTypeSecond: PaymentType
    /**
     * 'B' payment.
     */
    var costB: Int
    /**
     * Included in totalCost when positive: addPaidParking and updateParkingPrice subtract the old
     * positive value before adding the new one, and getNetCost subtracts it from the full cost.
     */
    var parkingPrice: Int
    /**
     * Base amount for pricePerMinute, pricePerKm and getSurchargeRatio; any value of 0 or below
     * makes those fall back to 0 or to the full cost.
     */
    var driverPrice: Int
    /**
     * Exposed unchanged as seats.
     */
    val calcWith: Int
    /**
     * Процент расчёта
     */
    val calcPercent: Double
    val currentMinimalka: Int
    /**
     * Plan minimal cost (minimalka)
     */
    val planMinimalka: Int
    val fFix: Int
    val dFix: Int
    val idRadio: Int
    val contactName: String
    val anotherPassenger: Boolean
    val note: String
    val procAIn: Double
    val procHexo: Double
    val procHexoFix: Int
    val procJam: Double
    /**
     * Mutable, and written through the distance alias as well; exposed as rate.
     */
    var distanceToAIn: Float
    /**
     * Exposed unchanged as level.
     */
    var secondsToAIn: Int
    /** The pools name [distanceToAIn] so. */
    var distance: Float
        get() = distanceToAIn
        set(value) { distanceToAIn = value }
    /**
     * Total distance [km]
     */
    val totalDistKm: Double
    /**
     * Total time (seconds)
     */
    val totalTimeSec: Long
    /**
     * Compared in diffFields with list equality, so the order and the element equals of
     * AddressPoint both count.
     */
    val addresses: List<AddressPoint>
    val firstPointFromMap: Boolean
    val inCity: Boolean
    val aAirport: Boolean
    val workTime: Long
    val operPay: Int
    /**
     * Bit array read by isActive (bit 26) and isEnabled (bit 8); changes to bit 8 are reported
     * under the DATE field by diffFields.
     */
    val stateFlags: Long
    val franchPercent: Double
    val franchPart: Int
    val accelClientPrice: Int
    var accelDriverPrice: Int
    var accelClientAgree: Boolean
    /**
     * Parceled by its enum ordinal, so reordering TaxoType constants would change what a stored
     * parcel reads back as.
     */
    val taximeterType: TaxoType
    /**
     * Nullable; writeParcelable stores a null marker, and the parcel constructor gets null back.
     */
    val specTariff: TaxiTariff?
    val procDetails: ProcDetails?
    var waitingPriceTotal: Int
    /**
     * Replaced by setPpMin4, which also sets waiting4Fixed.
     */
    var waiting4Mins: Int
    /**
     * Grows by addWaitingInTransit and is overwritten by setPpMin.
     */
    var waiting21Mins: Int
    /**
     * Only ever set to true here, by setPpMin4.
     */
    var waiting4Fixed: Boolean
    val serverTimestamp: Long
    /**
     * Passed to the ComeFromFilters checks in isComeFromFirstFilter and isComeFromSecondFilter.
     */
    val comeFrom: Int
    /**
     * Nullable; writeString and readString carry null through the parcel.
     */
    val cardId: String?
    val frmLgst: Boolean
    /**
     * Same value as isPaid from the PurchaseInfo members.
     */
    val isFrmLgst: Boolean get() = frmLgst
    /**
     * Drives isNow: 0 or a negative number of minutes makes the order count as "now".
     */
    val diffMinAddCreate: Int
    /** An order for now (a rush order, as the order list tells it): no lead time between its creation and its time. */
    val isNow: Boolean get() = diffMinAddCreate <= 0
    /**
     * Bit array indexed by DocType.bitIndex; unpaidDocuments lists every DocType whose bit is
     * clear.
     */
    val sentDocs: Long
    val ilsSelectionTimestamp: Long
    val paidCancellation: Boolean
    val gruzTripTypeId: Int
    /**
     * Read from the parcel with an empty-string fallback, so it is never null.
     */
    val acceptOrderHash: String
    private val logTag: String = "OrderModel"
    /**
     * Starts from the cost constructor argument and is written to the parcel in that cost slot;
     * parking and waiting setters adjust it in place.
     */
    var totalCost: Int
    /**
     * Set to server time by the main constructor; the parcel constructor then overwrites it with
     * the stored millis.
     */
    var updateTime: Calendar
    /**
     * Derived once in the constructor from driverPrice and the total time; later changes to
     * driverPrice do not recompute it.
     */
    var pricePerMinute: Int
    /**
     * Derived once in the constructor from driverPrice and the total distance.
     */
    var pricePerKm: Int
    /** Сумма цен опций. */
    val optionsPriceSum: Int
    /** Произведение множителей-опций. */
    val optionsMultiplier: Int

    /**
     * Mutable list of recent updates; setDiffs replaces it, the parcel constructor appends to it,
     * and changedFields prunes it.
     */
    val diffs = ArrayList<DiffModel>()

    /**
     * Clears first and then copies, so the content afterwards is exactly data and the list object
     * itself stays the same.
     */
    fun setDiffs(data: List<DiffModel>) {
        diffs.clear()
        diffs.addAll(data)
    }

    /**
     * Nullable times are written as Serializable; on read, anything that is not a Calendar becomes
     * null.
     */
    var startTime: Calendar? = null
    var arrivalTime: Calendar? = null
    var finishTime: Calendar? = null
    /**
     * Parceled just before the diff list.
     */
    var pendingMinutes: Int = 0
    /**
     * Each gruz value is compared in diffFields under its own UpField and is parceled after the
     * fixed constructor fields, in declaration order.
     */
    var gruzPriceAuto: Int = 0
    var gruzPricePorter: Int = 0
    var gruzPriceExpedition: Int = 0
    var gruzPriceAssemblyDis: Int = 0
    var gruzPricePackaging: Int = 0
    var gruzPriceTakelaj: Int = 0
    var gruzPriceHourAuto: Int = 0
    var gruzPriceHourPorter: Int = 0
    var gruzPriceHourExpedition: Int = 0
    var gruzPriceHourAssemblyDis: Int = 0
    var gruzPriceHourPackaging: Int = 0
    var gruzPriceHourTakelaj: Int = 0
    var gruzOrderMinutes: Int = 0
    var gruzOrderAdditionalMinutes: Int = 0
    var gruzPassengersCount: Int = 0
    var gruzPortersCount: Int = 0
    /**
     * Nullable notes; diffFields compares them with null-aware equality.
     */
    var gruzNotePorter: String? = null
    var gruzNotePackaging: String? = null
    var gruzNoteAssemblyDis: String? = null
    /**
     * Carried through the parcel only; diffFields does not compare it.
     */
    var confirmed: Boolean = false
    /**
     * Last value in the parcel; diffFields does not compare it.
     */
    var needsSync: Boolean = false

    // region      Data Holders
    class DiffModel : Parcelable {

        /**
         * Milliseconds compared against System.currentTimeMillis in changedFields, so it must come
         * from the same clock.
         */
        val timestamp: Long
        val fields: List<UpField>

        /**
         * Stores the list as given, without copying it.
         */
        constructor(time: Long, what: List<UpField>) {
            this.timestamp = time
            this.fields = what
        }

        /**
         * Reads back in the order writeToParcel writes: the long, then the list; the single else
         * branch always casts.
         */
        constructor(parcel: Parcel) : this(
                parcel.readLong(),
                when (parcel) {
                    else -> parcel.readArrayList(UpField::class.java.classLoader) as java.util.ArrayList<UpField>
                }
        )

        /**
         * The UpField values go through writeList, which handles enums as Serializable values.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(this.timestamp)
            dest.writeList(this.fields)
        }

        /**
         * No file descriptors are carried, so 0.
         */
        override fun describeContents(): Int = 0

        companion object {
            /**
             * Exposes CREATOR as a static field on DiffModel, which is where the Android
             * Parcelable machinery looks for it.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<DiffModel> = object : Parcelable.Creator<DiffModel> {
                override fun createFromParcel(parcel: Parcel): DiffModel {
                    return DiffModel(parcel)
                }

                override fun newArray(size: Int): Array<DiffModel?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Holds a type, a percent and a fix, plus a franchise percent and fix, each with a presence
     * flag; the typealias DynamicPrice names this same class.
     */
    class ProcDetails : Parcelable {

        val type: ProcType
        val proc: Double
        val fix: Int
        val franchProcExists: Boolean
        val franchProc: Double
        val franchFixExists: Boolean
        val franchFix: Int

        constructor(
            type: ProcType,
            proc: Double,
            fix: Int,
            franch_proc_exists: Boolean,
            franch_proc: Double,
            franch_fix_exists: Boolean,
            franch_fix: Int
        ) {
            this.type = type
            this.proc = proc
            this.fix = fix
            this.franchProcExists = franch_proc_exists
            this.franchProc = franch_proc
            this.franchFixExists = franch_fix_exists
            this.franchFix = franch_fix
        }

        /**
         * Writes the type as its value and the booleans as bytes 1 or 0; the parcel constructor
         * below must read in this exact order.
         */
        override fun writeToParcel(p0: Parcel, p1: Int) {
            p0.writeInt(type.value)
            p0.writeDouble(proc)
            p0.writeInt(fix)
            p0.writeByte(if (franchProcExists) 1 else 0)
            p0.writeDouble(franchProc)
            p0.writeByte(if (franchFixExists) 1 else 0)
            p0.writeInt(franchFix)
        }

        /**
         * An unlisted type value read back becomes UNKNOWN through findByValue, so only -1, 0 and
         * 1 survive a round trip unchanged.
         */
        constructor(parcel: Parcel) : this(
            ProcType.findByValue(parcel.readInt()),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readByte().toInt() == 1,
            parcel.readDouble(),
            parcel.readByte().toInt() == 1,
            parcel.readInt()
        )

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ProcDetails> = object : Parcelable.Creator<ProcDetails> {
                override fun createFromParcel(parcel: Parcel): ProcDetails {
                    return ProcDetails(parcel)
                }

                override fun newArray(size: Int): Array<ProcDetails?> {
                    return arrayOfNulls(size)
                }
            }
        }

        /**
         * Each constant carries the integer that goes into a parcel; for example, findByValue(1)
         * gives DELTA and findByValue(5) gives UNKNOWN.
         */
        enum class ProcType(val value: Int) {
            UNKNOWN(-1), BASE(0), DELTA(+1);

            companion object {
                /**
                 * Searches for a element by it value.
                 * @param value Value to find.
                 * @return found value or UNKNOWN if no element has such value.
                 */
                fun findByValue(value: Int): ProcType = ProcType.values().firstOrNull { it.value == value } ?: UNKNOWN
            }
        }
    }
    // endregion

    // region      Keeping Information about Updates
    /** Fields that are updatable. */
    enum class UpField {
        /**
         * diffFields walks these in declaration order, so its result keeps this order; NO_FIELD is
         * never reported.
         */
        NO_FIELD, DATE, OPTIONS, PAYMENT_1, PAYMENT_2, PARKINGS, NOTE, ADDRESSES, PAID_WAITING,
        GRUZ_PRICE_AUTO, GRUZ_PRICE_PORTER, GRUZ_PRICE_EXPEDITION, GRUZ_PRICE_ASSEMBLY_DIS,
        GRUZ_PRICE_PACKAGING, GRUZ_PRICE_TAKELAJ, GRUZ_PRICE_HOUR_AUTO, GRUZ_PRICE_HOUR_PORTER,
        GRUZ_PRICE_HOUR_EXPEDITION, GRUZ_PRICE_HOUR_ASSEMBLY_DIS, GRUZ_PRICE_HOUR_PACKAGING,
        GRUZ_PRICE_HOUR_TAKELAJ, GRUZ_ORDER_MINUTES, GRUZ_ORDER_ADDITIONAL_MINUTES,
        GRUZ_PASSENGERS_COUNT, GRUZ_PORTERS_COUNT, GRUZ_NOTE_PORTER, GRUZ_NOTE_PACKGING,
        GRUZ_NOTE_ASSEMBLY_DIS;
    }

    /**
     * Differences between current object and [another].
     */
    fun diffFields(another: OrderModel): List<UpField> {
        // Builds the list in UpField order; it can be empty when nothing differs.
        val out = ArrayList<UpField>()
        // values() iterates in declaration order.
        for (p in UpField.values()) {
            // The value is true when the group of fields differs between the two orders.
            val equals = when (p) {
                UpField.NO_FIELD -> false
                // Calendar equality also compares calendar settings such as the time zone, not
                // only the instant; the enabled flag is grouped under DATE.
                UpField.DATE ->
                    date != another.date ||
                    isEnabled != another.isEnabled
                UpField.OPTIONS ->
                    optionsIds != another.optionsIds
                // totalCost sits here, so a parking or waiting change through the setters also
                // shows up as PAYMENT_1: after updateParkingPrice the result holds both PAYMENT_1
                // and PARKINGS.
                UpField.PAYMENT_1 ->
                    paymentTypeFirst != another.paymentTypeFirst ||
                    totalCost != another.totalCost
                UpField.PAYMENT_2 ->
                    paymentTypeSecond != another.paymentTypeSecond ||
                    costB != another.costB
                UpField.PARKINGS ->
                    parkingPrice != another.parkingPrice
                UpField.NOTE ->
                    note != another.note
                UpField.ADDRESSES ->
                    addresses != another.addresses
                // Any of the two minute counters or the waiting total makes PAID_WAITING differ.
                UpField.PAID_WAITING ->
                    waiting4Mins != another.waiting4Mins ||
                    waiting21Mins != another.waiting21Mins ||
                    waitingPriceTotal != another.waitingPriceTotal
                UpField.GRUZ_PRICE_AUTO ->
                    gruzPriceAuto != another.gruzPriceAuto
                UpField.GRUZ_PRICE_PORTER ->
                    gruzPricePorter != another.gruzPricePorter
                UpField.GRUZ_PRICE_EXPEDITION ->
                    gruzPriceExpedition != another.gruzPriceExpedition
                UpField.GRUZ_PRICE_ASSEMBLY_DIS ->
                    gruzPriceAssemblyDis != another.gruzPriceAssemblyDis
                UpField.GRUZ_PRICE_PACKAGING ->
                    gruzPricePackaging != another.gruzPricePackaging
                UpField.GRUZ_PRICE_TAKELAJ ->
                    gruzPriceTakelaj != another.gruzPriceTakelaj
                UpField.GRUZ_PRICE_HOUR_AUTO ->
                    gruzPriceHourAuto != another.gruzPriceHourAuto
                UpField.GRUZ_PRICE_HOUR_PORTER ->
                    gruzPriceHourPorter != another.gruzPriceHourPorter
                UpField.GRUZ_PRICE_HOUR_EXPEDITION ->
                    gruzPriceHourExpedition != another.gruzPriceHourExpedition
                UpField.GRUZ_PRICE_HOUR_ASSEMBLY_DIS ->
                    gruzPriceHourAssemblyDis != another.gruzPriceHourAssemblyDis
                UpField.GRUZ_PRICE_HOUR_PACKAGING ->
                    gruzPriceHourPackaging != another.gruzPriceHourPackaging
                UpField.GRUZ_PRICE_HOUR_TAKELAJ ->
                    gruzPriceHourTakelaj != another.gruzPriceHourTakelaj
                UpField.GRUZ_ORDER_MINUTES ->
                    gruzOrderMinutes != another.gruzOrderMinutes
                UpField.GRUZ_ORDER_ADDITIONAL_MINUTES ->
                    gruzOrderAdditionalMinutes != another.gruzOrderAdditionalMinutes
                UpField.GRUZ_PASSENGERS_COUNT ->
                    gruzPassengersCount != another.gruzPassengersCount
                UpField.GRUZ_PORTERS_COUNT ->
                    gruzPortersCount != another.gruzPortersCount
                UpField.GRUZ_NOTE_PORTER ->
                    gruzNotePorter != another.gruzNotePorter
                UpField.GRUZ_NOTE_PACKGING ->
                    gruzNotePackaging != another.gruzNotePackaging
                UpField.GRUZ_NOTE_ASSEMBLY_DIS ->
                    gruzNoteAssemblyDis != another.gruzNoteAssemblyDis
            }
            // Adds p when the group differs; for example, a changed note alone gives [NOTE].
            if (equals) {
                out.add(p)
            }
        }
        return out
    }

    /**
     * True only when the account service group is GRUZ or TOW_TRUCK and, in addition, the first
     * payment type is in the default list or option 98 is selected.
     */
    fun isGruzOrTowTruck(): Boolean {
        // The service type is read from the global AccountManager, not from this order.
        val serviceType = AccountManager.getServiceType()
        val gruzOrTtruck = serviceType == ServiceGroup.GRUZ ||
                AccountManager.getServiceType() === ServiceGroup.TOW_TRUCK
        return gruzOrTtruck && (paymentTypeFirst.isIn(ComeFromFilters.defaultPaymentTypes) ||
                optionsIds.contains(98))
    }
    // endregion

    // region      Parcelable Implementation
    constructor(
        id: Long,
        type: OrderType,
        status: TaskState,
        date: Calendar,
        update_version: Int,
        city: Int,
        type_auto_id: Int,
        options_ids: Set<Int>,
        paymentTypeFirst: PaymentType,
        paymentTypeSecond: PaymentType,
        cost: Int,
        cost_b: Int,
        parking_price: Int,
        driver_price: Int,
        calculation_with: Int,
        calculation_percent: Double,
        current_minimalka: Int,
        plan_minimalka: Int,
        f_fix: Int,
        d_fix: Int,
        id_radio: Int,
        contact_name: String,
        is_another_passenger: Boolean,
        note: String,
        proc_a_in: Double,
        proc_hexo: Double,
        proc_hexo_fix: Int,
        proc_jam: Double,
        distance_to_a_in: Float,
        seconds_to_a_in: Int,
        total_dist_km: Double,
        total_time_sec: Long,
        addresses: List<AddressPoint>,
        first_point_selected_from_map: Boolean,
        in_city: Boolean,
        a_in_airport: Boolean,
        t_work: Long,
        oper_pay: Int,
        wn2: Long,
        franch_percent: Double,
        franch_part: Int,
        acceleration_client_price: Int,
        acceleration_driver_price: Int,
        acceleration_client_agree: Boolean,
        taximeter_type: TaxoType,
        spec_tariff: TaxiTariff?,
        proc_details: ProcDetails?,
        waiting_price_total: Int,
        waiting_4_mins: Int,
        waiting_21_mins: Int,
        waiting_4_fixed: Boolean,
        server_timestamp: Long,
        come_from: Int,
        card_id: String?,
        frm_lgst: Boolean,
        diff_min_add_create: Int,
        sent_docs: Long,
        ils_selection_timestamp: Long,
        paid_cancellation: Boolean,
        gruz_trip_type_id: Int,
        accept_order_hash: String
    ) : super() {
        // Fields are assigned first because the derived values at the end read driverPrice and
        // optionsIds from the fields.
        this.orderId = id
        this.type = type
        this.status = status
        this.date = date
        this.updateVersion = update_version
        this.city = city
        this.typeAutoId = type_auto_id
        this.optionsIds = options_ids
        this.paymentTypeFirst = paymentTypeFirst
        this.paymentTypeSecond = paymentTypeSecond
        this.costB = cost_b
        this.parkingPrice = parking_price
        this.driverPrice = driver_price
        this.calcWith = calculation_with
        this.calcPercent = calculation_percent
        this.currentMinimalka = current_minimalka
        this.planMinimalka = plan_minimalka
        this.fFix = f_fix
        this.dFix = d_fix
        this.idRadio = id_radio
        this.contactName = contact_name
        this.anotherPassenger = is_another_passenger
        this.note = note
        this.procAIn = proc_a_in
        this.procHexo = proc_hexo
        this.procHexoFix = proc_hexo_fix
        this.procJam = proc_jam
        this.distanceToAIn = distance_to_a_in
        this.secondsToAIn = seconds_to_a_in
        this.totalDistKm = total_dist_km
        this.totalTimeSec = total_time_sec
        this.addresses = addresses
        this.firstPointFromMap = first_point_selected_from_map
        this.inCity = in_city
        this.aAirport = a_in_airport
        this.workTime = t_work
        this.operPay = oper_pay
        this.stateFlags = wn2
        this.franchPercent = franch_percent
        this.franchPart = franch_part
        this.accelClientPrice = acceleration_client_price
        this.accelDriverPrice = acceleration_driver_price
        this.accelClientAgree = acceleration_client_agree
        this.taximeterType = taximeter_type
        this.specTariff = spec_tariff
        this.procDetails = proc_details
        this.waitingPriceTotal = waiting_price_total
        this.waiting4Mins = waiting_4_mins
        this.waiting21Mins = waiting_21_mins
        this.waiting4Fixed = waiting_4_fixed
        this.serverTimestamp = server_timestamp
        this.comeFrom = come_from
        this.cardId = card_id
        this.frmLgst = frm_lgst
        this.diffMinAddCreate = diff_min_add_create
        // Left as given; unpaidDocuments reads it bit by bit.
        this.sentDocs = sent_docs // a bit array
        this.ilsSelectionTimestamp = ils_selection_timestamp
        this.paidCancellation = paid_cancellation
        this.gruzTripTypeId = gruz_trip_type_id
        this.acceptOrderHash = accept_order_hash
        // The cost argument becomes totalCost, which the setters later adjust.
        this.totalCost = cost
        // Uses the server clock, not the device clock.
        this.updateTime = Calendar.getInstance().apply {
            timeInMillis = ServerTime.getServerTimeMillis()
        }
        // Calculate price
        this.pricePerMinute = if (driverPrice > 0 && total_time_sec >= 60) {
            (driverPrice / (total_time_sec / 60.0)).roundToInt()
        } else 0
        // Both rates need driverPrice > 0. Per minute also needs at least 60 s, e.g. 500 over 1500
        // s = 25 min gives 20; per km needs at least 0.1 km, e.g. 500 over 12.5 km gives 40. Below
        // these limits the rate is 0.
        this.pricePerKm = if (driverPrice > 0 && total_dist_km >= 0.100) {
            (driverPrice / total_dist_km).roundToInt()
        } else 0
        // Calculate options price.
        var sum = 0
        // Looks up each option's price in the city tariffs, using 0 when the tariffs or the id are
        // missing, and skips negatives; prices 50, 30 and -2 give 80.
        for (i in optionsIds) {
            val price = PultSettings.getCityTariffs()?.firstOrNull { it.id == i }?.price ?: 0
            sum += max(0, price)
        }
        optionsPriceSum = sum
        // Calculate multiplier.
        var mul = 1
        // Only negative prices act as multipliers, by their absolute value: -2 and -3 give 6; no
        // options or only positive prices give 1.
        for (i in optionsIds) {
            val price = PultSettings.getCityTariffs()?.firstOrNull { it.id == i }?.price ?: 0
            mul *= if (price < 0) price * (-1) else 1
        }
        optionsMultiplier = mul
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<OrderModel> {
        override fun createFromParcel(parcel: Parcel): OrderModel {
            return OrderModel(parcel)
        }

        override fun newArray(size: Int): Array<OrderModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Filling data from a parcel.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        OrderType.fromBit(parcel.readInt()),
        TaskState.fromStatus(parcel.readInt()),
        parcel.readSerializable() as Calendar,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        (parcel.readArrayList(Int::class.java.classLoader) as ArrayList<Int>).toSet(),
        parcel.readParcelable(PaymentType::class.java.classLoader) ?: PaymentType.UNKNOWN,
        parcel.readParcelable(PaymentType::class.java.classLoader) ?: PaymentType.UNKNOWN,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readDouble(), // calcPercent
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: "", // contactName
        parcel.readByte().toInt() == 1,
        parcel.readString() ?: "", // note
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readDouble(),
        parcel.readFloat(), // distanceToAIn
        parcel.readInt(),
        parcel.readDouble(), // totalDistKm
        parcel.readLong(), // totalTimeSec
        parcel.readArrayList(AddressPoint::class.java.classLoader) as ArrayList<AddressPoint>,
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(), // workTime
        parcel.readInt(),
        parcel.readLong(), // stateFlags
        parcel.readDouble(), // franchPercent
        parcel.readInt(),   // franchPart
        parcel.readInt(), // accelClientPrice
        parcel.readInt(), // accelDriverPrice
        parcel.readByte().toInt() == 1,
        TaxoType.values()[parcel.readInt()],
        parcel.readParcelable(TaxiTariff::class.java.classLoader),
        parcel.readParcelable(ProcDetails::class.java.classLoader),
            parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readLong(),  // serverTimestamp
        parcel.readInt(),  // comeFrom
        parcel.readString(), // cardId
        parcel.readByte() != 0.toByte(),
        parcel.readInt(), // diffMinAddCreate
        parcel.readLong(),
        parcel.readLong(), // ilsSelectionTimestamp
        parcel.readByte() != 0.toByte(), // paidCancellation
        parcel.readInt(), // gruzTripTypeId
        parcel.readString() ?: "" // acceptOrderHash
    ) {
                    // These trailing reads follow writeToParcel from startTime on and must keep
                    // its order.
                    val serializable1 = parcel.readSerializable()
                    startTime = if (serializable1 is Calendar) serializable1 else null
                    val serializable2 = parcel.readSerializable()
                    arrivalTime = if (serializable2 is Calendar) serializable2 else null
                    val serializable3 = parcel.readSerializable()
                    finishTime = if (serializable3 is Calendar) serializable3 else null
                    pendingMinutes = parcel.readInt()
                    // The list is cast unchecked to DiffModel and appended to the empty diffs
                    // list.
                    val list2 = parcel.readArrayList(DiffModel::class.java.classLoader)
                    val collection: Collection<DiffModel>? = when (list2) {
                        is List<*> -> list2 as List<DiffModel>
                        else -> null
                    }
                    diffs.addAll(collection ?: emptyList())
                    // Gruz values are read in the order they are written.
                    gruzPriceAuto = parcel.readInt()
                    gruzPricePorter = parcel.readInt()
                    gruzPriceExpedition = parcel.readInt()
                    gruzPriceAssemblyDis = parcel.readInt()
                    gruzPricePackaging = parcel.readInt()
                    gruzPriceTakelaj = parcel.readInt()
                    gruzPriceHourAuto = parcel.readInt()
                    gruzPriceHourPorter = parcel.readInt()
                    gruzPriceHourExpedition = parcel.readInt()
                    gruzPriceHourAssemblyDis = parcel.readInt()
                    gruzPriceHourPackaging = parcel.readInt()
                    gruzPriceHourTakelaj = parcel.readInt()
                    gruzOrderMinutes = parcel.readInt()
                    gruzOrderAdditionalMinutes = parcel.readInt()
                    gruzPassengersCount = parcel.readInt()
                    gruzPortersCount = parcel.readInt()
                    gruzNotePorter = parcel.readString()
                    gruzNotePackaging = parcel.readString()
                    gruzNoteAssemblyDis = parcel.readString()
                    confirmed = parcel.readByte().toInt() == 1
                    // Replaces the server-time value set by the delegated constructor with the
                    // stored instant.
                    updateTime = Calendar.getInstance()
                    updateTime.timeInMillis = parcel.readLong()
                    needsSync = parcel.readByte().toInt() == 1
    }

    /**
     * Writing data to a parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Every write here pairs, one by one, with an argument of the parcel constructor and then
        // with its body; a new field must go into both at the same position.
        dest.writeLong(orderId)
        dest.writeInt(type.bit)
        dest.writeInt(status.status)
        dest.writeSerializable(date)
        dest.writeInt(updateVersion)
        dest.writeInt(city)
        dest.writeInt(typeAutoId)
        // Written as a list and turned back into a set on read; a set has no duplicates to lose.
        dest.writeList(optionsIds.toList())
        // A null read back becomes PaymentType.UNKNOWN.
        dest.writeParcelable(paymentTypeFirst, flags)
        dest.writeParcelable(paymentTypeSecond, flags)
        // totalCost is written in the cost slot that the constructor turns back into totalCost.
        dest.writeInt(totalCost)
        dest.writeInt(costB)
        dest.writeInt(parkingPrice)
        dest.writeInt(driverPrice)
        dest.writeInt(calcWith)
        dest.writeDouble(calcPercent)
        dest.writeInt(currentMinimalka)
        dest.writeInt(planMinimalka)
        dest.writeInt(fFix)
        dest.writeInt(dFix)
        dest.writeInt(idRadio)
        dest.writeString(contactName)
        dest.writeByte((if (anotherPassenger) 1 else 0).toByte())
        dest.writeString(note)
        dest.writeDouble(procAIn)
        dest.writeDouble(procHexo)
        dest.writeInt(procHexoFix)
        dest.writeDouble(procJam)
        dest.writeFloat(distanceToAIn)
        dest.writeInt(secondsToAIn)
        dest.writeDouble(totalDistKm)
        dest.writeLong(totalTimeSec)
        dest.writeList(addresses)
        dest.writeByte((if (firstPointFromMap) 1 else 0).toByte())
        dest.writeByte((if (inCity) 1 else 0).toByte())
        dest.writeByte((if (aAirport) 1 else 0).toByte())
        dest.writeLong(workTime)
        dest.writeInt(operPay)
        dest.writeLong(stateFlags)
        dest.writeDouble(franchPercent)
        dest.writeInt(franchPart)
        dest.writeInt(accelClientPrice)
        dest.writeInt(accelDriverPrice)
        dest.writeByte((if (accelClientAgree) 1 else 0).toByte())
        // Read back with TaxoType.values() at this index.
        dest.writeInt(taximeterType.ordinal)
        dest.writeParcelable(specTariff, flags)
        dest.writeParcelable(procDetails, flags)
        dest.writeInt(waitingPriceTotal)
        dest.writeInt(waiting4Mins)
        dest.writeInt(waiting21Mins)
        dest.writeByte((if (waiting4Fixed) 1 else 0).toByte())
        dest.writeLong(serverTimestamp)
        dest.writeInt(comeFrom)
        dest.writeString(cardId)
        dest.writeByte((if (frmLgst) 1 else 0).toByte())
        dest.writeInt(diffMinAddCreate)
        dest.writeLong(sentDocs)
        dest.writeLong(ilsSelectionTimestamp)
        dest.writeByte((if (paidCancellation) 1 else 0).toByte())
        dest.writeInt(gruzTripTypeId)
        dest.writeString(acceptOrderHash)
        // From here on, the values are the ones the parcel constructor reads in its body rather
        // than passing to the main constructor.
        dest.writeSerializable(startTime)
        dest.writeSerializable(arrivalTime)
        dest.writeSerializable(finishTime)
        dest.writeInt(pendingMinutes)
        dest.writeList(diffs)
        dest.writeInt(gruzPriceAuto)
        dest.writeInt(gruzPricePorter)
        dest.writeInt(gruzPriceExpedition)
        dest.writeInt(gruzPriceAssemblyDis)
        dest.writeInt(gruzPricePackaging)
        dest.writeInt(gruzPriceTakelaj)
        dest.writeInt(gruzPriceHourAuto)
        dest.writeInt(gruzPriceHourPorter)
        dest.writeInt(gruzPriceHourExpedition)
        dest.writeInt(gruzPriceHourAssemblyDis)
        dest.writeInt(gruzPriceHourPackaging)
        dest.writeInt(gruzPriceHourTakelaj)
        dest.writeInt(gruzOrderMinutes)
        dest.writeInt(gruzOrderAdditionalMinutes)
        dest.writeInt(gruzPassengersCount)
        dest.writeInt(gruzPortersCount)
        dest.writeString(gruzNotePorter)
        dest.writeString(gruzNotePackaging)
        dest.writeString(gruzNoteAssemblyDis)
        dest.writeByte((if (confirmed) 1 else 0).toByte())
        // Only the instant is stored; the calendar is rebuilt with the default settings on read.
        dest.writeLong(updateTime.timeInMillis)
        dest.writeByte((if (needsSync) 1 else 0).toByte())
    }

    /**
     * No file descriptors are carried, so 0.
     */
    override fun describeContents(): Int = 0
    // endregion

    // region      PurchaseInfo - Implementation
    /** Gets a identifier of Order. */
    override val timestamp: Long get() = orderId

    /** Gets the time of a order. */
    override val calendar: Calendar get() = date

    /** Gets the type of this order. */
    override val statusInfo: OrderType get() = type

    /** Whether bit 26 of the state flags is set. */
    override val isActive: Boolean get() = BitOps.isBitSet(stateFlags, 26)

    /** Whether bit 8 of the state flags is set. */
    override val isEnabled: Boolean get() = BitOps.isBitSet(stateFlags, 8)

    /**
     * Interface members from here on return order fields without conversion.
     */
    override val isPaid: Boolean get() = this.frmLgst

    /** Note of the order. */
    override val title: String get() = note

    /** IDs of options. */
    override val ids: Set<Int> get() = optionsIds

    /**
     * Same value as calcWith.
     */
    override val seats: Int get() = calcWith

    /** Type of taximeter. */
    override val currency: TaxoType get() = taximeterType

    /** Total cost including 'B' payment. */
    override val priority: Int get() = getFullCost()

    /**
     * Same value as distanceToAIn.
     */
    override val rate: Float get() = distanceToAIn

    /** @return [procHexoFix] if greater than 0 or null like int. */
    override val count: Int? get() = if (this.procHexoFix > 0) this.procHexoFix else null

    /** @return [procHexo] if greater than 1.0 or null like double. */
    override val price: Double? get() = if (this.procHexo > 1.0) procHexo else null

    /**
     * Same value as paymentTypeFirst.
     */
    override val firstOwner: PaymentType get() = this.paymentTypeFirst

    /**
     * Same value as paymentTypeSecond.
     */
    override val secondOwner: PaymentType get() = this.paymentTypeSecond

    /**
     * Same value as secondsToAIn.
     */
    override val level: Int get() = secondsToAIn

    /**
     * Same value as typeAutoId.
     */
    override val rating: Int get() = typeAutoId

    /** Addresses of the order. */
    override val items: List<AddressPoint> get() = addresses
    // endregion

    // region      Other
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any = super.clone()

    /**
     * Checks comeFrom with ComeFromFilters.isListedComeFrom.
     */
    fun isComeFromFirstFilter(): Boolean = ComeFromFilters.isListedComeFrom(comeFrom)

    /**
     * Checks comeFrom with ComeFromFilters.isDirectComeFrom.
     */
    fun isComeFromSecondFilter(): Boolean = ComeFromFilters.isDirectComeFrom(comeFrom)

    /**
     * Performs adding paid parking price to this order.
     * @param price Amount to be added to parkings total sum.
     */
    fun addPaidParking(price: Int) {
        // Swaps the old positive parking amount in totalCost for the new one: totalCost 1000 with
        // parking 100 and price 150 gives 1050 and parking 150. The price is not clamped, and
        // updateVersion is left as is.
        totalCost = totalCost - (if (parkingPrice > 0) parkingPrice else 0) + price
        parkingPrice = price
        logDebug(logTag, "$orderId add_paid_parking $price")
    }

    /**
     * Set total paid parkings price.
     * @param price New price as a result. Non-positive values are stored as 0.
     */
    fun updateParkingPrice(price: Int) {
        // Same swap, but a non-positive price counts as 0 and the version is bumped: totalCost
        // 1050 with parking 150 and price -5 gives 900, parking 0, updateVersion + 1.
        totalCost = totalCost - (if (parkingPrice > 0) parkingPrice else 0) + (if (price > 0) price else 0)
        updateVersion += 1
        parkingPrice = if (price > 0) price else 0
        logDebug(logTag, "$orderId set_parking_price $price")
    }

    /**
     * Adds to waiting time total minutes and its price.
     * @param mins Additional minutes that were waitted by the driver.
     * @param price Consider a paid sum to update total price (like parkings). Non-positive values count as 0.
     */
    fun addWaitingInTransit(mins: Int, price: Int) {
        // Minutes are always added, and the price only when positive: mins 3 with price 60 adds 3
        // minutes and 60 to both totals; price -10 still adds the 3 minutes.
        val price_  = if (price <= 0) 0 else price
        waiting21Mins += mins
        waitingPriceTotal += price_
        totalCost += price_
        logDebug(logTag, "$orderId add_waiting_in_transit $price_")
    }

    /**
     * Overwrites the minute count only; neither price total changes.
     */
    fun setPpMin(mins: Int) {
        waiting21Mins = mins
        logDebug(logTag, "$orderId set_pp_min $mins")
    }

    /**
     * Marks the 4-minute value as fixed, and no method here clears that flag.
     */
    fun setPpMin4(mins: Int) {
        waiting4Mins = mins
        waiting4Fixed = true
        logDebug(logTag, "$orderId set_pp_min_4 $mins")
    }

    /** Replaces waitings total price by [price]. */
    fun setWaitingPrice(price: Int) {
        // Takes the old waiting total out of totalCost and puts the new one in: totalCost 1130
        // with waiting 60 and price 90 gives 1160. The price is not clamped.
        totalCost = (totalCost - waitingPriceTotal) + price
        waitingPriceTotal = price
        logDebug(logTag, "$orderId set_waiting_price $price")
    }

    /**
     * Gets the fields changed by recent diffs.
     * @return Set of fields from diffs that are not older than one minute.
     */
    fun changedFields(): Set<UpField> {
        // Pruning changes diffs itself, so diffs older than a minute are gone for every later
        // caller too.
        val out = HashSet<UpField>()
        // Remove inactuals (older than now minus 1 minute)
        this.diffs.removeAll {
            // Device clock against the stored millis: a diff 30 s old stays and one 61 s old is
            // removed.
            return@removeAll ((System.currentTimeMillis() - it.timestamp) > MINUTE_IN_MILLIS)
        }
        // Collect fields of the remaining diffs.
        this.diffs.forEach { out.addAll(it.fields) }
        return out
    }

    /**
     * Gets a list of documents not marked as sent.
     */
    fun unpaidDocuments(): List<DocType> {
        // Follows DocType.values order; a set bit means sent, a clear bit puts the type in the
        // result.
        val out = mutableListOf<DocType>()
        for (p in DocType.values()) {
            if (!BitOps.isBitSet(sentDocs, p.bitIndex))
                out.add(p)
        }
        return out
    }

    /**
     * Gets an active price of order.
     * @return One of [accelClientPrice], [accelDriverPrice].
     */
    fun getActivePrice() = if (isAccelerationOff()) accelClientPrice else accelDriverPrice

    /**
     * Gets a price of acceleration.
     * @return [accelDriverPrice] if acceleration is agreed and set, otherwise -1.
     */
    fun getAccelerationPrice() =
            if (!accelClientAgree || accelDriverPrice <= 0) -1 else accelDriverPrice

    /**
     * Gets ratio of modifications of an order (hexo fix and hexo percent).
     * @return ratio or null if the price without modifications is not in (0; price).
     */
    fun getSurchargeRatio(): Float? {
        // Starts from driverPrice, or from the full cost when driverPrice is not positive, then
        // removes the fix and divides by the percent. For 600 with fix 100 and percent 1.25 this
        // gives 400 and a ratio of 1.5; with no modifiers the price stays equal to the base and
        // the result is null.
        var price = if (driverPrice <= 0) getFullCost().toDouble() else driverPrice.toDouble()
        if (procHexoFix > 0) price -= procHexoFix
        if (procHexo > 1.0) price /= procHexo
        return if (price > 0.0 && price < (if (driverPrice <= 0) getFullCost().toDouble() else driverPrice.toDouble())) {
            ((if (driverPrice <= 0) getFullCost().toDouble() else driverPrice.toDouble()) / price).toFloat()
        } else null
    }

    /**
     * costB counts only when positive: 1000 with costB 200 gives 1200, and 1000 with costB -50
     * gives 1000.
     */
    fun getFullCost() = totalCost + if (costB > 0) costB else 0

    /** Gets net cost of order (all costs without parkings and waitings). */
    fun getNetCost() = getFullCost() - parkingPrice - waitingPriceTotal

    /**
     * With costB positive, subtracting it back leaves totalCost; otherwise getFullCost has not
     * added it, so the result equals totalCost in both cases.
     */
    fun getDisplayPrice() = if (costB > 0) getFullCost() - costB else getFullCost()

    /**
     * The same condition under which getAccelerationPrice returns -1 and getActivePrice picks
     * accelClientPrice.
     */
    fun isAccelerationOff() = !accelClientAgree || accelDriverPrice <= 0

    /**
     * Short one-line summary of identity, cost and payment fields, with a trailing space.
     */
    override fun toString(): String {
        var out = ""
        out += "id=${this.orderId} "
        out += "${this.type.name} "
        out += "city=${this.city} "
        out += "upv=${this.updateVersion} "
        out += "c=${this.totalCost} "
        out += "cb=${this.costB} "
        out += "p=${this.paymentTypeFirst} "
        out += "pb=${this.paymentTypeSecond} "
        out += "ta=${this.typeAutoId} "
        out += "tax=${this.taximeterType} "
        return out
    }
// endregion
}

/** The surge and driver-percent details of an order are named so by the order parsers. */
typealias DynamicPrice = OrderModel.ProcDetails
/**
 * Second name for ProcType, used alongside DynamicPrice.
 */
typealias DynamicPriceType = OrderModel.ProcDetails.ProcType
