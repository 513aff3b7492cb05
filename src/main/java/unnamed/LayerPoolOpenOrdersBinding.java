/*
 * Binds the views of the open-orders map layer. inflate builds R.layout.layer_pool_open_orders and
 * hands its root to bind. bind finds four required child views by id, stores them in an array in
 * id order and passes that array to the private constructor, which casts each slot to its field's
 * type. The order of ids in bind must match the array indexes the constructor reads.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BadgeView;

public final class LayerPoolOpenOrdersBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FloatingActionButton fab;
    public final BadgeView badge;
    public final TextView filterText;
    public final View poolButton;

    /**
     * views[0..3] follow the id order in bind; a view of another type under one of these ids fails
     * here with a ClassCastException.
     */
    private LayerPoolOpenOrdersBinding(FrameLayout rootView, View[] views) {
        this.rootView = rootView;
        this.fab = (FloatingActionButton) views[0];
        this.badge = (BadgeView) views[1];
        this.filterText = (TextView) views[2];
        this.poolButton = views[3];
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayerPoolOpenOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the call returns the layout's own root rather than parent;
        // it is added by hand below, so with attachToParent true parent must not be null.
        View root = inflater.inflate(R.layout.layer_pool_open_orders, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayerPoolOpenOrdersBinding bind(View rootView) {
        int[] ids = {R.id.open_fab, R.id.open_badge, R.id.open_filter_text, R.id.open_pool_button};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            // The first id that is not found stops the loop, and its resource name goes into the
            // exception message.
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // rootView must be a FrameLayout, or this cast throws.
        return new LayerPoolOpenOrdersBinding((FrameLayout) rootView, views);
    }
}
