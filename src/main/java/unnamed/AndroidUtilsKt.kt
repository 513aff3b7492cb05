/*
 * Small Android extensions for views, the keyboard, running services, dates, locations and camera
 * frames, plus number and boolean formatting. Most helpers stand alone. applyInsetsListener
 * depends on requestInsetsWhenAttached so that insets still arrive when the listener is installed
 * before the view is attached. Top-level wrappers such as childViews(group) and showKeyboardFor
 * expose the extensions under plain function names.
 */
package unnamed

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Space

import androidx.camera.core.ImageProxy
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

fun Calendar.copyCalendar(): Calendar {
  val newCalendar = Calendar.getInstance()
  newCalendar.timeInMillis = timeInMillis
  return newCalendar
}

fun String?.ifNotEmpty(block: (value: String) -> Unit) {
  if (!isNullOrEmpty()) block(this)
}

fun View.applyInsetsListener(block: (v: View, insets: InsetsWrapper, initialPadding: Rect) -> WindowInsetsCompat) {
  // The padding is captured once at install time, so every insets pass gets the original padding
  // rather than padding already changed by an earlier pass.
  val initialPadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
  ViewCompat.setOnApplyWindowInsetsListener(this) {  v: View, insets ->
    block(v, InsetsWrapper(insets), initialPadding)
  }
  requestInsetsWhenAttached()
}

fun View.requestInsetsWhenAttached() {
  when {
    isAttachedToWindow -> requestApplyInsets()
    else -> addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
      override fun onViewDetachedFromWindow(v: View) = Unit

      override fun onViewAttachedToWindow(v: View) {
        v.removeOnAttachStateChangeListener(this)
        v.requestApplyInsets()
      }
    })
  }
}

/**
 * Matches by class name against every running service the ActivityManager reports.
 */
fun <T> Context.isServiceRunning(service: Class<T>) =
  (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
    .getRunningServices(Integer.MAX_VALUE)
    .any { it.service.className == service.name }

fun Activity.hideKeyboard() {
  // Does nothing when no view has focus, because the window token comes from the focused view.
  currentFocus?.also {
    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(it.windowToken, 0)
  }
}

/** The group's children, in order. */
val ViewGroup.childViews: List<View>
  get() = (0 until childCount).map { getChildAt(it) }

fun childViews(group: ViewGroup): List<View> = group.childViews

fun ViewGroup.hasVisibleChildren(): Boolean {
  if (childCount <= 0) return false
  val count = childCount
  for (i in 0 until count) {
    val childAt = getChildAt(i)
    // Space children and GONE children do not count, while INVISIBLE children do.
    if (childAt !is Space && childAt.visibility != View.GONE) {
      return true
    }
  }
  return false
}

fun EditText.showKeyboard() {
  requestFocus()
  try {
    // Moves the cursor to the end of the text before showing the keyboard. Any exception here is
    // only printed.
    setSelection(text.length)
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
  } catch (e: Exception) {
    e.printStackTrace()
  }
}

@JvmName("showKeyboardFor") fun showKeyboard(editText: EditText) = editText.showKeyboard()

fun runDelayed(millis: Long, callback: () -> Unit) {
  // The callback always runs on the main thread, whatever thread calls this.
  Handler(Looper.getMainLooper()).postDelayed({ callback() }, millis)
}

fun Date.toCalendar(timeZone: TimeZone? = null): Calendar {
  val calendar = Calendar.getInstance()
  calendar.setTimeInMillis(time)
  // With a null timeZone the calendar keeps the default zone from Calendar.getInstance.
  if (timeZone != null) {
    calendar.setTimeZone(timeZone)
  }
  return calendar
}

fun Location.toPoint(precision: Int = -1): GeoPoint =
  when {
    // A precision of zero or less, including the default -1, keeps the raw coordinates.
    precision > 0 -> GeoPoint(MathUtils.roundToPrecision(latitude, precision), MathUtils.roundToPrecision(longitude, precision))
    else -> GeoPoint(latitude, longitude)
  }

fun GeoPoint.toLocation(): Location {
  val location = Location(LocationManager.GPS_PROVIDER)
  location.latitude = latitude
  location.longitude = longitude
  return location
}

fun ImageProxy.toBitmap(): Bitmap {
  // Only the first plane is read. Rewinding makes the copy start at position zero, and the whole
  // capacity is copied.
  val buffer = planes[0].buffer
  buffer.rewind()
  val bytes = ByteArray(buffer.capacity())
  buffer.get(bytes)
  return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
}

fun Double.formatDouble(digits: Int): String {
  // Commas are turned into dots, then only an all-zero fraction is stripped. With digits 2, 3.0
  // gives "3.00" and then "3", while 2.5 stays "2.50".
  return "%.${digits}f".format(this).replace(",", ".").replace(Regex("\\.0+$"), "")
}

fun Boolean.boolToString(): String {
  return if (this) "1" else "0"
}

fun logDebug(tag: String, message: String) {
  LogManager.instance.logDebug(tag, message)
}
