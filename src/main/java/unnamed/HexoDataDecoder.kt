/*
 * Turns a Base64, zlib-compressed text feed into CarRecord groups keyed by hexoId, where each hexo
 * has a center, six outline points and coefficient, fix, minute or order values. decode drives the
 * flow: it decodes Base64, inflates to UTF-8 and splits the text into records. It reads the
 * numbers with decodeNumber and walks each outline with shiftPoint, and it can drop records
 * outside the area from currentZonePoints. While reading, each CarRecord keeps running extremes
 * for each value kind. A second pass then uses those extremes with intensity to set each hexo's
 * shade per type, so that pass must come only after every record is read.
 */
package unnamed

import android.location.Location
import ru.seltetia.android.pult.helper.LocationHelper
import java.io.ByteArrayOutputStream
import java.util.zip.Inflater

object HexoDataDecoder {
    @JvmField
    val TAG = "HexoDataDecoder"

    /**
     * Maps each of 64 characters to a distinct 6-bit digit value from 0 to 63 for decodeNumber;
     * any character not listed here reads as 0 there.
     */
    @JvmField
    val digitValues: HashMap<Char, Int> = HashMap()

    init {
        digitValues['0'] = 0
        digitValues['1'] = 1
        digitValues['2'] = 2
        digitValues['3'] = 3
        digitValues['4'] = 4
        digitValues['5'] = 5
        digitValues['6'] = 6
        digitValues['7'] = 7
        digitValues['8'] = 8
        digitValues['9'] = 9
        digitValues['A'] = 10
        digitValues['B'] = 11
        digitValues['C'] = 12
        digitValues['D'] = 13
        digitValues['E'] = 14
        digitValues['F'] = 15
        digitValues['H'] = 16
        digitValues['I'] = 17
        digitValues['J'] = 18
        digitValues['K'] = 19
        digitValues['L'] = 20
        digitValues['M'] = 21
        digitValues['O'] = 22
        digitValues['P'] = 23
        digitValues['Q'] = 24
        digitValues['R'] = 25
        digitValues['S'] = 26
        digitValues['T'] = 27
        digitValues['V'] = 28
        digitValues['W'] = 29
        digitValues['X'] = 30
        digitValues['Y'] = 31
        digitValues['a'] = 32
        digitValues['b'] = 33
        digitValues['c'] = 34
        digitValues['d'] = 35
        digitValues['e'] = 36
        digitValues['f'] = 37
        digitValues['h'] = 38
        digitValues['i'] = 39
        digitValues['j'] = 40
        digitValues['k'] = 41
        digitValues['l'] = 42
        digitValues['m'] = 43
        digitValues['o'] = 44
        digitValues['p'] = 45
        digitValues['q'] = 46
        digitValues['r'] = 47
        digitValues['s'] = 48
        digitValues['t'] = 49
        digitValues['v'] = 50
        digitValues['w'] = 51
        digitValues['x'] = 52
        digitValues['y'] = 53
        digitValues['Z'] = 54
        digitValues['z'] = 55
        digitValues['N'] = 56
        digitValues['n'] = 57
        digitValues['U'] = 58
        digitValues['u'] = 59
        digitValues['G'] = 60
        digitValues['g'] = 61
        digitValues['!'] = 62
        digitValues['@'] = 63
    }

    /**
     * Chooses which fields decode keeps: COEFFICIENTS keeps fields with a non-zero coefficient,
     * fix or minute value, and ORDERS keeps fields with at least one order.
     */
    enum class DecodeMode {
        COEFFICIENTS,
        ORDERS,
    }

    /**
     * Kinds of value a hexo can carry; decode adds every kind except MIX, and the shading pass
     * leaves MIX at the default 0.3.
     */
    enum class ItemType {
        COEFF_INC,
        COEFF_DEC,
        FIX,
        MINIMALKA,
        ORDERS,
        MIX

    }

