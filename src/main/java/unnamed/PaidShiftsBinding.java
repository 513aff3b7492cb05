/*
 * Gives typed access to the paid shifts screen's toolbar, tabs, content frame and pager. inflate
 * builds the layout and passes its root to bind. bind looks up each required child by id and
 * throws as soon as one is absent. The root must be an MScrimInsetsFrameLayout, because bind casts
 * it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

/** Binding of activity_paid_shifts: toolbar and tabs over the pages of bought shifts and offers. */
public final class PaidShiftsBinding implements ViewBinding {
    /**
     * Returned by getRoot; insetsLayout holds the same view, so both names reach one layout
     * object.
     */
    private final MScrimInsetsFrameLayout rootView;
    public final MScrimInsetsFrameLayout insetsLayout;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final FrameLayout content;
    public final ViewPager viewPager;

    private PaidShiftsBinding(MScrimInsetsFrameLayout rootView, Toolbar toolbar, TabLayout tabLayout, FrameLayout content, ViewPager viewPager) {
        this.rootView = rootView;
        this.insetsLayout = rootView;
        this.toolbar = toolbar;
        this.tabLayout = tabLayout;
        this.content = content;
        this.viewPager = viewPager;
    }

    @Override
    public MScrimInsetsFrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container and stays
     * detached.
     */
    public static PaidShiftsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PaidShiftsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The view is inflated without attaching and then added by hand, so bind always receives
        // the layout's own root; a non-null parent still supplies layout params. parent must not
        // be null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_paid_shifts, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static PaidShiftsBinding bind(View rootView) {
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) throw missing(rootView, R.id.toolbar);
        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tab_layout);
        if (tabLayout == null) throw missing(rootView, R.id.tab_layout);
        FrameLayout content = ViewBindings.findChildViewById(rootView, R.id.content);
        if (content == null) throw missing(rootView, R.id.content);
        ViewPager viewPager = ViewBindings.findChildViewById(rootView, R.id.view_pager);
        if (viewPager == null) throw missing(rootView, R.id.view_pager);
        // The cast throws ClassCastException if the layout's root is another view type; the one
        // rootView fills both the root and insetsLayout.
        return new PaidShiftsBinding((MScrimInsetsFrameLayout) rootView, toolbar, tabLayout, content, viewPager);
    }

    /**
     * Returned rather than thrown, so each check in bind is a single throw; the message carries
     * the full resource name of the missing id.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
