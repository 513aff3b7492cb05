package unnamed

/**
 * Processing parameters (sts 213).
 */
class ProcParamsResponse(val params: List<*>, status: Int) : BaseResponse(status)
