/*
 * Binds the views of the pre-orders map layer. inflate builds R.layout.layer_pool_pre_orders and
 * passes its root to bind, which looks up five required ids and fails on the first one missing.
 * The constructor keeps two buttons as plain views and groups the last three found views into
 * StatusPanelBinding, the status card with its icon and message.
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
import ru.seltetia.android.pult.R;

public final class LayerPoolPreOrdersBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final View openPoolButton;
    public final View refreshButton;
    public final StatusPanelBinding statusPanel;

    /** The included status card. */
    public static final class StatusPanelBinding {
        public final LinearLayout root;
        public final ImageView icon;
        public final TextView message;

        StatusPanelBinding(LinearLayout root, ImageView icon, TextView message) {
            this.root = root;
            this.icon = icon;
            this.message = message;
        }

        public LinearLayout getRoot() {
            return root;
        }
    }

    private LayerPoolPreOrdersBinding(FrameLayout rootView, View[] views) {
        this.rootView = rootView;
        this.openPoolButton = views[0];
        this.refreshButton = views[1];
        // Slots 2 to 4 must be a LinearLayout, an ImageView and a TextView in that order, matching
        // the last three ids in bind; icon and message are found from the layer's root, not from
        // inside the panel.
        this.statusPanel = new StatusPanelBinding((LinearLayout) views[2], (ImageView) views[3], (TextView) views[4]);
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayerPoolPreOrdersBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the layout root itself, which bind needs; with
        // attachToParent true, parent must be non-null.
        View root = inflater.inflate(R.layout.layer_pool_pre_orders, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayerPoolPreOrdersBinding bind(View rootView) {
        // The index of each id here is the slot the constructor reads, so adding or reordering ids
        // means changing both places.
        int[] ids = {R.id.pre_open_pool_button, R.id.pre_refresh_button, R.id.pre_status_panel, R.id.pre_status_icon, R.id.pre_status_message};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        return new LayerPoolPreOrdersBinding((FrameLayout) rootView, views);
    }
}
