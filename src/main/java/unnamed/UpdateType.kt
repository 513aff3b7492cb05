/*
 * Lists three update kinds, UNKNOWN, FLEXIBLE and IMMEDIATE, in declaration order.
 */
package unnamed

enum class UpdateType {
    UNKNOWN,
    FLEXIBLE,
    IMMEDIATE;
}
