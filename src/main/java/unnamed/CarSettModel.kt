package unnamed

/**
 * Data-class equality compares both lists element by element.
 */
data class CarSettModel(
    val req_options: List<Int>,
    val ap_replacement: List<Int>
)
