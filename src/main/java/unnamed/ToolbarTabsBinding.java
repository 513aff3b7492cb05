/*
 * Binds the root of R.layout.activity_toolbar_tabs and its message box, view pager, tab layout and
 * toolbar into final fields. inflate builds the tree and passes its root to bind. bind looks each
 * child up by id in order and throws a NullPointerException naming the first one that is missing.
 * The root must be an MScrimInsetsFrameLayout and is stored both as rootView and as contentLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

/**
 * Класс для быстрой подгрузки layout
 */
public final class ToolbarTabsBinding {
    @NonNull
    public final MScrimInsetsFrameLayout rootView;

    @NonNull
    public final MMessageBox messageBox;

    @NonNull
    public final ViewPager viewPager;

    /**
     * This is the same object as rootView, obtained by casting the root instead of by id lookup.
     */
    @NonNull
    public final MScrimInsetsFrameLayout contentLayout;

    @NonNull
    public final TabLayout tabLayout;

    @NonNull
    public final MaterialToolbar toolbar;

    public ToolbarTabsBinding(@NonNull MScrimInsetsFrameLayout rootView,
            @NonNull MMessageBox messageBox,
            @NonNull ViewPager viewPager,
            @NonNull MScrimInsetsFrameLayout contentLayout,
            @NonNull TabLayout tabLayout,
            @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.messageBox = messageBox;
        this.viewPager = viewPager;
        this.contentLayout = contentLayout;
        this.tabLayout = tabLayout;
        this.toolbar = toolbar;
    }

    @NonNull
    public MScrimInsetsFrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static ToolbarTabsBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates a tree with no parent, so the root's layout parameters are not resolved against
        // a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToolbarTabsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached and added afterwards, so parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_toolbar_tabs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToolbarTabsBinding bind(@NonNull View rootView) {
        // id is set before each lookup, so a break leaves it holding the id of the first view that
        // could not be found.
        int id;
        missingId: {
            id = R.id.orders_message_box;
            MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
            if (messageBox == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root is reused here, so this step cannot fail a lookup. It does throw
            // ClassCastException if the root has another type.
            MScrimInsetsFrameLayout contentLayout = (MScrimInsetsFrameLayout) rootView;

            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new ToolbarTabsBinding((MScrimInsetsFrameLayout) rootView, messageBox, viewPager,
                    contentLayout, tabLayout, toolbar);
        }
        // Resolves the recorded id to its resource name, so the exception message names the
        // missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
