/*
 * Describes a launch that builds an Intent from an input and parses the result code and returned
 * Intent into an output; getSynchronousResult returns null unless overridden.
 */
package unnamed

import android.content.Context
import android.content.Intent

abstract class ActivityResultContract<I, O> {

    abstract fun createIntent(context: Context, input: I): Intent

    open fun getSynchronousResult(context: Context, input: I): Result<O>? = null

    abstract fun parseResult(resultCode: Int, intent: Intent?): O

    class Result<T>(val value: T)
}
