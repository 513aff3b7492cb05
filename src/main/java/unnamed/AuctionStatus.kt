/*
 * Response carrying an auction_status code beside the status passed to BaseResponse.
 */
package unnamed

class AuctionStatus(val auction_status: Int, status: Int) : BaseResponse(status)
