/*
 * Finds the icon and title children of the action row layout and keeps them in final fields.
 * inflate creates the layout and passes its root to bind, which also serves rows that are already
 * inflated.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

/** An action row of the driver profile (change car, change partner): icon and title. */
public final class ItemActionBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ImageView icon;
    public final TextView title;

    private ItemActionBinding(LinearLayout rootView, ImageView icon, TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemActionBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_action, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemActionBinding bind(View rootView) {
        // id is overwritten before each lookup, so when a lookup fails it still holds the id that
        // was missing and the exception names that view's resource. For example, if the icon is
        // found but the title is not, the message names the title.
        int id = R.id.icon;
        ImageView icon = ViewBindings.findChildViewById(rootView, id);
        if (icon != null) {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title != null) {
                // The root is cast to LinearLayout, and any other root type fails with
                // ClassCastException.
                return new ItemActionBinding((LinearLayout) rootView, icon, title);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
