package unnamed

/** The choice dialog as some screens name [SelectionDialog]. */
typealias AlertDialog2 = SelectionDialog
