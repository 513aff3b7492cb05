/*
 * Status response that also carries the integer field sdacha.
 */
package unnamed

class ChangeResponse(val sdacha: Int, status: Int) : StatusBase(status) {
}
