/*
 * Base for effects whose apply maps an affected value to a result; toString joins classSimpleName
 * and hexAddress with @.
 */
package unnamed

abstract class Effect {
    abstract fun apply(affected: Any?): Any?

    override fun toString(): String = "${this.classSimpleName}@${this.hexAddress}"
}
