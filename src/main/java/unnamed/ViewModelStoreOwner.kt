/*
 * Contract for any type that exposes a ViewModelStore through a read-only property.
 */
package unnamed

interface ViewModelStoreOwner {
  val viewModelStore: ViewModelStore
}
