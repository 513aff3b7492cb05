/*
 * A response that carries the accepted tariffs version and pack id and passes status to
 * BaseResponse.
 */
package unnamed

class TariffsAcceptedEvent(val tariffsVersion : Long, val acceptedPackId : String, status : Int) :
	BaseResponse(status){
}
