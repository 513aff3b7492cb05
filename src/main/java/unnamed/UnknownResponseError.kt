package unnamed

/** A reply whose body could not be turned into JSON text. */
class UnknownResponseError : Exception("Unknown response")
