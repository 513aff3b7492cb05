/*
 * Response holding a list of phone contacts, with its status passed to BaseResponse.
 */
package unnamed

class PhonesResponse(val phones: List<PhoneContact>, status: Int) : BaseResponse(status)
