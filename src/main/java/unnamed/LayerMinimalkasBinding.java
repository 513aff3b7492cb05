/*
 * Binds the views of R.layout.layer_minimalkas. bind looks up each required child by id, fails
 * with that id's resource name when one is absent, and casts each view it finds to the type its
 * field declares. The three views of the included black list card go into the nested
 * BlackListErrorBinding rather than into top-level fields. inflate creates the layout unattached,
 * adds it to parent on request, and then binds it.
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
import com.google.android.material.tabs.TabLayout;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.SegmentedView;

public final class LayerMinimalkasBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final View openButton;
    public final FloatingActionButton expandButton;
    public final FloatingActionButton filterButton;
    public final TextView selectionText;
    public final LinearLayout filterPanel;
    public final TabLayout tabs;
    public final SegmentedView daySegments;
    public final SegmentedView typeSegments;
    public final BlackListErrorBinding blackListError;

    /** The included card that tells the driver the minimal fares are closed to them. */
    public static final class BlackListErrorBinding {
        public final LinearLayout root;
        public final ImageView icon;
        public final TextView message;

        BlackListErrorBinding(LinearLayout root, ImageView icon, TextView message) {
            this.root = root;
            this.icon = icon;
            this.message = message;
        }

        public LinearLayout getRoot() {
            return root;
        }
    }

    private LayerMinimalkasBinding(FrameLayout rootView, View openButton, FloatingActionButton expandButton,
            FloatingActionButton filterButton, TextView selectionText, LinearLayout filterPanel, TabLayout tabs,
            SegmentedView daySegments, SegmentedView typeSegments, BlackListErrorBinding blackListError) {
        this.rootView = rootView;
        this.openButton = openButton;
        this.expandButton = expandButton;
        this.filterButton = filterButton;
        this.selectionText = selectionText;
        this.filterPanel = filterPanel;
        this.tabs = tabs;
        this.daySegments = daySegments;
        this.typeSegments = typeSegments;
        this.blackListError = blackListError;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LayerMinimalkasBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.layer_minimalkas, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayerMinimalkasBinding bind(View rootView) {
        // The order of this array must match the constructor call below: views[i] becomes the i-th
        // argument, and the last three feed BlackListErrorBinding. Adding or moving an id means
        // moving its cast as well.
        int[] ids = {R.id.open_button, R.id.expand_button, R.id.filter_button, R.id.selection_text, R.id.filter_panel,
                R.id.tabs, R.id.day_segments, R.id.type_segments, R.id.black_list_error, R.id.black_list_icon,
                R.id.black_list_message};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // findChildViewById searches the children of rootView and their descendants. That is
            // how the card's inner icon and message are found without binding the card first.
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                // The first absent id ends the loop, so the message names only that one. For
                // example, without R.id.tabs the exception names that resource, and the later ids
                // go unchecked.
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        // A view whose type differs from its field's type throws ClassCastException here.
        // openButton is kept as a plain View, so any view type fits there.
        return new LayerMinimalkasBinding((FrameLayout) rootView, views[0], (FloatingActionButton) views[1],
                (FloatingActionButton) views[2], (TextView) views[3], (LinearLayout) views[4], (TabLayout) views[5],
                (SegmentedView) views[6], (SegmentedView) views[7],
                new BlackListErrorBinding((LinearLayout) views[8], (ImageView) views[9], (TextView) views[10]));
    }
}
