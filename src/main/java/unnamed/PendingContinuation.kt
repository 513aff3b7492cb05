package unnamed

/** The continuation that [Delay] resumes: the copies' [CancellableContinuation]. */
typealias PendingContinuation<T> = CancellableContinuation<T>
