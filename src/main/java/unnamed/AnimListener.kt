package unnamed

import androidx.core.view.ViewPropertyAnimatorListener

/** The listener of [ViewsHelper.animate]'s animator. */
typealias AnimListener = ViewPropertyAnimatorListener
