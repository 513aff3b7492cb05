/*
 * A floating overlay that shows the taximeter total and opens TaximeterActivity on a quick tap.
 * Its position is restored from settings in init and saved whenever the overlay reports a move.
 * Touches that are not quick taps are passed to handleTouch.
 */
package unnamed

import android.content.Context
import ru.seltetia.android.pult.R
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import ru.seltetia.android.pult.ui.activity.TaximeterActivity
import ru.seltetia.android.pult.ui.view.FontableTextView

class TaximeterWidget(context: Context)
    : FloatingOverlay(context, R.layout.overlay_taximeter, "Taximeter") {
    private var priceView: FontableTextView? = null
    private var lastTouchTime: Long = 0

    /**
     * A release within 200 ms of the press counts as a tap; it starts the activity and consumes
     * the touch. FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context. Longer
     * presses and other actions go to handleTouch.
     */
    private fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            lastTouchTime = System.currentTimeMillis()
        } else if (event.action == MotionEvent.ACTION_UP) {
            val now = System.currentTimeMillis()
            val duration = now - lastTouchTime
            if (duration < 200) {
                val activity = context
                if (activity != null) {
                    activity.startActivity(Intent(activity, TaximeterActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                return true
            }
        }
        return handleTouch(event)
    }

    override fun onPositionChanged(x: Int, y: Int) {
        SettingsAccess.putInt(KEY_POSITION_X, x)
        SettingsAccess.putInt(KEY_POSITION_Y, y)
    }

    private fun updatePrice(total: Int) {
        // A negative total shows "..." instead of a price.
        priceView?.text = if (total < 0) "..." else Price(total).toDisplayString()
    }

    fun updateTotalPrice(total: Int) {
        // Posting to the price view runs the update on its UI thread; before onViewCreated sets
        // priceView it is null, so the update is dropped.
        priceView?.post {
            updatePrice(total)
        }
    }

    override fun onViewCreated(view: View) {
        priceView = view.findViewById(R.id.taximeter_view_price)
        view.setOnTouchListener { v, event -> onTouch(v, event) }
    }

    init {
        // The defaults 50 and 200 apply until onPositionChanged has saved a position.
        setPosition(
            SettingsAccess.getInt(KEY_POSITION_X, 50),
            SettingsAccess.getInt(KEY_POSITION_Y, 200)
        )
    }

    companion object {
        private const val KEY_POSITION_X = "TAXIMETER_VIEW_LAST_POS_X"
        private const val KEY_POSITION_Y = "TAXIMETER_VIEW_LAST_POS_Y"
    }

    override fun show() {
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
    }
}
