/*
 * Declares an empty abstract base for operations, extending BaseModel.
 */
package unnamed

abstract class BaseOperation : BaseModel() {

}
