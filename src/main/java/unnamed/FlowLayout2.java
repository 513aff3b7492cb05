/*
 * Arranges children left to right like words in running text, wrapping to a new row when the next
 * child would cross the end padding, with itemSpacing between neighbours and lineSpacing between
 * rows. onMeasure measures each visible child and walks the wrap rule to find the widest row and
 * the lowest bottom, then resolves both against the parent's specs. onLayout repeats the walk with
 * the measured sizes to place the children, mirroring them for RTL, and records each child's row
 * as a view tag along with the total rowCount. singleLine turns wrapping off in both passes.
 */
package unnamed;

import androidx.core.view.MarginLayoutParamsCompat;
import ru.seltetia.android.pult.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layout which measures childs as inline text. Extra spacings between elements and lines can be adjusted. Can be forced to use only one line.
 */
public class FlowLayout2 extends ViewGroup {

    /**
     * Vertical gap in pixels between the lowest bottom of the rows above and the top of the next
     * row.
     */
    public int lineSpacing;
    /**
     * Horizontal gap in pixels added after each child's end margin.
     */
    public int itemSpacing;
    /**
     * Number of rows from the last onLayout: 0 with no children, otherwise at least 1.
     */
    public int rowCount;
    public boolean singleLine = false;

    public FlowLayout2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Reads the zero-based row that onLayout stored; gives -1 for a GONE child or a view that has
     * no Integer tag yet.
     */
    public int getRowIndex(View v) {
        Object tag = v.getTag(R.id.row_index_key);
        if (tag instanceof Integer) {
            return (int) tag;
        } else {
            return -1;
        }
    }

    /**
     * Example: size 300 with content 420 gives 300 under AT_MOST, 300 under EXACTLY and 420 under
     * UNSPECIFIED; content 200 under AT_MOST gives 200.
     */
    public static int resolveSize(int size, int mode, int childrenSize) {
        switch (mode) {
            case MeasureSpec.AT_MOST:
                return Math.min(childrenSize, size);
            case MeasureSpec.EXACTLY:
                return size;
            case MeasureSpec.UNSPECIFIED:
            default:
                return childrenSize;
        }
    }

