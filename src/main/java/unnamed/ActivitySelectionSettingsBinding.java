/*
 * Binds a tabbed settings layout whose root is an MScrimInsetsFrameLayout holding a toolbar, a tab
 * strip and a ViewPager2. bind checks the three children before building the object. The private
 * constructor leaves inflate and bind as the only entry points.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class ActivitySelectionSettingsBinding implements ViewBinding {
    private final MScrimInsetsFrameLayout rootView;
    /**
     * Refers to the same object as rootView, since the constructor sets it from rootView. Callers
     * can reach the root through this public field as well as through getRoot.
     */
    public final MScrimInsetsFrameLayout insetsLayout;
    public final Toolbar toolbar;
    public final TabLayout tabLayout;
    public final ViewPager2 viewPager;

    private ActivitySelectionSettingsBinding(MScrimInsetsFrameLayout rootView, Toolbar toolbar, TabLayout tabLayout, ViewPager2 viewPager) {
        this.rootView = rootView;
        this.insetsLayout = rootView;
        this.toolbar = toolbar;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
    }

    @Override
    public MScrimInsetsFrameLayout getRoot() {
        return rootView;
    }

    public static ActivitySelectionSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivitySelectionSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // false makes the inflater return the layout root, not parent. Attaching by hand after
        // that needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_selection_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static ActivitySelectionSettingsBinding bind(View rootView) {
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) throw missing(rootView, R.id.toolbar);
        TabLayout tabLayout = ViewBindings.findChildViewById(rootView, R.id.tab_layout);
        if (tabLayout == null) throw missing(rootView, R.id.tab_layout);
        ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, R.id.view_pager);
        if (viewPager == null) throw missing(rootView, R.id.view_pager);
        // The root must be an MScrimInsetsFrameLayout or this cast throws ClassCastException.
        return new ActivitySelectionSettingsBinding((MScrimInsetsFrameLayout) rootView, toolbar, tabLayout, viewPager);
    }

    /**
     * Builds rather than throws the exception, so each caller writes throw and the compiler sees
     * the branch end there. The message carries the id's full resource name.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
