package unnamed

/** A type of legal entity the driver may register as ("ple_types"). */
class PleType(val id: String, val name: String)
