/*
 * Lays out navigation item views in one horizontal row, mirrored for right-to-left, and sizes them
 * from the material bottom-navigation width resources. onMeasure fills itemWidths with one width
 * per child and then measures each visible child at exactly that width. In shifting mode the
 * selected item gets a wider slot; otherwise the width is split evenly. onLayout then places the
 * children edge to edge using those measured widths.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.R;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.navigation.NavigationBarMenuView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalNavigationMenuView extends NavigationBarMenuView {

    /**
     * Pixel bounds read once from resources. The plain pair limits inactive or evenly split items,
     * and the active pair limits the selected item in shifting mode.
     */
    public final int maxItemWidth;
    public final int minItemWidth;
    public final int activeMaxItemWidth;
    public final int activeMinItemWidth;

    /**
     * Holds one width per child index, with 0 for GONE children, so entry i matches child i in the
     * final measuring loop. It is cleared at the start of each measure pass.
     */
    public final List<Integer> itemWidths = new ArrayList<>();

    /**
     * Starts false, and shifting widths are used only after it is set while the superclass also
     * reports shifting.
     */
    public boolean itemHorizontalTranslationEnabled;

    public HorizontalNavigationMenuView(final Context context) {
        super(context);
        // Wrap-content size with centered gravity lets the row sit centered in a FrameLayout
        // parent when it is narrower than the parent.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fp.gravity = Gravity.CENTER;
        setLayoutParams(fp);
        Resources res = getResources();
        maxItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
        minItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
        activeMaxItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
        activeMinItemWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_min_width);
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        int childCount = getChildCount();
        int width = r - l;
        int height = b - t;
        int used = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }

            // In right-to-left the row fills from the right edge. With width 300 and two 100-pixel
            // items, the first spans 200 to 300 and the second 100 to 200.
            if (IdGenerator.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
                child.layout(width - used - child.getMeasuredWidth(), 0, width - used, height);
            } else {
                child.layout(used, 0, child.getMeasuredWidth() + used, height);
            }
            // GONE children are skipped before this line, so they take no space.
            used += child.getMeasuredWidth();
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        MenuBuilder menu = getMenu();
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int visibleCount = menu.getVisibleItems().size();
        int totalCount = getChildCount();
        itemWidths.clear();
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        // Every item is measured at the full given height, whatever the mode of the height spec.
        int visibleHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        int usedWidth = 0;
        boolean isShifting = isShifting(getLabelVisibilityMode(), visibleCount);
        if (isShifting && isItemHorizontalTranslationEnabled()) {
            View activeItem = getChildAt(getSelectedItemPosition());
            int activeItemWidth = activeMinItemWidth;
            if (activeItem.getVisibility() != View.GONE) {
                activeItem.measure(MeasureSpec.makeMeasureSpec(activeMaxItemWidth, MeasureSpec.AT_MOST),
                        visibleHeightSpec);
                // The active width never drops below activeMinItemWidth, even if the item measures
                // narrower.
                activeItemWidth = Math.max(activeItemWidth, activeItem.getMeasuredWidth());
            }
            int inactiveCount = activeItem.getVisibility() != View.GONE ? visibleCount - 1 : visibleCount;
            int activeMaxAvailable = width - (inactiveCount * minItemWidth);
            // The active item gets its measured width, capped by activeMaxItemWidth and by
            // whatever leaves minItemWidth for each other item. Say width is 400 with four visible
            // items, min 80 and active measured at 120: room is 400 - 3*80 = 160, so the active
            // item gets 120.
            int activeWidth = Math.min(activeMaxAvailable, Math.min(activeItemWidth, activeMaxItemWidth));
            int inactiveMaxAvailable = width - activeWidth;
            // Avoids dividing by zero when no inactive items remain. In the example, the three
            // inactive items split 280 as 93 each.
            int inactiveCountItem = inactiveCount != 0 ? inactiveCount : 1;
            int inactiveItemWidth = Math.min(inactiveMaxAvailable / inactiveCountItem, maxItemWidth);
            // Reused as the pixels left over by the integer division, 280 - 3*93 = 1 in the
            // example. The loop adds one pixel to each visible child in index order until these
            // run out, whether or not that child is active.
            activeMaxAvailable = inactiveMaxAvailable - (inactiveItemWidth * inactiveCount);
            for (int i = 0; i < totalCount; i++) {
                if (getChildAt(i).getVisibility() == GONE) {
                    itemWidths.add(0);
                    continue;
                }
                int itemWidth = i == getSelectedItemPosition() ? activeWidth : inactiveItemWidth;
                if (activeMaxAvailable > 0) {
                    itemWidth++;
                    activeMaxAvailable--;
                }
                itemWidths.add(itemWidth);
            }
        } else {
            // The local cap shadows the field, and each visible item gets an equal share capped at
            // activeMaxItemWidth. Width 400 over 3 items gives 133 each plus 1 extra pixel, so the
            // first item gets 134. Each item takes at most one extra pixel, so with width 600 and
            // a cap of 168 only 3 of the 96 spare pixels are used.
            int maxItemWidth = Math.min(width / (visibleCount != 0 ? visibleCount : 1), activeMaxItemWidth);
            int extra = width - (visibleCount * maxItemWidth);
            for (int i = 0; i < totalCount; i++) {
                if (getChildAt(i).getVisibility() != GONE) {
                    int itemWidth = maxItemWidth;
                    if (extra > 0) {
                        itemWidth++;
                        extra--;
                    }
                    itemWidths.add(itemWidth);
                } else {
                    itemWidths.add(0);
                }
            }
        }
        for (int i = 0; i < totalCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(View.MeasureSpec.makeMeasureSpec(itemWidths.get(i), View.MeasureSpec.EXACTLY),
                    visibleHeightSpec);
            // Writes the measured width back into the child's layout params so they agree with the
            // width used here.
            child.getLayoutParams().width = child.getMeasuredWidth();
            usedWidth += child.getMeasuredWidth();
        }

        // Reports the sum of item widths, not the spec width, so the row can be narrower than its
        // parent.
        setMeasuredDimension(usedWidth, height);
    }

    @Override
    public NavigationBarItemView createNavigationBarItemView(final Context context) {
        // Each menu item is backed by a BottomNavigationItemView.
        return new BottomNavigationItemView(context);
    }

    public boolean isItemHorizontalTranslationEnabled() {
        return itemHorizontalTranslationEnabled;
    }

    public void setItemHorizontalTranslationEnabled(boolean itemHorizontalTranslationEnabled) {
        this.itemHorizontalTranslationEnabled = itemHorizontalTranslationEnabled;
    }
}
