/*
 * Abstract account record of name, password and phone, with one fixed default instance.
 */
package unnamed

abstract class AccountTemplate(val name: String, val password: String, val phone: String) {

    object DefaultAccount: AccountTemplate("346346345", "457547345", "234534534234")
}
