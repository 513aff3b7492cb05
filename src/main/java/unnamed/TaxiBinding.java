/*
 * Binds the views of the layout R.layout.taxi. inflate builds the view tree, then bind looks up
 * each view by id and keeps it in a final field, so callers reach views without repeated lookups.
 * A missing view makes bind fail with a NullPointerException, so a binding that was built holds a
 * non-null reference in every field. The title is not a view but a nested FontTextBinding, built
 * from an included layout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.slider.Slider;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class TaxiBinding implements ViewBinding {
    /**
     * Root of the layout, exposed only through getRoot and typed FrameLayout because bind casts
     * it.
     */
    private final FrameLayout rootView;
    public final NestedScrollView loadingView;
    /**
     * Binding of the included title layout, not a view; the views inside it are reached through
     * its own fields.
     */
    public final FontTextBinding titleBinding;
    public final LinearLayout sliderContainer;
    public final TextView radiusValue;
    public final Button minusButton;
    public final Slider radiusSlider;
    public final Button plusButton;
    public final TextView minLabel;
    public final TextView maxLabel;
    public final LinearLayout ilsButton;
    public final MaterialSwitch ilsSwitch;
    public final LinearLayout auctionButton;
    public final MaterialSwitch auctionSwitch;
    public final RecyclerView recyclerView;
    public final CircularProgressView progressView;
    public final MMessageBox messageBox;

    /**
     * Private, so instances come only from bind, after every view has been found.
     */
    private TaxiBinding(FrameLayout rootView, NestedScrollView loadingView, FontTextBinding titleBinding, LinearLayout sliderContainer, TextView radiusValue, Button minusButton, Slider radiusSlider, Button plusButton, TextView minLabel, TextView maxLabel, LinearLayout ilsButton, MaterialSwitch ilsSwitch, LinearLayout auctionButton, MaterialSwitch auctionSwitch, RecyclerView recyclerView, CircularProgressView progressView, MMessageBox messageBox) {
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.titleBinding = titleBinding;
        this.sliderContainer = sliderContainer;
        this.radiusValue = radiusValue;
        this.minusButton = minusButton;
        this.radiusSlider = radiusSlider;
        this.plusButton = plusButton;
        this.minLabel = minLabel;
        this.maxLabel = maxLabel;
        this.ilsButton = ilsButton;
        this.ilsSwitch = ilsSwitch;
        this.auctionButton = auctionButton;
        this.auctionSwitch = auctionSwitch;
        this.recyclerView = recyclerView;
        this.progressView = progressView;
        this.messageBox = messageBox;
    }

    /**
     * Returns the FrameLayout type, narrowing the View that ViewBinding declares.
     */
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the root's layout attributes get no parent to apply to and
     * nothing is attached.
     */
    public static TaxiBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TaxiBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflated with attach set to false. The parent still supplies layout params for
        // the root, and the root is added by hand below. With attachToParent true, parent must be
        // non-null, or addView throws.
        View root = inflater.inflate(R.layout.taxi, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static TaxiBinding bind(View rootView) {
        // Lookups search the descendants of rootView, not rootView itself.
        NestedScrollView loadingView = ViewBindings.findChildViewById(rootView, R.id.loading_view);
        if (loadingView == null) throw missing(rootView, R.id.loading_view);
        // The included layout's root is found by its include id, then FontTextBinding.bind checks
        // the views inside it.
        View titleBindingView = ViewBindings.findChildViewById(rootView, R.id.title_binding);
        if (titleBindingView == null) throw missing(rootView, R.id.title_binding);
        FontTextBinding titleBinding = FontTextBinding.bind(titleBindingView);
        LinearLayout sliderContainer = ViewBindings.findChildViewById(rootView, R.id.slider_container);
        if (sliderContainer == null) throw missing(rootView, R.id.slider_container);
        TextView radiusValue = ViewBindings.findChildViewById(rootView, R.id.radius_value);
        if (radiusValue == null) throw missing(rootView, R.id.radius_value);
        Button minusButton = ViewBindings.findChildViewById(rootView, R.id.minus_button);
        if (minusButton == null) throw missing(rootView, R.id.minus_button);
        Slider radiusSlider = ViewBindings.findChildViewById(rootView, R.id.radius_slider);
        if (radiusSlider == null) throw missing(rootView, R.id.radius_slider);
        Button plusButton = ViewBindings.findChildViewById(rootView, R.id.plus_button);
        if (plusButton == null) throw missing(rootView, R.id.plus_button);
        TextView minLabel = ViewBindings.findChildViewById(rootView, R.id.min_label);
        if (minLabel == null) throw missing(rootView, R.id.min_label);
        TextView maxLabel = ViewBindings.findChildViewById(rootView, R.id.max_label);
        if (maxLabel == null) throw missing(rootView, R.id.max_label);
        LinearLayout ilsButton = ViewBindings.findChildViewById(rootView, R.id.ils_button);
        if (ilsButton == null) throw missing(rootView, R.id.ils_button);
        MaterialSwitch ilsSwitch = ViewBindings.findChildViewById(rootView, R.id.ils_switch);
        if (ilsSwitch == null) throw missing(rootView, R.id.ils_switch);
        LinearLayout auctionButton = ViewBindings.findChildViewById(rootView, R.id.auction_button);
        if (auctionButton == null) throw missing(rootView, R.id.auction_button);
        MaterialSwitch auctionSwitch = ViewBindings.findChildViewById(rootView, R.id.auction_switch);
        if (auctionSwitch == null) throw missing(rootView, R.id.auction_switch);
        RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, R.id.recycler_view);
        if (recyclerView == null) throw missing(rootView, R.id.recycler_view);
        CircularProgressView progressView = ViewBindings.findChildViewById(rootView, R.id.progress_view);
        if (progressView == null) throw missing(rootView, R.id.progress_view);
        MMessageBox messageBox = ViewBindings.findChildViewById(rootView, R.id.message_box);
        if (messageBox == null) throw missing(rootView, R.id.message_box);
        // The root must be a FrameLayout, or the cast throws ClassCastException.
        return new TaxiBinding((FrameLayout) rootView, loadingView, titleBinding, sliderContainer, radiusValue, minusButton, radiusSlider, plusButton, minLabel, maxLabel, ilsButton, ilsSwitch, auctionButton, auctionSwitch, recyclerView, progressView, messageBox);
    }

    /**
     * Returns the exception rather than throwing it, so each call site reads as throw missing(...)
     * and the compiler sees that the branch ends. getResourceName gives the full package:type/name
     * form, and for an id unknown to the resources it throws Resources.NotFoundException instead.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
