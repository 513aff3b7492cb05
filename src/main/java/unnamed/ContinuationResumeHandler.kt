/*
 * When onCancelled runs, it resumes the continuation from the job's state. A FailedResult resumes
 * it with its exception, and any other state resumes it with the unwrapped value cast to T.
 */
package unnamed

internal class ContinuationResumeHandler<T>(private val continuation: CancellableContinuation2<in T>) : CancelHandler() {

    override fun onCancelled(cause: Throwable?) {
        val state = job.state
        if (state is FailedResult) {
            continuation.resumeWith(Result.failure(state.exception))
        } else {
            continuation.resumeWith(Result.success(CoroutineOutcome.unwrapState(state) as T))
        }
    }
}
