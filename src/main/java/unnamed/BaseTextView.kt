package unnamed

import androidx.appcompat.widget.AppCompatTextView

/** The text view the app's own text views extend. */
typealias BaseTextView = AppCompatTextView
