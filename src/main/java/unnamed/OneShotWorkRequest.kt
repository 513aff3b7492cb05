/*
 * Builds a one-time WorkManager request for a worker class through the WorkRequestBase builder,
 * which merges inputs by overwriting and checks constraints in build.
 */
package unnamed

import android.os.Build
import androidx.work.ListenableWorker
import androidx.work.OverwritingInputMerger

class OneShotWorkRequest(builder: WorkRequestBuilder)
    : WorkRequestBase(builder.id(), builder.workSpec(), builder.tags()) {
    class WorkRequestBuilder(workerClass: Class<out ListenableWorker>)
        : WorkRequestBase.Builder<WorkRequestBuilder, OneShotWorkRequest>(workerClass) {

        /**
         * With this merger, a later input value for the same key replaces an earlier one.
         */
        init {
            workSpec().inputMerger = OverwritingInputMerger::class.java.name
        }

        override fun build(): OneShotWorkRequest {
            // Backoff together with a device-idle constraint is rejected on API 23 and up.
            if (isBackoffSet && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                workSpec().constraints.requiresDeviceIdle()) {
                throw IllegalArgumentException("Cannot set backoff criteria on an idle mode job")
            }
            return OneShotWorkRequest(this)
        }

        override fun thisBuilder(): WorkRequestBuilder {
            return this
        }
    }

    companion object {
        @JvmStatic
        fun create(workerClass: Class<out ListenableWorker>): OneShotWorkRequest {
            return WorkRequestBuilder(workerClass).buildRequest()
        }
    }
}
