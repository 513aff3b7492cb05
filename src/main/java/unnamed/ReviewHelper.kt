package unnamed

import android.app.Activity

object ReviewHelper {

    /**
     * The callback gets true only after the task result is handed to the manager. Any other
     * outcome gives false.
     */
    fun requestReview(activity: Activity, callback: (Boolean) -> Unit) {
        val manager = rb3.a(activity)

        val reviewFlow = manager.b()

        reviewFlow.a { task ->
            onReviewFlowComplete(manager, activity, callback, task)
        }
        reviewFlow.b { e ->
            onReviewFlowFailed(callback, e)
        }
    }

    @JvmStatic
    fun onReviewFlowComplete(
        reviewManager: qb3,
        activity: Activity,
        callback: (Boolean) -> Unit,
        task: ju3<*>
    ) {
        if (task.i()) {
            val reviewInfo = task.g() as pb3
            reviewManager.a(activity, reviewInfo)
            callback(true)
        } else {
            callback(false)
        }
    }

    @JvmStatic
    fun onReviewFlowFailed(callback: (Boolean) -> Unit, e: Exception) {
        callback(false)
    }
}
