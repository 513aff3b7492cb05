package unnamed

/**
 * Holds the classes and options strings together, unparsed.
 */
class StyleSpec(val classes: String, val options: String) {
    /** The form the server takes the selection in: "classes|options". */
    override fun toString() = "$classes|$options"
}
