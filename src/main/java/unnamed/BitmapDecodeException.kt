/*
 * Fails validation with a fixed message when a bitmap cannot be decoded.
 */
package unnamed

class BitmapDecodeException : ValidationException("Unable to decode bitmap")
