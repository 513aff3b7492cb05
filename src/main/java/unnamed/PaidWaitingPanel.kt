/*
 * Shows paid waiting as a draggable floating overlay with a timer, a cost and a status line. Its
 * position is restored from AppSettings when the panel is created (default 50, 200) and saved
 * there on every move, using the same two keys. A tap shorter than 200 ms opens the details of the
 * executing order. Every other touch goes to handleTouch, which moves the panel. The text views
 * are bound in onViewCreated, so update changes nothing before then. update picks overtime or
 * normal styling from the sign of the remaining seconds.
 */
package unnamed

import ru.seltetia.android.pult.R

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import ru.seltetia.android.pult.ui.activity.DetailsOrderActivity
import ru.seltetia.android.pult.ui.view.FontableTextView

class PaidWaitingPanel(context: Context) : FloatingOverlay(context, R.layout.paid_waiting_layout, "PaidWaiting") {
    private val overdueColor: Int = ContextColors.getColor(context, R.color.red)
    private val normalColor: Int = ContextColors.getColor(context, R.color.color_green_branded)

    private var touchDownTime: Long = 0
    private var timeView: FontableTextView? = null
    private var costView: FontableTextView? = null
    private var statusView: FontableTextView? = null

    /**
     * Example: down at 1000 ms and up at 1150 ms gives 150, under 200, so it counts as a tap. The
     * tap is consumed even when there is no executing order to open. Down events and slower
     * releases fall through to handleTouch.
     */
    private val onTouch = View.OnTouchListener { _, motionEvent ->
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownTime = System.currentTimeMillis()
            }
            MotionEvent.ACTION_UP -> {
                // A short tap opens the order details instead of dragging the panel
                if (System.currentTimeMillis() - touchDownTime < 200) {
                    val model = ExecutingOrders.getExecutingOrder()
                    if (model != null) {
                        // FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when
                        // starting an activity from a context that is not an Activity.
                        this@PaidWaitingPanel.context.startActivity(Intent(this@PaidWaitingPanel.context, DetailsOrderActivity::class.java)
                            .putExtra("EXTRA_ORDER", model)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                    return@OnTouchListener true
                }
            }
        }
        handleTouch(motionEvent)
    }

    init {
        AppSettings.instance.let {
            // These keys must match the ones written in onPositionChanged, or the saved position
            // is never restored.
            setPosition(
                it.getInt("PAY_WAITING_VIEW_LAST_POS_X", 50),
                it.getInt("PAY_WAITING_VIEW_LAST_POS_Y", 200)
            )
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View) {
        timeView = view.findViewById(R.id.time_view)
        costView = view.findViewById(R.id.cost_view)
        statusView = view.findViewById(R.id.status_view)
        view.setOnTouchListener(onTouch)
    }

    override fun onPositionChanged(x: Int, y: Int) {
        AppSettings.instance.let {
            it.putInt("PAY_WAITING_VIEW_LAST_POS_X", x)
            it.putInt("PAY_WAITING_VIEW_LAST_POS_Y", y)
        }
    }

    fun update(seconds: Long, cost: Int) {
        // Only negative seconds count as overtime; zero still shows the normal status and colour.
        if (seconds < 0) {
            statusView?.setText(R.string.overtime)
            timeView?.setTextColor(overdueColor)
        } else {
            statusView?.setText(R.string.paid_waiting)
            timeView?.setTextColor(normalColor)
        }

        // Negative seconds are also passed to formatClock, so its output covers overtime as well.
        timeView?.text = NumberFormatter.TimeFormatter.formatClock(seconds)
        costView?.text = NumberFormatter.Price(cost).withSpaced(false).toDisplayString()
    }
}
