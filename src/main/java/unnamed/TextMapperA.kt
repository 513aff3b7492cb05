/*
 * A singleton function that maps an Address to its getDisplayText() result.
 */
package unnamed

object TextMapperA : Function1<Address, CharSequence> {
    override fun invoke(p1: Address): CharSequence = p1.getDisplayText()
}
