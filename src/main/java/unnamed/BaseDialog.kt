package unnamed

/** A dialog that can be shown, dismissed and asked whether it is on screen. */
typealias BaseDialog = DialogController
