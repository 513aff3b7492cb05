package unnamed

/**
 * Base of the cancellation items ([CompletionHandlerBase], [FlaggedItemBase]); each kind says whether it
 * can be selected.
 */
abstract class CancellableBase {
    abstract val isSelectable: Boolean
}
