/*
 * A function object that stores each string it receives in params under the key h9.
 */
package unnamed

internal class TextForwarderD(private val params: RequestParams) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        params.addString("h9", p1)
    }
}
