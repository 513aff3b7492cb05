/*
 * Bundles the driver and franchise proc and fix values, the additional driver procs and a dynamic
 * proc details object into one read-only holder. The init block copies each snake_case constructor
 * parameter into the matching camelCase property with no checks, defaults or conversions, so every
 * value reads back exactly as passed.
 */
package unnamed

/**
 * Callers pass arguments by position. Proc values are Double, while driver_fix, franch_fix and
 * add_driver_proc_ap_rating_fix are Int. Swapping a Double with an Int fails to compile, but
 * swapping two Doubles compiles silently.
 */
class DriverProcParams(driver_proc_base: Double, driver_fix: Int,
                       franch_proc: Double, franch_fix: Int,
                       add_driver_proc_by_franch: Double, add_driver_proc_rating: Double,
                       add_driver_proc_hexo_delta: Double, add_driver_proc_geo: Double, add_driver_proc_options: Double,
                       add_driver_proc_payment_type: Double, add_driver_proc_experience: Double,
                       add_driver_proc_ap_rating: Double, add_driver_proc_ap_rating_fix: Int,
                       dynamic_procs : OrderModel.ProcDetails) {
    val driverProcBase : Double
    val driverFix : Int
    val franchProc : Double
    val franchFix : Int
    val addDriverProcByFranch: Double
    val addDriverProcRating: Double
    val addDriverProcHexoDelta: Double
    val addDriverProcGeo : Double
    val addDriverProcOptions : Double
    val addDriverProcPaymentType : Double
    val addDriverProcExperience : Double
    val addDriverProcApRating : Double
    val addDriverProcApRatingFix : Int
    val dynamicProcs : OrderModel.ProcDetails

    init {
        this.driverProcBase = driver_proc_base
        this.driverFix = driver_fix
        this.franchProc = franch_proc
        this.franchFix = franch_fix
        this.addDriverProcByFranch = add_driver_proc_by_franch
        this.addDriverProcRating = add_driver_proc_rating
        this.addDriverProcHexoDelta = add_driver_proc_hexo_delta
        this.addDriverProcGeo = add_driver_proc_geo
        this.addDriverProcOptions = add_driver_proc_options
        this.addDriverProcPaymentType = add_driver_proc_payment_type
        this.addDriverProcExperience = add_driver_proc_experience
        this.addDriverProcApRating = add_driver_proc_ap_rating
        this.addDriverProcApRatingFix = add_driver_proc_ap_rating_fix
        this.dynamicProcs = dynamic_procs
    }
}
