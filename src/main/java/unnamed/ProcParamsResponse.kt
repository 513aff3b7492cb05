package unnamed

/**
 * Processing parameters (sts 213).
 */
class ProcParamsResponse(val params: DriverProcParams?, status: Int) : BaseResponse(status)
