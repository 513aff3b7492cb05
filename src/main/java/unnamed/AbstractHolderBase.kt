package unnamed

/**
 * Declares no members of its own; adds Observer to CancelHandlerBase for subclasses.
 */
abstract class AbstractHolderBase : CancelHandlerBase(), Observer
