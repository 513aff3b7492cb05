package unnamed

/** The job of the coroutine copies ([Deferred], [ItemMarker], [JobCancellationException]). */
interface ComponentParent
