/*
 * An abstract subclass of AbstractHolderBase that adds no members of its own.
 */
package unnamed

internal abstract class DataSourceBase : AbstractHolderBase()
