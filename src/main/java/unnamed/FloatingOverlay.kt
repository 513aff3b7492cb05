/*
 * Shows an inflated layout as a system overlay window that sits above other apps and can be
 * dragged. show inflates the layout once, builds the window params when first needed and adds the
 * view, then calls onViewCreated only after that first inflation. dismiss removes the view but
 * keeps it and its params, so a later show reuses both. handleTouch must be fed the view's touch
 * events: it moves the window with the finger and reports the final offset through
 * onPositionChanged. Position and gravity take effect only if set before the params are first
 * built, since the built params are cached.
 */
package unnamed

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

abstract class FloatingOverlay(
    val context: Context,
    layout: Int,
    view_name: String
) {
    private val layoutRes = layout
    private val viewName = view_name
    private val windowManager =
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val layoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var rootView: View? = null
    private var layoutParams: WindowManager.LayoutParams? = null

    // Настраиваемые параметры (можно задавать по-параметрам)
    private var dragEnabled: Boolean = true
    /**
     * A value of -1 means unset, so gravity and posX keep the window defaults. posY starts at 12dp
     * converted to pixels.
     */
    private var gravity: Int = -1
    private var posX: Int = -1
    private var posY: Int = DisplayUtils.intDpToPixels(context, 12) // отступ сверху (px)

    // touch helpers
    private var dragStartX = 0
    private var dragStartY = 0
    private var touchDownRawX = 0f
    private var touchDownRawY = 0f

    /**
     * Width and height come from the root view's own layout params when present, otherwise wrap
     * content. FLAG_NOT_FOCUSABLE leaves key input with the window behind. Negative x or y values
     * leave the offset at its default.
     */
    fun createLayoutParams(): WindowManager.LayoutParams {
        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        val type =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else
                WindowManager.LayoutParams.TYPE_PHONE
        val width = this.rootView?.layoutParams?.width ?: WindowManager.LayoutParams.WRAP_CONTENT
        val height = this.rootView?.layoutParams?.height ?: WindowManager.LayoutParams.WRAP_CONTENT
        val lp = WindowManager.LayoutParams(
            width,
            height,
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        )
        if (gravity != -1) lp.gravity = gravity
        if (posX >= 0) lp.x = posX
        if (posY >= 0) lp.y = posY
        return lp
    }

    fun setPosition(x: Int, y: Int) {
        posX = x;
        posY = y;
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    abstract fun onViewCreated(view: View)

    abstract fun onPositionChanged(x: Int, y: Int)

    open fun show() {
        // A non-null window token means the view is already attached, so a repeated show does
        // nothing.
        if (rootView?.windowToken != null) return
        try {
            // Without overlay permission nothing is added and no error is raised.
            if (DeviceUtils.canDrawOverlays(context)) {
                logDebug("MOverView", "show $viewName")
                var calcLayout = false
                if (rootView == null) {
                    rootView = layoutInflater.inflate(layoutRes, null)
                    calcLayout = true
                }

                // prepare layout params if needed
                if (layoutParams == null) layoutParams = createLayoutParams()

                windowManager.addView(rootView, layoutParams)

                // Runs after addView and only on the call that inflated the view, so bindings are
                // not repeated when the overlay is shown again.
                if (calcLayout) onViewCreated(rootView!!)
            }
        } catch (e: Exception) {
            logDebug("MOverView", "show $viewName error ${e.message}")
            e.printStackTrace()
        }
    }

    open fun dismiss() {
        try {
            // A null token means the view is not attached, and removing it would throw.
            if (rootView?.windowToken == null) return
            if (rootView != null) {
                windowManager.removeView(rootView)
                logDebug("MOverView", "dismiss $viewName")
            } else {
                logDebug("MOverView", "dismiss $viewName null")
            }
        } catch (e: Exception) {
            logDebug("MOverView", "dismiss $viewName error ${e.message}")
            e.printStackTrace()
        }
    }

    fun isShown(): Boolean = rootView?.windowToken != null

    fun handleTouch(event: MotionEvent?): Boolean {
        if (!dragEnabled || event == null) return false
        // Params are built here if the overlay was never shown, so the drag has a starting offset.
        if (layoutParams == null) layoutParams = createLayoutParams()

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Records the window offset and the raw screen position at press. MOVE adds the
                // finger's travel to that start; for example, a start x of 40 with the finger
                // moving from 100 to 130 gives x = 70.
                dragStartX = layoutParams!!.x
                dragStartY = layoutParams!!.y
                touchDownRawX = event.rawX
                touchDownRawY = event.rawY
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                layoutParams!!.x = dragStartX + (event.rawX - touchDownRawX).toInt()
                layoutParams!!.y = dragStartY + (event.rawY - touchDownRawY).toInt()
                windowManager.updateViewLayout(rootView, layoutParams)
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Only the position on release is reported, not every intermediate move.
                onPositionChanged(layoutParams!!.x, layoutParams!!.y)
                return true
            }
        }
        // Other actions, such as cancel, are not consumed and trigger no position report.
        return false
    }
}
