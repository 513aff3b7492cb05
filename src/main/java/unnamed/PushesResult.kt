/*
 * Response that holds a list of notice items together with its status code.
 */
package unnamed

class PushesResult(val pushes: List<NoticeItem>, status: Int) : BaseResponse(status)