    /**
     * Both spacings default to 0 when not set in XML, and recycle returns the TypedArray once the
     * values are read.
     */
    public final void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.FlowLayout, 0, 0);
        lineSpacing = styledAttributes.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        itemSpacing = styledAttributes.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacing, 0);
        styledAttributes.recycle();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no children there is nothing to place, so rowCount is reset to 0.
        if (getChildCount() == 0) {
            rowCount = 0;
            return;
        }
        // rowCount starts at 1 even if every child turns out to be GONE.
        rowCount = 1;
        // In RTL the start side is the right edge, so the paddings swap roles.
        boolean rtl = ViewsHelper.getLayoutDirection(this) == LAYOUT_DIRECTION_RTL;
        /** Start padding */
        int startPadding = rtl ? getPaddingRight() : getPaddingLeft();
        /** End padding */
        int endPadding = rtl ? getPaddingLeft() : getPaddingRight();
        /*Top padding*/
        int startTopPadding = getPaddingTop();

        /*Right border*/
        int borderRight = (right - left) - endPadding;

        int lastX = startPadding;
        int lastY = startTopPadding;
        // lowest bottom of the children laid out so far
        int lastBottom = startTopPadding;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                // GONE children are tagged -1 so that getRowIndex reports them as outside any row.
                child.setTag(R.id.row_index_key, -1);
                //ignore
                continue;
            }
            //get start and end margins
            int leftMargin = 0;
            int rightMargin = 0;
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams mpl = (MarginLayoutParams) layoutParams;
                leftMargin = MarginLayoutParamsCompat.getMarginStart(mpl);
                rightMargin = MarginLayoutParamsCompat.getMarginEnd(mpl);
            }
            // we need to move to the next line
            if (!singleLine && (lastX + leftMargin + child.getMeasuredWidth() > borderRight)) {
                // next line
                lastX = startPadding;
                // A new row starts below the tallest child of the rows above.
                lastY = lastBottom + lineSpacing;
                // Wrap example: borderRight 300, lastX 250, start margin 8 and child width 60 give
                // 318 > 300, so the child starts the next row at startPadding. The end margin is
                // not part of this test.
                rowCount++;
            }
            // rowCount is 1-based here, so subtracting 1 stores a 0-based row index.
            child.setTag(R.id.row_index_key, rowCount - 1);
            int fromX = lastX + leftMargin;
            int toY = lastY + child.getMeasuredHeight();
            int toX = fromX + child.getMeasuredWidth();
            // Keeping the maximum lets the next row clear the tallest child, not just the last
            // one.
            lastBottom = Math.max(lastBottom, toY);
            // Positions are mirrored against the full width. The right edge here equals the width
            // minus fromX.
            if (rtl) {
                // Example: width 400, lastX 16, start margin 8 and child width 100 give fromX 24
                // and toX 124, so the child spans 276 to 376.
                child.layout((right - left) - toX, lastY, (right - left) - lastX - leftMargin, toY);
            } else {
                child.layout(fromX, lastY, toX, toY);
            }
            // The itemSpacing added after the last child of a row is dropped when the next child
            // wraps, because lastX resets to startPadding.
            lastX = lastX + leftMargin + rightMargin + child.getMeasuredWidth() + itemSpacing;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int selfWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int selfWidthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int selfHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        int selfHeightMode = View.MeasureSpec.getMode(heightMeasureSpec);

        int myWidth = selfWidth;
        // An UNSPECIFIED width is treated as unbounded, so no child wraps while measuring.
        if (selfWidthMode != View.MeasureSpec.AT_MOST && selfWidthMode != View.MeasureSpec.EXACTLY) {
            myWidth = Integer.MAX_VALUE;
        }

        int defaultX = getPaddingLeft();
        int defaultY = getPaddingTop();
        // The subtraction keeps rightBorder below Integer.MAX_VALUE, so it does not overflow.
        int rightBorder = myWidth - getPaddingRight();
        int xPos = defaultX;
        int yPos = defaultY;
        // lowest bottom of the children measured so far
        int lastBottom = defaultY;
        int largestXPos = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            //Measure child view
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // Get margins
            int leftMargin = 0;
            int rightMargin = 0;
            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof MarginLayoutParams) {
                MarginLayoutParams mpl = (MarginLayoutParams) layoutParams;
                leftMargin += mpl.leftMargin;
                rightMargin += mpl.rightMargin;
            }
            boolean newLine = (xPos + leftMargin + child.getMeasuredWidth() > rightBorder)
                    // never wrap in single line mode
                    && !isSingleLine();
            // The same wrap test as onLayout, so the measured height covers the rows that layout
            // will produce.
            if (newLine) {
                xPos = defaultX;
                yPos = lineSpacing + lastBottom;
            }
            int lastChildRight = xPos + leftMargin + child.getMeasuredWidth();
            lastBottom = Math.max(lastBottom, yPos + child.getMeasuredHeight());
            // Find widest line of the layout
            if (lastChildRight > largestXPos) {
                // Tracks the right edge of the widest row, excluding end margins and the trailing
                // itemSpacing.
                largestXPos = lastChildRight;
            }
            xPos += leftMargin + rightMargin + child.getMeasuredWidth() + itemSpacing;
            // Only the last child's right margin counts toward the width
            if (i == getChildCount() - 1) {
                largestXPos += rightMargin;
            }
        }

        // Add right padding
        largestXPos += getPaddingRight();

        // Height comes from the lowest bottom of the measured children.
        int heightSize = lastBottom + getPaddingBottom();

        // Example: AT_MOST 500 with content 620 clips the height to 500.
        heightSize = resolveSize(selfHeight, selfHeightMode, heightSize);

        int widthSize = largestXPos;
        widthSize = resolveSize(selfWidth, selfWidthMode, widthSize);

        setMeasuredDimension(widthSize, heightSize);
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    /**
     * The setters only store their value, and the next measure and layout pass picks it up.
     */
    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }

    public int getItemSpacing() {
        return itemSpacing;
    }

    public void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    /**
     * Reflects the last onLayout, so it is stale until layout has run.
     */
    public int getRowCount() {
        return rowCount;
    }
}
