package unnamed

internal class ConstraintNegatingController : ConstraintController {
    constructor(tracker: StateTracker) : super(tracker) {}

    override fun isConstrained(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresDeviceIdle()
    }

    override fun isConstrainedValue(value: Any): Boolean {
        // The value is cast to Boolean and inverted, so a non-Boolean throws ClassCastException.
        return negate((value as Boolean))
    }

    fun negate(value: Boolean): Boolean {
        return value.not()
    }
}
