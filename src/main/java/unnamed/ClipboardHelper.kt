package unnamed

/** Sharing text and the foreground check, as some classes name [DeviceUtils]. */
typealias ClipboardHelper = DeviceUtils
