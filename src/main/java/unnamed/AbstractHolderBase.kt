package unnamed

/**
 * Declares no members of its own; adds Observer to CancelHandler3 for subclasses.
 */
abstract class AbstractHolderBase : CancelHandler3(), Observer
