/*
 * Mutable record of one car class's figures, with HexoModel entries kept in the order they are
 * added.
 */
package unnamed

class CarRecord(
    @JvmField var carClass: Int,
) {
    var distance: Double = .0
    var startTime: Long = 0
    var endTime: Long = 0
    var duration: Long = 0
    var elapsed: Long = 0
    var count: Int = 0
    var limit: Int = 0
    var speedFactor: Double = 1.00
    var brakeFactor: Double = 1.00
    val hexos = mutableListOf<HexoModel>()

    fun addHexo(hexo: HexoModel) {
        hexos += hexo
    }

    /**
     * Shows only the class and the entry count, e.g. car_class=2 size=3.
     */
    override fun toString(): String {
        return "car_class=$carClass size=${hexos.size}"
    }
}
