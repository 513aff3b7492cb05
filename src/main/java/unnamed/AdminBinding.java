/*
 * Binds the views of the activity_admin layout. inflate builds the layout's root without attaching
 * it, adds it to the parent only when asked, and hands it to bind. bind looks up the toolbar, tab
 * layout and view pager beneath that root and keeps them in final fields. The root must be an
 * MScrimInsetsFrameLayout, since bind casts it to that type.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

/** Binding of activity_admin: the toolbar and the role's tabs over their pages. */
public final class AdminBinding implements ViewBinding {
    private final MScrimInsetsFrameLayout rootView;
    /**
     * The same object as rootView, exposed as a public field.
     */
    public final MScrimInsetsFrameLayout container;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;

    private AdminBinding(MScrimInsetsFrameLayout rootView, Toolbar toolbar, TabLayout tabLayout, ViewPager viewPager) {
        this.rootView = rootView;
        this.container = rootView;
        this.toolbar = toolbar;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    public MScrimInsetsFrameLayout getRoot() {
        return rootView;
    }

    public static AdminBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AdminBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout's own root rather than the parent,
        // and that root is what bind casts. The parent still supplies the layout parameters.
        View root = inflater.inflate(R.layout.activity_admin, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static AdminBinding bind(View rootView) {
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) throw missing(rootView, R.id.toolbar);
        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tab_layout);
        if (tabLayout == null) throw missing(rootView, R.id.tab_layout);
        ViewPager viewPager = ViewBindings.findChildViewById(rootView, R.id.view_pager);
        if (viewPager == null) throw missing(rootView, R.id.view_pager);
        // A root of any other type ends in a ClassCastException here.
        return new AdminBinding((MScrimInsetsFrameLayout) rootView, toolbar, tabLayout, viewPager);
    }

    private static NullPointerException missing(View rootView, int id) {
        // getResourceName gives the full name, for example "ru.seltetia.android.pult:id/toolbar"
        // when the toolbar is missing.
        return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
