/*
 * Binds the views of R.layout.layer_pool_ils_orders. bind finds the six required children by id
 * and hands the array to the private constructor, which casts each slot to its field's type and
 * wraps the last three in EmptyStateBinding. A missing id stops binding with an exception that
 * names it. inflate creates the layout unattached, adds it to parent when asked, and binds it.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import ru.seltetia.android.pult.R;

public final class LayerPoolILSOrdersBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FloatingActionButton fab;
    public final TextView titleView;
    public final View filterButton;
    public final EmptyStateBinding emptyState;

    /** The included status card. */
    public static final class EmptyStateBinding {
        public final LinearLayout root;
        public final ImageView icon;
        public final TextView messageView;

        EmptyStateBinding(LinearLayout root, ImageView icon, TextView messageView) {
            this.root = root;
            this.icon = icon;
            this.messageView = messageView;
        }

        public LinearLayout getRoot() {
            return root;
        }
    }

    /**
     * Reads views by position, so it depends on the id order in bind: index 0 is the fab, and
     * indices 3 to 5 are the status card's root, icon and message. A mismatched order fails here
     * with ClassCastException.
     */
    private LayerPoolILSOrdersBinding(FrameLayout rootView, View[] views) {
        this.rootView = rootView;
        this.fab = (FloatingActionButton) views[0];
        this.titleView = (TextView) views[1];
        this.filterButton = views[2];
        this.emptyState = new EmptyStateBinding((LinearLayout) views[3], (ImageView) views[4], (TextView) views[5]);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayerPoolILSOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layer_pool_ils_orders, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayerPoolILSOrdersBinding bind(View rootView) {
        int[] ids = {R.id.ils_fab, R.id.ils_title, R.id.ils_filter_button, R.id.ils_empty_state, R.id.ils_empty_icon, R.id.ils_empty_message};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The search covers the descendants of rootView, not rootView itself, so all six ids
            // must sit below the root.
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                // Only the first absent id is named, and the ids after it are not looked up.
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        return new LayerPoolILSOrdersBinding((FrameLayout) rootView, views);
    }
}
