/*
 * Holds a list of item types, a center point, a coordinate list, driver and order counts and three
 * numeric settings, plus a mutable intensity value per item type. Equality, hashing and toString
 * use only the constructor values. Intensities are left out, so two models that differ only in
 * intensity are equal, and setting an intensity never changes the hash.
 */
package unnamed

class HexoModel(types: List<HexoDataDecoder.ItemType>,center: GeoPoint,coords: List<GeoPoint>,drivers: Int,
                orders: Int, k: Double, fix: Int, minimalka: Int) {
    val types: List<HexoDataDecoder.ItemType>
    val center: GeoPoint
    val coords: List<GeoPoint>
    val drivers: Int
    val orders: Int
    val kFactor: Double
    val fixedCount: Int
    val minimalCount: Int
    val intensities = HashMap<HexoDataDecoder.ItemType, Float>()
    /**
     * A type that was never set reads as 0.3, the same value averageIntensity gives for an empty
     * map.
     */
    fun getIntensity(type: HexoDataDecoder.ItemType): Float {
        return intensities[type] ?: 0.3f
    }

    fun setIntensity(type: HexoDataDecoder.ItemType, intensity: Float) {
        intensities[type] = intensity
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is HexoModel) return false
        val hexoModel = o
        // Fields are compared in declaration order and the first mismatch ends the check; kFactor
        // goes through compareTo rather than ==.
        if (if (types != hexoModel.types) false else if (center != hexoModel.center) false else if (coords != hexoModel.coords) false else if (drivers != hexoModel.drivers) false else if (orders != hexoModel.orders) false else if (kFactor.compareTo(hexoModel.kFactor) != 0) false else if (fixedCount != hexoModel.fixedCount) false else minimalCount == hexoModel.minimalCount) {
            return true
        }
        return false
    }

    override fun hashCode(): Int {
        var result = types.hashCode()
        result = 31 * result + center.hashCode()
        result = 31 * result + coords.hashCode()
        result = 31 * result + drivers
        result = 31 * result + orders
        result = 31 * result + kFactor.hashCode()
        result = 31 * result + fixedCount
        result = 31 * result + minimalCount
        return result
    }

    /**
     * Averages only the stored values, not all types: with 0.2 and 0.6 stored it returns 0.4,
     * ignoring the 0.3 default of unset types.
     */
    fun averageIntensity(): Float {
        return if (intensities.size > 0) {
            intensities.values.sum() / intensities.size
        } else {
            0.3f
        }
    }

    override fun toString(): String {
        return "HexoModel(types=$types, center=$center, coords=$coords, drivers=$drivers, orders=$orders, k=$kFactor, fix=$fixedCount, minimalka=$minimalCount)"
    }

    init {
        this.types = types
        this.center = center
        this.coords = coords
        this.drivers = drivers
        this.orders = orders
        kFactor = k
        fixedCount = fix
        minimalCount = minimalka
    }
}
