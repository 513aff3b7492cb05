/*
 * When invoked with any cause, resumes the child with owner() through tryResume, then
 * completeResume.
 */
package unnamed

internal class ChildCancelHandler(
    @JvmField val child: CancellableContinuation2<*>
) : ScreenState() {
    override fun invoke(cause: Throwable?) = handle(cause)
    override fun handle(cause: Throwable?) {
        child.completeResume(child.tryResume(owner()))
    }
}
