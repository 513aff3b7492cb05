package unnamed

/**
 * Adds nothing to BaseModel; it only gives subclasses a shared type.
 */
internal abstract class BaseOperation : BaseModel() {

}
