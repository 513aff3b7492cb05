/*
 * Builds selector lambdas over CameraFilter collections: selectMax picks the maximum by
 * FpsRangeComparator, the others combine it with isActive tests through selectFiltered, and
 * pickBest passes pickInactive then pickActive to applyFirstNonNull.
 */
package unnamed

fun selectMax(): Iterable<CameraFilter>.() -> CameraFilter? {
  return { maxWith(FpsRangeComparator.instance) }
}

fun pickActive(): Iterable<CameraFilter>.() -> CameraFilter? {
  return selectFiltered(
    selectMax(),
    { obj: CameraFilter -> obj.isActive })
}

fun pickInactive(): Iterable<CameraFilter>.() -> CameraFilter? {
  return selectFiltered(selectMax(), { filter: CameraFilter -> !filter.isActive })
}

fun pickBest(): Iterable<CameraFilter>.() -> CameraFilter? {
  return applyFirstNonNull(pickInactive(), pickActive())
}
