/*
 * Requests a Play in-app review. When the request task succeeds, its ReviewInfo launches the
 * review flow and the callback gets true; a cancelled or failed request gets false.
 */
package unnamed

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory

object ReviewHelper {

    fun requestReview(activity: Activity, callback: (Boolean) -> Unit) {
        val manager = ReviewManagerFactory.create(activity)

        val reviewFlow = manager.requestReviewFlow()

        reviewFlow.addOnCompleteListener { task ->
            if (task.isSuccessful || task.isCanceled) {
                onReviewFlowComplete(manager, activity, callback, task)
            }
        }
        reviewFlow.addOnFailureListener { e ->
            onReviewFlowFailed(callback, e)
        }
    }

    @JvmStatic
    fun onReviewFlowComplete(
        reviewManager: ReviewManager,
        activity: Activity,
        callback: (Boolean) -> Unit,
        task: Task<*>
    ) {
        if (task.isSuccessful) {
            val reviewInfo = task.result as ReviewInfo
            reviewManager.launchReviewFlow(activity, reviewInfo)
            // True is reported right after the launch call, without waiting on the task that
            // launchReviewFlow returns.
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
