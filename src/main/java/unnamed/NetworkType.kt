/*
 * Declares six network-condition constants; no behavior is attached here.
 */
package unnamed

enum class NetworkType {

    NOT_REQUIRED,
    CONNECTED,
    UNMETERED,
    NOT_ROAMING,
    METERED,
    TEMPORARILY_UNMETERED;
}
