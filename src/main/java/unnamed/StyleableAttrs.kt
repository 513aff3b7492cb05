package unnamed

import ru.seltetia.android.pult.R

/** The declare-styleable arrays and indexes of the app's custom views. */
typealias StyleableAttrs = R.styleable
