/*
 * The two roles a user can have in the app: driver or client.
 */
package unnamed

enum class UserRole {
    DRIVER, CLIENT
}
