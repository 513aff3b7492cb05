package unnamed

/** Told when the slide button has been slid to the end. */
interface OnFinishListener {
    fun onFinish()
}