    /**
     * Returns a map from hexoId to CarRecord; k2 and k2_fix act as lower limits on each
     * coefficient and fix value, and type decides which fields are kept. Input that fails to
     * inflate yields an empty map. An exception thrown midway, for instance by a record with fewer
     * than eight comma-separated fields, ends decoding and returns the map built so far with no
     * intensities set.
     */
    fun decode(
        input: String,
        type: HexoDataDecoder.DecodeMode,
        k2: Double,
        k2_fix: Long,
    ): HashMap<Int, CarRecord> {

        val carModels: HashMap<Int, CarRecord> =
            HashMap<Int, CarRecord>()

        try {
            // Read once per call; when it is on, a value that falls below the k2 or k2_fix limit
            // becomes 0 instead of being raised to the limit.
            val zeroWhenLimits: Boolean =
                PultSettings.OptionSettings.instance.zeroWhenLimitsOption().value()
            val binaryData = android.util.Base64.decode(input, 2)
            val uncoded = inflate(binaryData)
            val binaryDataParts: List<String>? =
                uncoded?.split("|")

            // Null when no zone can be resolved, and then no record is dropped by location.
            val zonePoints = currentZonePoints()

            // BinaryDataParts list may contain empty items which we need to filter out
            val list = binaryDataParts?.filter { i -> i.isNotEmpty() }
                ?.let { ArrayList<String>(it) }

            if (list != null && list.isNotEmpty()) {
                var i = 0
                while (i < list.size) {
                    val item: String = list[i]
                    val coordinates: List<String> =
                        item.split(",")

                    val polygonPoints: ArrayList<GeoPoint> = ArrayList<GeoPoint>()
                    var lastPoint: GeoPoint? = null


                    // Fields 0 and 1 give the center, each divided by 1,000,000, so a decoded
                    // 55750000 becomes 55.75.
                    val southNum = decodeNumber(coordinates[0])
                    val south = if (southNum != null) (southNum / 1_000_000.0) else null
                    val westNum = decodeNumber(coordinates[1])
                    val west = if (westNum != null) (westNum / 1_000_000.0) else null
                    if (south != null && west != null) {
                        val center = GeoPoint(south, west)
                        if (zonePoints != null && !RouteGeometry.containsPoint(zonePoints, center)) {
                            i++
                            continue
                        }
                        // Fields 2 to 7 are six deltas, each applied to the point before it, so
                        // one unreadable delta nulls that point and every later one.
                        lastPoint = shiftPoint(decodeNumber(coordinates[2]), center)
                        if (lastPoint != null) {
                            polygonPoints.add(lastPoint)
                        }
                        lastPoint = shiftPoint(decodeNumber(coordinates[3]), lastPoint)
                        if (lastPoint != null) {
                            polygonPoints.add(lastPoint)
                        }
                        lastPoint = shiftPoint(decodeNumber(coordinates[4]), lastPoint)
                        if (lastPoint != null) {
                            polygonPoints.add(lastPoint)
                        }
                        lastPoint = shiftPoint(decodeNumber(coordinates[5]), lastPoint)
                        if (lastPoint != null) {
                            polygonPoints.add(lastPoint)
                        }
                        lastPoint = shiftPoint(decodeNumber(coordinates[6]), lastPoint)
                        if (lastPoint != null) {
                            polygonPoints.add(lastPoint)
                        }
                        lastPoint = shiftPoint(decodeNumber(coordinates[7]), lastPoint)
                        if (lastPoint != null) {
                            polygonPoints.add(lastPoint)
                        }
                        // Fewer than six outline points means a delta failed, so the whole record
                        // is skipped.
                        if (polygonPoints.size < 6) {
                            i++
                            continue
                        }

                        // Fields from index 8 on each describe one hexo, until a lone "." field
                        // ends the list.
                        var k = 8
                        while (k < coordinates.size) {
                            if (coordinates[k] == ".") {
                                break
                            }
                            val dataParts: List<String> =
                                coordinates[k].split('.')
                            if (dataParts.isEmpty()) {
                                k++
                                continue
                            }

                            // From the low end, the packed number holds a 10-bit hexoId, 14 bits
                            // of orders times 100 and 14 bits of score times 100; the multiplier
                            // starts at bit 38.
                            val packed = decodeNumber(dataParts[0])
                            if (packed == null) {
                                k++
                                continue
                            }
                            var multiplier = (packed shr 38)

                            // Bit 15 of the multiplier marks a field to skip, and bit 14 is a sign
                            // flag over the low 14 bits, so a raw 16534 (16384 + 150) gives -150.
                            if (BitOps.instance.isBitSet(multiplier, 15)) {
                                k++
                                continue
                            }
                            val signMut: Boolean =
                                BitOps.instance.isBitSet(multiplier, 14)
                            if (signMut) {
                                multiplier = -(multiplier and 0x3fff)
                            }
                            // A zero multiplier drops the field, and that includes the signed zero
                            // raw 16384.
                            if (multiplier == 0L) {
                                k++
                                continue
                            }

                            // Both use whole division by 100, so a raw 199 gives a score of 1 and
                            // a raw 250 gives 2 orders.
                            var score = ((packed shr 24) and 16383)
                            score = score / 100
                            var orders =
                                (((packed shr 10) and 16383).toDouble() / 100.0).toInt()
                            val hexoId: Int = (packed and 1023).toInt()
                            // A multiplier of 150 gives a coefficient of 1.5.
                            var k_Coeff = (multiplier.toDouble()) / 100.0
                            var fixCoeff = 0L
                            var fixMinutes = 0L
                            // The optional second dot part holds a 16-bit fix value from bit 10,
                            // with bit 15 as its sign, and a 16-bit minute count from bit 26;
                            // without that part both stay 0.
                            val fixData: Long? =
                                if (dataParts.size >= 2) decodeNumber(dataParts[1]) else null
                            if (fixData != null) {
                                fixCoeff = ((fixData shr 10) and 0xffff)
                                if (BitOps.instance.isBitSet(fixCoeff, 15)) {
                                    fixCoeff = -BitOps.instance.clearBit(fixCoeff, 15)
                                }
                                fixMinutes = ((fixData shr 26) and 0xffff)
                            }

                            // A coefficient below a non-zero k2 is raised to it, or zeroed when
                            // zeroWhenLimits is on, so with k2 at 1.2 a coefficient of 1.1 becomes
                            // 1.2 or 0. Fix values follow the same rule when k2_fix is positive.
                            if (k2 != 0.0 && k2 > k_Coeff) {
                                k_Coeff = if (zeroWhenLimits) 0.0 else k2
                            }
                            if ((k2_fix > 0) && (k2_fix > fixCoeff)) {
                                fixCoeff = if (zeroWhenLimits) 0L else k2_fix
                            }

                            // In COEFFICIENTS mode a field with nothing to show is dropped, and in
                            // ORDERS mode a field with no orders.
                            if ((type == DecodeMode.COEFFICIENTS) && (k_Coeff == 0.0) && (fixCoeff == 0L) && (fixMinutes == 0L)) {
                                k++
                                continue
                            }
                            else if ((type == HexoDataDecoder.DecodeMode.ORDERS) && (orders < 1))
                            {
                                k++
                                continue
                            }
                            // One CarRecord per hexoId, created on first use, collects that id's
                            // hexos across all records.
                            var carModel: CarRecord? =
                                carModels[hexoId]
                            if (carModel == null) {
                                carModel = CarRecord(hexoId)
                                carModels[hexoId] = carModel
                            }
                            val hexoTypes: ArrayList<ItemType> =
                                ArrayList<ItemType>()
                            // A coefficient above 1 counts as an increase and one below 1 as a
                            // decrease. Exactly 1.0 adds no coefficient type, so a field kept only
                            // for that value ends up with no types.
                            if (type == HexoDataDecoder.DecodeMode.COEFFICIENTS) {
                                if (1.0 < k_Coeff) {
                                    hexoTypes.add(ItemType.COEFF_INC)
                                    // speedFactor keeps the largest increase, and brakeFactor is
                                    // lowered only when the value did not raise speedFactor. The
                                    // same pattern of raising one end or else lowering the other
                                    // holds for startTime/endTime, duration/elapsed and
                                    // count/limit.
                                    if (carModel.speedFactor < k_Coeff) {
                                        carModel.speedFactor = k_Coeff
                                    } else if (carModel.brakeFactor > k_Coeff) {
                                        carModel.brakeFactor = k_Coeff
                                    }
                                }
                                else if (1.0 > k_Coeff) {
                                    hexoTypes.add(ItemType.COEFF_DEC)
                                    // distance keeps the smallest decrease seen for this record.
                                    if (carModel.distance > k_Coeff) {
                                        carModel.distance = k_Coeff
                                    }
                                }
                                // Only positive fix and minute values add a type; a negative fix
                                // is still stored on the hexo but gets no shade.
                                if (fixCoeff > 0) {
                                    hexoTypes.add(ItemType.FIX)
                                    if (carModel.startTime < fixCoeff) {
                                        carModel.startTime = fixCoeff
                                    } else if (carModel.endTime > fixCoeff) {
                                        carModel.endTime = fixCoeff
                                    }
                                }
                                if (fixMinutes > 0) {
                                    hexoTypes.add(ItemType.MINIMALKA)
                                    if (carModel.duration < fixMinutes) {
                                        carModel.duration = fixMinutes
                                    } else if (carModel.elapsed > fixMinutes) {
                                        carModel.elapsed = fixMinutes
                                    }
                                }
                            }
                            else if ((type == HexoDataDecoder.DecodeMode.ORDERS) && (orders > 0))
                            {
                                hexoTypes.add(ItemType.ORDERS)
                                if (carModel.count < orders) {
                                    carModel.count = orders
                                } else if (carModel.limit > orders) {
                                    carModel.limit = orders
                                }
                            }
                            var center = GeoPoint(south, west)
                            // Every kept field adds a hexo carrying the record's center and
                            // outline points.
                            carModel.addHexo(
                                HexoModel(
                                    hexoTypes, center, polygonPoints,
                                    score.toInt(),
                                    orders,
                                    k_Coeff,
                                    fixCoeff.toInt(),
                                    fixMinutes.toInt()
                                )
                            )
                            k++
                        }
                    }
                    i++
                }
            }
            // Runs only after all records are read, so each record's extremes are final before any
            // shade is computed from them.
            if (carModels.isNotEmpty()) {
                for (carModel in carModels.values) {
                    for (hexo in carModel.hexos) {
                        for (factor in hexo.types) {
                            var yColor = 0.3f
                            when (factor) {
                                HexoDataDecoder.ItemType.COEFF_INC -> yColor = HexoDataDecoder.intensity(
                                    carModel.speedFactor, carModel.brakeFactor, hexo.kFactor
                                )

                                // COEFF_DEC uses 1.0 as its top end, the point where a decrease
                                // starts.
                                HexoDataDecoder.ItemType.COEFF_DEC -> yColor = HexoDataDecoder.intensity(
                                    1.0, carModel.distance, hexo.kFactor
                                )

                                HexoDataDecoder.ItemType.FIX -> yColor = HexoDataDecoder.intensity(
                                    carModel.startTime.toDouble(),
                                    carModel.endTime.toDouble(),
                                    hexo.fixedCount.toDouble()
                                )

                                HexoDataDecoder.ItemType.MINIMALKA -> yColor = HexoDataDecoder.intensity(
                                    carModel.duration.toDouble(),
                                    carModel.elapsed.toDouble(),
                                    hexo.minimalCount.toDouble()
                                )

                                HexoDataDecoder.ItemType.ORDERS -> yColor = HexoDataDecoder.intensity(
                                    carModel.count.toDouble(),
                                    carModel.limit.toDouble(),
                                    hexo.orders.toDouble()
                                )

                                // MIX keeps the default shade of 0.3.
                                HexoDataDecoder.ItemType.MIX -> {}
                            }
                            hexo.setIntensity(factor, yColor)
                        }
                    }
                }
                return carModels
            }
        }
        catch (ignored: Exception)
        {

        }

        return carModels

    }

