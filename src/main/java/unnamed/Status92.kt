/*
 * A BaseResponse that passes its status straight through, adding nothing.
 */
package unnamed

class Status92(status: Int) : BaseResponse(status) {
}
