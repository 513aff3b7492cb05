/*
 * Response carrying a list of CardModel entries plus the status passed to BaseResponse.
 */
package unnamed

class CardListResult (val cards: List<CardModel>, status: Int) : BaseResponse(status)
