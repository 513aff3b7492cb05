package unnamed

/**
 * Reply to REQUEST_ACTIVATION_CODE (sts 79): the SMS with the activation code is on its way.
 */
class ActivationCodeSentResponse(status: Int) : BaseResponse(status)
