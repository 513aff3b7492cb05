package unnamed

/** The progress dialog as some screens name [LoadingDialog]. */
typealias ProgressDialog = LoadingDialog
