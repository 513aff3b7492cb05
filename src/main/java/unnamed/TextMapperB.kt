package unnamed

/**
 * A module-internal singleton that maps an Address to its getDisplayText() result.
 */
internal object TextMapperB : Function1<Address, CharSequence> {
    override fun invoke(p1: Address): CharSequence = p1.getDisplayText()
}
