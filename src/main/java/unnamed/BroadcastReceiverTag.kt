/*
 * Holds one log tag, built once through Logger2.createTag.
 */
package unnamed

object BroadcastReceiverTag {
    val TAG: String = Logger2.createTag("BrdcstRcvrCnstrntTrckr")
}
