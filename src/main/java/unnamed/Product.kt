/*
 * Product record whose companion is a CacheSpec of seven days with a last argument of 2;
 * RequestOption is an alias for it.
 */
package unnamed

import java.util.concurrent.TimeUnit

class Product(
        val id: Int,
        val name: String,
        val price: Int,
        val enabled: Boolean,
        val hidden: Boolean
) {
  /**
   * Prints only the id and the name, for example "3 Tea".
   */
  override fun toString(): String {
    return "$id $name"
  }

  companion object : CacheSpec(Product::class, 7L, TimeUnit.DAYS, 2)
}

typealias RequestOption = Product
