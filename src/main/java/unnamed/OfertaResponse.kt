package unnamed

/**
 * The offer (oferta) the driver has to accept: its id and the address of its text (sts 194/198).
 */
class OfertaResponse(val id: String, val url: String, status: Int) : BaseResponse(status)

/** The sign-in's name for it: the page the driver is asked to accept (EnterPresenter, request 142). */
typealias OpenUrlResponse = OfertaResponse
