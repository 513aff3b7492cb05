/*
 * Builds a centered dialog with a transparent background from a layout and caches its views once,
 * in the constructor. show() displays the dialog and then requests work-experience settings
 * through a cached request. A loading view stays visible while the request runs, and a failure
 * offers a retry through a confirm dialog. On success the parsed settings go to bindData. bindData
 * fills the current-level rows from WorkStatusManager.DriverExperience and fills the next level's
 * rewards and order target from the settings. It hides any row whose value is zero.
 */
package unnamed

import ru.seltetia.android.pult.R
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

class WorkExperienceDetailsDialog(val context: Context) {

    /**
     * Every view field stays null until the init block fills it, and each use goes through a safe
     * call, so an id missing from the layout just leaves that element untouched.
     */
    private var dialog: Dialog? = null
    private var countText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var summaryText: TextView? = null
    private var firstStatRow: View? = null
    private var amountRow: View? = null
    private var percentRow: View? = null
    private var amountText: TextView? = null
    private var percentText: TextView? = null
    private var bestRow: View? = null
    private var bestHeader: TextView? = null
    private var bestDivider: View? = null
    private var bestAmountRow: View? = null
    private var bestPercentRow: View? = null
    private var bestAmountText: TextView? = null
    private var bestPercentText: TextView? = null
    private var loadingView: View? = null

    init {
        dialog = Dialog(context, R.style.RedDialogTheme).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.windowAnimations = R.style.DialogScaleAnimation
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(R.layout.work_experience_details)
            // Writing the attributes back to the window is what applies the center gravity.
            window?.attributes = window?.attributes?.apply {
                gravity = Gravity.CENTER
            }
            countText = findViewById(R.id.countText)
            progressBar = findViewById(R.id.progressBar)
            summaryText = findViewById(R.id.summaryText)
            firstStatRow = findViewById(R.id.firstStatRow)
            amountRow = findViewById(R.id.amountRow)
            percentRow = findViewById(R.id.percentRow)
            amountText = findViewById(R.id.amountText)
            percentText = findViewById(R.id.percentText)
            bestRow = findViewById(R.id.bestRow)
            bestHeader = findViewById(R.id.bestHeader)
            bestDivider = findViewById(R.id.bestDivider)
            bestAmountRow = findViewById(R.id.bestAmountRow)
            bestPercentRow = findViewById(R.id.bestPercentRow)
            bestAmountText = findViewById(R.id.bestAmountText)
            bestPercentText = findViewById(R.id.bestPercentText)
            loadingView = findViewById(R.id.loadingView)
            // The method reference must match the View.OnClickListener signature, which is why
            // onCloseClicked takes a view it does not use.
            findViewById<View>(R.id.closeButton)?.setOnClickListener(::onCloseClicked)
        }
    }

    private fun onCloseClicked(view: View) {
        dismissDialog()
    }

    /**
     * This runs on every show() and on each retry, so repeated failures open a new confirm dialog
     * each time. The loading view is hidden on both outcomes.
     */
    private fun loadSettings() {
        loadingView?.visibility = View.VISIBLE
        RequestSender.sendWithCache(
            PultRequests.getWorkExperienceSettings(),
            { jsonObject ->
                loadingView?.visibility = View.GONE
                val result = ResponseParser.parseExperiments(jsonObject)
                bindData(result)
            },
            { _, _ ->
                loadingView?.visibility = View.GONE
                // Offer the user a retry of the failed request
                ConfirmDialogBuilder(context).show { loadSettings() }
            },
            ApiCacheRules.getRule(RequestType.GET_WORK_EXPERIENCE_SETT)
        )
    }

    fun show() {
        Analytics.trackScreen(context, "WorkExperienceDetailsDialog")
        try {
            // A null dialog compares as not false, so nothing is shown. Any throwable from showing
            // is ignored, and the settings still load afterwards.
            if (dialog?.isShowing == false) {
                dialog?.show()
            }
        } catch (e: Throwable) {
        }
        loadSettings()
    }

    /**
     * The current level's values all come from WorkStatusManager.DriverExperience. sett is used
     * only to find the next level.
     */
    private fun bindData(sett: List<ExperimentSetting>) {
        countText?.text = context.getString(R.string.work_status_level, WorkStatusManager.DriverExperience.level)
        val status = WorkStatusManager.DriverExperience
        // A priority of zero or less hides the duration row.
        if (status.priority > 0) {
            amountRow?.visibility = View.VISIBLE
            amountText?.text = NumberFormatter.TimeFormatter.formatDurationWords(context, status.priority)
        } else {
            amountRow?.visibility = View.GONE
        }
        // The comparison is exact, so any nonzero percent, including a negative one, shows the
        // row.
        if (status.percent != 0.0) {
            percentRow?.visibility = View.VISIBLE
            percentText?.text = "${NumberFormatter.formatDoubleSmart(status.percent)}%"
        } else {
            percentRow?.visibility = View.GONE
        }
        // Lowest configured level above the current one
        val next = sett.sortedWith(ValueComparator()).firstOrNull { it.level > WorkStatusManager.DriverExperience.level }
        // A next level with neither reward hides the whole block, but its ordersCount still sets
        // the progress target below.
        if (next != null && (next.priority > 0 || next.percent != 0.0)) {
            bestRow?.visibility = View.VISIBLE
            bestDivider?.visibility = View.VISIBLE
            bestHeader?.visibility = View.VISIBLE
            if (next.priority > 0) {
                bestAmountRow?.visibility = View.VISIBLE
                bestAmountText?.text = NumberFormatter.TimeFormatter.formatDurationWords(context, next.priority)
            } else {
                bestAmountRow?.visibility = View.GONE
            }
            if (next.percent != 0.0) {
                bestPercentRow?.visibility = View.VISIBLE
                bestPercentText?.text = "${NumberFormatter.formatDoubleSmart(next.percent)}%"
            } else {
                bestPercentRow?.visibility = View.GONE
            }
        } else {
            bestRow?.visibility = View.GONE
            bestDivider?.visibility = View.GONE
            bestHeader?.visibility = View.GONE
        }
        // max takes the larger count so progress never exceeds it. For example, current 40 and
        // next 30 give max 40 and a full bar. With no next level, max equals the current count.
        progressBar?.max = maxOf(next?.ordersCount ?: 0, WorkStatusManager.DriverExperience.ordersCount)
        progressBar?.progress = WorkStatusManager.DriverExperience.ordersCount
        summaryText?.text = context.getString(
            R.string.work_status_summary,
            WorkStatusManager.DriverExperience.ordersCount,
            next?.ordersCount ?: WorkStatusManager.DriverExperience.ordersCount
        )
    }

    fun dismissDialog() {
        // runCatching swallows any failure from dismissing, for example when the dialog was never
        // shown.
        runCatching { dialog?.dismiss() }
    }

    /**
     * Orders by level ascending only. sortedWith is stable, so equal levels keep their list order.
     */
    private class ValueComparator : Comparator<ExperimentSetting> {
        override fun compare(p0: ExperimentSetting, p1: ExperimentSetting): Int {
            return compareValues(p0.level, p1.level)
        }
    }
}
