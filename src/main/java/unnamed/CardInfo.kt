/*
 * Holds a card's id, number, last four digits and a private placeholder.
 */
package unnamed

class CardInfo(
    val id: String,
    val number: String,
    val lastFourDigits: String,
    private val placeHolder: String
){

}
