/*
 * Pairs a WorkSpec's id and generation into a WorkGenerationalId.
 */
package unnamed

fun WorkSpec.toSpec(): WorkGenerationalId {
    return WorkGenerationalId(this.id, this.generation)
}
