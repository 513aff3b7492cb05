/*
 * Returns the name of a FilterEntry's option as a CharSequence.
 */
package unnamed

internal object NameSelector : Function1<FilterEntry, CharSequence> {

    override fun invoke(entry: FilterEntry): CharSequence {
        return entry.option.name
    }
}
