/*
 * Treats a work spec as constrained when its constraints are met, and inverts Boolean values by
 * negation.
 */
package unnamed

class InvertedConstraintController(tracker: StateTracker) :
    ConstraintController<Boolean>(tracker) {

    override fun isConstrained(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.isMet
    }

    override fun invert(value: Boolean): Boolean {
        return !value
    }
}