    /**
     * Applies one packed delta to prev_point. Bits 16 and up give the latitude step and the low 15
     * bits give the longitude step; each uses bit 14 as a sign over its low 14 bits and is divided
     * by 1,000,000. For example, (3 shl 16) or 16389 moves by +0.000003 and -0.000005. A null
     * number or point returns null, which lets one failed delta stop the chain in decode.
     */
    fun shiftPoint(number: Long?, prev_point: GeoPoint?): GeoPoint? {
        if ((number == null) || (prev_point == null)) {
            return null
        }
        var mSouth2 = (number shr 16)
        var mWest2 = (number and 32767)
        if (BitOps.instance.isBitSet(mSouth2, 14)) {
            mSouth2 = -(mSouth2 and 0x3fff)
        }
        if (BitOps.instance.isBitSet(mWest2, 14)) {
            mWest2 = -(mWest2 and 0x3fff)

        }

        return GeoPoint(prev_point.latitude + mSouth2.toDouble() / 1_000_000.0, prev_point.longitude
                + mWest2.toDouble() / 1_000_000.0)

    }

    /**
     * Reads the string as base-64 digits from digitValues with the last character lowest, so "1A"
     * is 1*64 + 10 = 74. Strings over 11 characters return null, and an empty string returns 0. A
     * character missing from the table counts as 0 because the failed lookup is caught.
     */
    fun decodeNumber(encoded: String): Long? {
        var result: Long = 0

        val s = encoded
        if (11 < s.length) {
            return null
        }

                var i = s.length - 1
                var digitIndex = 0
                while (i >= 0) {
                    var digit: Long = 0
                    try {
                        digit = digitValues.get(s[i])!!.toLong()
                    }
                    catch (ignored: Exception)
                    {
                    }
                    result = result or (digit shl digitIndex)
                    i--
                    digitIndex += 6
                }
                return result

    }

