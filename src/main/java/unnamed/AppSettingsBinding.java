/*
 * Binds the views of the app_settings layout: an included toolbar, wrapped in its own
 * ToolbarLayoutBinding, and a RecyclerView, both looked up beneath an MScrimInsetsFrameLayout
 * root. inflate creates the root unattached and adds it to the parent only when asked. bind then
 * resolves the children in order and fails on the first one that is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class AppSettingsBinding implements ViewBinding {
    private final MScrimInsetsFrameLayout rootView;
    public final ToolbarLayoutBinding toolbar;
    public final RecyclerView recyclerView;

    private AppSettingsBinding(MScrimInsetsFrameLayout rootView, ToolbarLayoutBinding toolbar, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
    }

    @Override
    public MScrimInsetsFrameLayout getRoot() {
        return rootView;
    }

    public static AppSettingsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AppSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the call returns the inflated layout itself, which is the view
        // bind expects as its root.
        View root = inflater.inflate(R.layout.app_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static AppSettingsBinding bind(View rootView) {
        // The toolbar is first found as a plain View, so a missing one is reported with this
        // layout's message before ToolbarLayoutBinding.bind is given the included root.
        View toolbarView = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbarView == null) throw missing(rootView, R.id.toolbar);
        ToolbarLayoutBinding toolbar = ToolbarLayoutBinding.bind(toolbarView);
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
        if (recyclerView == null) throw missing(rootView, R.id.recycler_view);
        return new AppSettingsBinding((MScrimInsetsFrameLayout) rootView, toolbar, recyclerView);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
