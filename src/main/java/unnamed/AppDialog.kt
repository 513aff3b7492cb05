package unnamed

/** The name some screens give [ConfirmDialog]. */
typealias AppDialog = ConfirmDialog
