package unnamed

/**
 * The offer (oferta) the driver has to accept: its id and the address of its text (sts 194/198).
 */
class OfertaResponse(val id: String, val url: String, status: Int) : BaseResponse(status)
