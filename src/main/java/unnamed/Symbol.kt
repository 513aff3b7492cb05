package unnamed

/**
 * A named marker whose string form is its symbol in angle brackets.
 * */
internal class Symbol(@JvmField val symbol: String) {
    /**
     * For symbol "DONE" this yields "<DONE>".
     */
    override fun toString(): String = "<$symbol>"
}
