/*
 * Lists the states a send can be in: sent, in progress, or failed.
 */
package unnamed

enum class SendStatus {
    SENT, SENDING, ERROR;
}
