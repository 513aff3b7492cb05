/*
 * Response wrapping a list of QueueItem questions; status goes to BaseResponse.
 */
package unnamed

class QuestionListResponse(
    val questions: List<QueueItem>,
    status: Int
) : BaseResponse(status)
