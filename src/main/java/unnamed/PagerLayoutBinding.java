/*
 * Binds a pager screen whose root is an MScrimInsetsFrameLayout. bind finds the view pager, tab
 * layout and toolbar among the root's children and fails naming the first one missing; inflate
 * builds pager_layout, optionally attaches it, and binds it.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

public final class PagerLayoutBinding {
    public final MScrimInsetsFrameLayout contentLayout;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final MScrimInsetsFrameLayout rootView;
    public final MaterialToolbar toolbar;

    public PagerLayoutBinding(MScrimInsetsFrameLayout rootView, ViewPager viewPager, MScrimInsetsFrameLayout contentLayout, TabLayout tabLayout, MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
        this.viewPager = viewPager;
    }


    public static PagerLayoutBinding bind(View view) {
        int id = R.id.view_pager;
        // The local named rootView is the ViewPager and ends up in the viewPager field.
        ViewPager rootView = (ViewPager)ViewBindings.findChildViewById(view, R.id.view_pager);
        if (rootView != null) {
            // The root is cast here and passed again as contentLayout, so contentLayout, rootView,
            // getRoot and getDrawerLayout all refer to one object.
            MScrimInsetsFrameLayout layout = (MScrimInsetsFrameLayout)view;
            id = R.id.tab_layout;
            TabLayout tabLayout = (TabLayout)ViewBindings.findChildViewById(view, R.id.tab_layout);
            if (tabLayout != null) {
                id = R.id.toolbar;
                MaterialToolbar toolbar = (MaterialToolbar)ViewBindings.findChildViewById(view, R.id.toolbar);
                if (toolbar != null) {
                    // Constructor arguments are ordered root, pager, content, tabs, toolbar; they
                    // are stored by name, not by field order.
                    return new PagerLayoutBinding((MScrimInsetsFrameLayout)view, rootView, layout, tabLayout, toolbar);
                }
            }
        }

        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    public static PagerLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.pager_layout, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }


    public static PagerLayoutBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no parent layout parameters and is left
        // unattached.
        return inflate(inflater, (ViewGroup)null, false);
    }


    public MScrimInsetsFrameLayout getRoot() {
        return this.rootView;
    }


    public MScrimInsetsFrameLayout getDrawerLayout() {
        return this.rootView;
    }
}
