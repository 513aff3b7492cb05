package unnamed

/**
 * Data-class equality compares both lists element by element.
 */
data class CarSettModel(
    val req_options: List<Int>,
    val ap_replacement: List<Int>
) {
    /** The names the auto-assign settings use (APSettBasePresenter, MenuBuilder). */
    val reqOptions get() = req_options
    val apReplacement get() = ap_replacement
}
