/*
 * Looks up the three required children of the item_row layout once and keeps them in final fields.
 * inflate creates the layout and passes its root to bind, which also accepts a root inflated
 * elsewhere.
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

/** A value row of the driver profile: title, subtitle and the edit icon of a phone row. */
public final class ItemRowBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final TextView subtitle;
    public final ImageView actionIcon;

    private ItemRowBinding(LinearLayout rootView, TextView title, TextView subtitle, ImageView actionIcon) {
        this.rootView = rootView;
        this.title = title;
        this.subtitle = subtitle;
        this.actionIcon = actionIcon;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ItemRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemRowBinding bind(View rootView) {
        // The lookups nest, so each runs only when the one before succeeded, and id is updated
        // first. Falling out of the nesting therefore leaves id at the view that was missing. For
        // example, if title and subtitle are found but action_icon is absent, the message names
        // action_icon.
        int id = R.id.title;
        TextView title = ViewBindings.findChildViewById(rootView, id);
        if (title != null) {
            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle != null) {
                id = R.id.action_icon;
                ImageView actionIcon = ViewBindings.findChildViewById(rootView, id);
                if (actionIcon != null) {
                    // Returning from the innermost branch is the only way out without the
                    // exception below.
                    return new ItemRowBinding((LinearLayout) rootView, title, subtitle, actionIcon);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
