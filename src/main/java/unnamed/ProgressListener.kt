package unnamed

/**
 * A contract for a listener that will receive notifications about change to the progress of a task.
 */
interface ProgressListener {
	/**
	 * Called when the progress of the task has changed.
	 *
	 * @param progress The new progress.
	 */
	fun onProgress(progress : Double)
}
