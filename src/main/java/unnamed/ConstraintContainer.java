/*
 * Sizes the children of a WidgetContainer through a Measure.Measurer obtained from its parent,
 * which is cast to ConstraintSystemHost. It also stores padding, minimum size and a solve flag.
 * measureChild sizes one child with the behaviours and dimensions it is given. measureChildren
 * sizes each non-null, non-Guideline child that is not MATCH_CONSTRAINT on both axes, turning a
 * single MATCH_CONSTRAINT axis into WRAP_CONTENT. Both methods write their inputs into the one
 * shared MeasureInfo and copy the outputs onto the child, so their calls must not interleave. The
 * padding setters update resolvedLeft and resolvedRight, which resolveRtlPadding later remaps from
 * start and end padding according to the layout direction.
 */
package unnamed;

import java.util.HashSet;

public class ConstraintContainer extends WidgetContainer {

    /**
     * Raw padding per side; start and end are direction-relative and are turned into
     * resolvedLeft/resolvedRight by resolveRtlPadding.
     */
    public int topPadding;
    public int bottomPadding;
    public int leftPadding;
    public int rightPadding;
    public int startPadding;
    public int endPadding;

    /**
     * Left and right padding after direction mapping; written by setLeftPadding, setRightPadding,
     * setStartPadding and resolveRtlPadding.
     */
    public int resolvedLeft;
    public int resolvedRight;

    public boolean needsSolve;
    public int minWidth;
    public int minHeight;
    /**
     * One reusable record: the inputs are overwritten before each measure call and the outputs are
     * read right after, so its contents are meaningful only between those two steps.
     */
    public Measure.MeasureInfo measure;
    /**
     * Cached lazily by measureChild; measureChildren looks the measurer up again and neither reads
     * nor sets this field.
     */
    public Measure.Measurer measurer;

    public ConstraintContainer() {
        topPadding = 0;
        bottomPadding = 0;
        leftPadding = 0;
        rightPadding = 0;
        startPadding = 0;
        endPadding = 0;
        resolvedLeft = 0;
        resolvedRight = 0;
        needsSolve = false;
        minWidth = 0;
        minHeight = 0;
        measure = new Measure.MeasureInfo();
        measurer = null;
    }

    public void measureChild(Widget child,
                                        Widget.DimensionBehaviour horizontalBehavior,
                                        int horizontalDimension,
                                        Widget.DimensionBehaviour verticalBehavior,
                                        int verticalDimension) {
        // Fetched from the parent only once; the cast throws ClassCastException if the parent is
        // not a ConstraintSystemHost.
        if (measurer == null && getParent() != null) {
            measurer = ((ConstraintSystemHost) getParent()).getMeasurer();
        }
        // With no measurer (no parent, or the parent returned null) the child keeps its current
        // size and baseline.
        if (measurer == null) {
            return;
        }

        measure.horizontalBehavior = horizontalBehavior;
        measure.verticalBehavior = verticalBehavior;
        measure.horizontalDimension = horizontalDimension;
        measure.verticalDimension = verticalDimension;
        // The measurer fills measuredWidth, measuredHeight, measuredHasBaseline and
        // measuredBaseline, which are copied onto the child next.
        measurer.measure(child, measure);
        child.setWidth(measure.measuredWidth);
        child.setHeight(measure.measuredHeight);
        child.setHasBaseline(measure.measuredHasBaseline);
        child.setBaselineDistance(measure.measuredBaseline);
    }

