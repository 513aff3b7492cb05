/*
 * Response that carries a list of driver questions plus the status handled by BaseResponse.
 */
package unnamed

class QuestionsResponse(
    val questions: List<DriverQuestion>,
    status: Int
) : BaseResponse(status)
