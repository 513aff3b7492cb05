/*
 * Stores a FullyDrawnReporterOwner as a tag on the view; Java callers see this function under the
 * name set.
 */
package unnamed

import android.view.View
import androidx.activity.FullyDrawnReporterOwner
import ru.seltetia.android.pult.R

@JvmName("set")
fun View.setReportDrawnOwner(fullyDrawnReporterOwner: FullyDrawnReporterOwner) {
    setTag(R.id.report_drawn, fullyDrawnReporterOwner)
}
