package unnamed

/**
 * No interview questions are left.
 */
class NoQuestionsResponse(status: Int) : BaseResponse(status)
