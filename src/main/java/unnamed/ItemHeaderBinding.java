/*
 * Wraps the item_header layout, whose root is the header TextView itself, so there are no child
 * lookups and no missing-id error path.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import ru.seltetia.android.pult.R;

/** A section header of the driver profile: the root is the header text. */
public final class ItemHeaderBinding implements ViewBinding {
    private final TextView rootView;

    private ItemHeaderBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static ItemHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ItemHeaderBinding bind(View rootView) {
        // The only failure checks here are a null root, which throws NullPointerException with the
        // message rootView, and a non-TextView root, which fails the cast below.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ItemHeaderBinding((TextView) rootView);
    }
}
