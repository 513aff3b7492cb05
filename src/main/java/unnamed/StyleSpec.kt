package unnamed

/**
 * Holds the classes and options strings together, unparsed.
 */
class StyleSpec(val classes: String, val options: String)
