package unnamed

/** Marks a [Segment] as a state that is not yet completed. */
interface SegmentMarker