    public boolean measureChildren() {
        Measure.Measurer measurer = null;
        // Queried from the parent on every call rather than taken from the cached field.
        if (this.parent != null) {
            measurer = ((ConstraintSystemHost) this.parent).getMeasurer();
        }
        if (measurer == null) {
            // Returns false so the caller knows that no child was measured.
            return false;
        }

        for (int i = 0; i < widgetsCount; i++) {
            Widget child = widgets[i];
            // Null slots in the first widgetsCount entries and Guideline children are never
            // measured here.
            if (child == null || child instanceof Guideline) {
                continue;
            }

            Widget.DimensionBehaviour childHorizontalDimensionBehaviour = child.getDimensionBehaviour(0);
            // A matchConstraintDefaultWidth or matchConstraintDefaultHeight of 1 makes the child
            // count as not fully constrained, so it is measured in this pass.
            Widget.DimensionBehaviour childVerticalDimensionBehaviour = child.getDimensionBehaviour(1);

            // Children that match constraints on both axes are left to the solver.
            boolean constrainedChild = childHorizontalDimensionBehaviour == Widget.DimensionBehaviour.MATCH_CONSTRAINT
                    && child.matchConstraintDefaultWidth != 1
                    && childVerticalDimensionBehaviour == Widget.DimensionBehaviour.MATCH_CONSTRAINT
                    && child.matchConstraintDefaultHeight != 1;

            // Example: horizontal MATCH_CONSTRAINT with default 0 and vertical WRAP_CONTENT gives
            // constrainedChild false, so the width axis is measured as WRAP_CONTENT and both axes
            // go to the measurer.
            if (!constrainedChild) {
                if (childHorizontalDimensionBehaviour == Widget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    childHorizontalDimensionBehaviour = Widget.DimensionBehaviour.WRAP_CONTENT;
                }
                if (childVerticalDimensionBehaviour == Widget.DimensionBehaviour.MATCH_CONSTRAINT) {
                    childVerticalDimensionBehaviour = Widget.DimensionBehaviour.WRAP_CONTENT;
                }

                Measure.MeasureInfo measure = this.measure;
                measure.horizontalBehavior = childHorizontalDimensionBehaviour;
                measure.verticalBehavior = childVerticalDimensionBehaviour;
                // The child's current size is passed as the dimension hint for both axes.
                measure.horizontalDimension = child.getWidth();
                measure.verticalDimension = child.getHeight();
                measurer.measure(child, measure);
                child.setWidth(measure.measuredWidth);
                child.setHeight(measure.measuredHeight);
                // This path copies the baseline distance but not measuredHasBaseline, unlike
                // measureChild.
                child.setBaselineDistance(measure.measuredBaseline);
            }
        }
        // Returns true once a measurer exists, even if every child was skipped.
        return true;
    }

    public void setMinSize(int minWidth, int minHeight) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    /**
     * Sets all six sides but leaves resolvedLeft/resolvedRight unchanged until a side setter or
     * resolveRtlPadding runs.
     */
    public void setPadding(int padding) {
        leftPadding = padding;
        topPadding = padding;
        rightPadding = padding;
        bottomPadding = padding;
        startPadding = padding;
        endPadding = padding;
    }

    public void setLeftPadding(int padding) {
        leftPadding = padding;
        // Also writes resolvedLeft, so the later of setLeftPadding and setStartPadding decides the
        // value.
        resolvedLeft = padding;
    }

    public void setRightPadding(int padding) {
        rightPadding = padding;
        resolvedRight = padding;
    }

    public void setTopPadding(int padding) {
        topPadding = padding;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public int getTopPadding() {
        return topPadding;
    }

    public int getResolvedRight() {
        return resolvedRight;
    }

    public int getResolvedLeft() {
        return resolvedLeft;
    }

    public void setStartPadding(int startPadding) {
        this.startPadding = startPadding;
        // Writes start padding into both resolved sides; resolveRtlPadding later replaces one side
        // with endPadding.
        resolvedLeft = startPadding;
        resolvedRight = startPadding;
    }

    public void setEndPadding(int endPadding) {
        this.endPadding = endPadding;
    }

    public void resolveRtlPadding(boolean isRtl) {
        // Remaps only when start or end padding is positive, otherwise the values from
        // setLeftPadding/setRightPadding stand; e.g. start 8, end 0, isRtl true gives resolvedLeft
        // 0 and resolvedRight 8.
        if (startPadding > 0 || endPadding > 0) {
            if (isRtl) {
                resolvedLeft = endPadding;
                resolvedRight = startPadding;
            } else {
                resolvedLeft = startPadding;
                resolvedRight = endPadding;
            }
        }
    }

    public boolean isNeedsSolve() {
        return needsSolve;
    }

    public void setNeedsSolve(boolean needsSolve) {
        this.needsSolve = needsSolve;
    }

    /**
     * Empty: the offsets and size passed in are ignored by this class.
     */
    public void onLayout(int offsetX, int offsetY, int width, int height) {

    }

    @Override
    public void onSolveRequired(ConstraintSystemHost constraintSystem) {
        invalidateChildren();
    }

    public void invalidateChildren() {
        int size = widgetsCount;
        for (int i = 0; i < size; i++) {
            Widget widget = widgets[i];
            if (widget != null) {
                widget.setInVirtualLayout(true);
            }
        }
    }

    /**
     * Scans only the first widgetsCount slots and returns true on the first child found in the
     * set; an empty container returns false.
     */
    public boolean containsWidget(HashSet<Widget> widgetHashSet) {
        int size = widgetsCount;
        for (int i = 0; i < size; i++) {
            if (widgetHashSet.contains(widgets[i])) {
                return true;
            }
        }
        return false;
    }
}
