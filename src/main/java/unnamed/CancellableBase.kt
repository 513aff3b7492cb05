package unnamed

/**
 * Base of the cancellation items ([CancelHandler4], [FlaggedItemBase]); each kind says whether it
 * can be selected.
 */
abstract class CancellableBase {
    abstract val isSelectable: Boolean
}
