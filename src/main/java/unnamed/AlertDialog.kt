package unnamed

/** The message dialog as some screens name [ConfirmDialog]. */
typealias AlertDialog = ConfirmDialog
