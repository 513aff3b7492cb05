/*
 * Plain data record for a driver's vehicle: ids, vehicle type, number text, option and type sets,
 * boolean flags, and a mutable blocking timestamp.
 */
package unnamed

class AutoDriverInfo (
    val idDriver: Int,
    val idAuto: Int,
    val typeAuto : Int,
    val autoNumber: String?,
    val autoOptions: Set<Int>,
    val mayLoad: Boolean,
    val piano: Boolean,
    val licence : Boolean,
    val terminal: Boolean,
    val blocked: Boolean,
    var blockedBeforeTimestamp: Long,
    val zoneMode: Int,
    val availableTypesAuto: Set<Int>,
    val our: Boolean,
    val city: Int,
    val driverOpt: Int) {
}
