/*
 * Controller for the device-idle constraint: it applies to work whose spec requires idle, and that
 * work counts as constrained whenever the tracked Boolean is false.
 */
package unnamed

internal class ConstraintNegatingController : ConstraintController<Boolean> {
    constructor(tracker: StateTracker<Boolean>) : super(tracker) {}

    override fun hasConstraint(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiresDeviceIdle()
    }

    override fun isConstrained(value: Boolean): Boolean {
        // The tracked value, inverted.
        return negate(value)
    }

    fun negate(value: Boolean): Boolean {
        return value.not()
    }
}
