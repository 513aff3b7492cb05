/*
 * Holds one car class: its id, name, passenger count and optional category.
 */
package unnamed

data class CarClassModel(val id: Int,
                         val name: String,
                         val passengers: Int,
                         val category: Int?
)
