/*
 * Wraps another SupportSQLiteOpenHelper.Factory. Each create call has the delegate build its
 * helper from the same configuration first. It then hands that helper, with the context, the
 * callback's schema version and the three optional copy sources, to a CopyOpenHelper.
 */
package unnamed

import androidx.sqlite.db.SupportSQLiteOpenHelper
import java.io.File
import java.io.InputStream
import java.util.concurrent.Callable

class CopyOpenHelperFactory(
        mCopyFromAssetPath: String?,
        mCopyFromFile: File?,
        mCopyFromInputStream: Callable<InputStream?>?,
        mDelegate: SupportSQLiteOpenHelper.Factory) : SupportSQLiteOpenHelper.Factory {
    private val assetPath: String?
    private val file: File?
    private val inputStreamCallable: Callable<InputStream?>?
    private val delegate: SupportSQLiteOpenHelper.Factory
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        return CopyOpenHelper(
                configuration.context, assetPath, file, inputStreamCallable,
                configuration.callback.version, delegate.create(configuration))
    }

    /**
     * The constructor arguments are stored unchanged and none is checked, so any or all of the
     * three copy sources may be null.
     */
    init {
        assetPath = mCopyFromAssetPath
        file = mCopyFromFile
        inputStreamCallable = mCopyFromInputStream
        delegate = mDelegate
    }
}
