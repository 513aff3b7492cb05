package unnamed

/** Lifecycle's `ViewModel` (lifecycle-viewmodel), the base that the copy of its saved-state store ([LifecycleStore]) names. */
typealias BaseViewModel = androidx.lifecycle.ViewModel
