/*
 * Declares an empty sealed root type with no members or state.
 */
package unnamed

/**
 * Direct subclasses must be declared in this package and module.
 */
sealed class AbstractBase
