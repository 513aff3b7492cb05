/*
 * Base model that requires subclasses to supply two values of any type.
 */
package unnamed

abstract class DualValueBase : BaseModel() {

    abstract val first: Any
    abstract val second: Any
}
