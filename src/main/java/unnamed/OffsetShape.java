package unnamed;

/**
 * Edge treatment that draws through a delegate with the center shifted back by an offset.
 */
public final class OffsetShape extends EdgeTreatment {
    public final EdgeTreatment delegate;
    public final float xOffset;

    /**
     * @param delegate the delegated edge treatment
     * @param xOffset subtracted from the center handed to the delegate
     */
    public OffsetShape(EdgeTreatment delegate, float xOffset) {
        this.delegate = delegate;
        this.xOffset = xOffset;
    }

    @Override
    public void getEdgePath(
            float length, float center, float interpolation, ShapePath delegateVisitor) {
        // Only the center moves. With center 50 and xOffset 8, the delegate draws around 42, while
        // length and interpolation are unchanged.
        delegate.getEdgePath(length, center - xOffset, interpolation, delegateVisitor);
    }

    @Override
    public boolean forceIntersection(){
        // Follows the delegate, so wrapping a treatment never changes whether it forces
        // intersection.
        return this.delegate.forceIntersection();
    }
}