    /**
     * Inflates zlib data in 1024-byte steps into a UTF-8 string. It returns null when the stream
     * stalls for want of input or a preset dictionary, or when inflating throws. end() in finally
     * releases the Inflater in every case.
     */
    fun inflate(compressed: ByteArray): String? {
        val decompresser = Inflater()
        try {
            decompresser.setInput(compressed)
            val outputStream = ByteArrayOutputStream(compressed.size)
            val buffer = ByteArray(1024)
            while (!decompresser.finished()) {
                val count = decompresser.inflate(buffer)
                if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                    return null
                }
                outputStream.write(buffer, 0, count)
            }
            outputStream.close()
            return String(outputStream.toByteArray(), Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            decompresser.end()
        }
        System.currentTimeMillis()

        return null

    }

    /**
     * Resolves the zone of the most recent location through TaxiCity and returns the points
     * RouteGeometry gives within the radius option, converted by metersToKm and floored at 10. It
     * returns null when resolveLocation gives no zone, which turns off the zone filter in decode.
     */
    fun currentZonePoints(): List<GeoPoint>? {
        val lastLocation: Location? =
            LocationHelper.recentLocation
        val zone = TaxiCity.resolveLocation(lastLocation?.toPoint())
        if (zone == null) return null
        return RouteGeometry.pointsWithin(
            zone,
            Math.max(
                10.0,  // never less than 10
                RouteGeometry.metersToKm(
                    PultSettings.OptionSettings.instance.zoneRadiusOption().value()
                )
            )
        )
    }

    /**
     * Scales value between the range ends: at or above 1 the result is (value - bottom) / (top -
     * bottom) * 0.8, and below 1 it is (1 - value) / (1 - bottom) * 0.8. So top 2.0, bottom 1.2
     * and value 1.6 give 0.4, and top 1.0, bottom 0.5 and value 0.8 give 0.32. Equal ends give
     * 0.3, and any other result below 0.1 becomes 0.1.
     */
    @JvmStatic
    fun intensity(topValue: Double, bottomValue: Double, value: Double): Float {
        val result: Float
        if (topValue == bottomValue) {
            result = 0.3f
        } else {// Scale range
            val scaledDiff = if (value >= 1) (value - bottomValue)  else (1 - value)
            val scaledRange = if (value >= 1) (topValue - bottomValue) else (1 - bottomValue)
            result = (scaledDiff / scaledRange * 0.80).toFloat()
            if (result < 0.1) {
                return 0.1f
            }
        }
        return result
    }
}
