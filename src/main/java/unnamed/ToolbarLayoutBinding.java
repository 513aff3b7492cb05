/*
 * Binds R.layout.toolbar_layout, whose root is the Toolbar itself, and exposes it both through the
 * ViewBinding getRoot contract and through the public toolbar field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class ToolbarLayoutBinding implements ViewBinding {
    private final Toolbar rootView;
    public final Toolbar toolbar;

    private ToolbarLayoutBinding(Toolbar rootView) {
        this.rootView = rootView;
        // Same object as rootView, since the layout has no child to look up.
        this.toolbar = rootView;
    }

    @Override
    public Toolbar getRoot() {
        return rootView;
    }

    public static ToolbarLayoutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * A null parent is valid only when attachToParent is false, since addView is called on it
     * otherwise.
     */
    public static ToolbarLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.toolbar_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static ToolbarLayoutBinding bind(View rootView) {
        // Only casts the root: a root that is not a Toolbar throws ClassCastException, and no view
        // is looked up by id.
        return new ToolbarLayoutBinding((Toolbar) rootView);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
