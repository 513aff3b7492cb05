/*
 * A Boolean constraint controller whose c returns the negation of its input.
 */
package unnamed

class InvertedConstraint(tracker: lq) : ConstraintController<Boolean>(tracker) {
    override fun b(workSpec: WorkSpec): Boolean = workSpec.j.f()

    override fun c(value: Boolean): Boolean = !value
}
