/*
 * Wraps the header layout, whose root is a single TextView, as a ViewBinding. Both inflate
 * overloads create the view without attaching it and then pass it to bind. bind casts the root to
 * TextView, so a layout with any other root view type throws ClassCastException there.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;

/** Views of R.layout.item_motive_header. */
public final class HeaderBinding implements ViewBinding {
    private final TextView rootView;

    private HeaderBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }

    public static HeaderBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static HeaderBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater is never asked to attach the view. When attachToParent is true, the root is
        // added to the parent afterwards, so parent must be non-null in that case.
        View root = inflater.inflate(R.layout.item_motive_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HeaderBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new HeaderBinding((TextView) rootView);
    }
}
