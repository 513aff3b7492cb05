/*
 * A BaseResponse that also carries a float rate and a note.
 */
package unnamed

open class RatedNote(
    val rate: Float, 
    val note: String, 
    status: Int
) : BaseResponse(status)
