/*
 * Exposes the views of fragment_ap_sett_gruz as typed, final fields. inflate creates the layout
 * and passes its root to bind. bind looks up eighteen children by id in a fixed order and throws a
 * NullPointerException naming the first one that is absent. Otherwise it hands them all, with the
 * root cast to FrameLayout, to the private constructor, so a built binding holds no null field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.materialswitch.MaterialSwitch;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

/**
 * Implementing ViewBinding lets getRoot return FrameLayout, a narrower type than the interface's
 * View.
 */
public final class FragmentApSettGruzBinding implements ViewBinding {
    /**
     * Private; callers reach the root through getRoot and every other view through its public
     * field.
     */
    private final FrameLayout rootView;
    /**
     * contentView, loadingView and messageBox are all looked up from the same root; the binding
     * itself sets no visibility on any view.
     */
    public final NestedScrollView contentView;
    public final TextView radiusLabel;
    public final Spinner radiusSpinner;
    public final Spinner loadersCountSpinner;
    /**
     * The field order puts optionTwoToggle before optionOneToggle, and the constructor and bind
     * follow that order; both are MaterialSwitch, so swapping them in either place would still
     * compile.
     */
    public final MaterialSwitch optionTwoToggle;
    public final MaterialSwitch optionOneToggle;
    /**
     * ordersButton and auctionButton are typed LinearLayout, not Button, so only View and
     * LinearLayout methods are available on them.
     */
    public final LinearLayout ordersButton;
    public final MaterialSwitch cargoSwitch;
    public final LinearLayout auctionButton;
    public final MaterialSwitch autoCallSwitch;
    /**
     * Each of the five address views is found by its own id, so the layout can regroup them under
     * homeAddressContent or elsewhere without a change here, as long as the ids stay.
     */
    public final LinearLayout homeAddressContent;
    public final TextView addressLabel;
    public final TextView addressText;
    public final ProgressBar homeAddressLoader;
    public final Button editAddressButton;
    public final RecyclerView optionsList;
    public final CircularProgressView loadingView;
    public final MMessageBox messageBox;

    /**
     * Positional, with four MaterialSwitch, three TextView and three LinearLayout parameters. The
     * order must match the call at the end of bind, because a swap between same-typed views
     * compiles.
     */
    private FragmentApSettGruzBinding(FrameLayout rootView, NestedScrollView contentView, TextView radiusLabel, Spinner radiusSpinner, Spinner loadersCountSpinner, MaterialSwitch optionTwoToggle, MaterialSwitch optionOneToggle, LinearLayout ordersButton, MaterialSwitch cargoSwitch, LinearLayout auctionButton, MaterialSwitch autoCallSwitch, LinearLayout homeAddressContent, TextView addressLabel, TextView addressText, ProgressBar homeAddressLoader, Button editAddressButton, RecyclerView optionsList, CircularProgressView loadingView, MMessageBox messageBox) {
        this.rootView = rootView;
        this.contentView = contentView;
        this.radiusLabel = radiusLabel;
        this.radiusSpinner = radiusSpinner;
        this.loadersCountSpinner = loadersCountSpinner;
        this.optionTwoToggle = optionTwoToggle;
        this.optionOneToggle = optionOneToggle;
        this.ordersButton = ordersButton;
        this.cargoSwitch = cargoSwitch;
        this.auctionButton = auctionButton;
        this.autoCallSwitch = autoCallSwitch;
        this.homeAddressContent = homeAddressContent;
        this.addressLabel = addressLabel;
        this.addressText = addressText;
        this.homeAddressLoader = homeAddressLoader;
        this.editAddressButton = editAddressButton;
        this.optionsList = optionsList;
        this.loadingView = loadingView;
        this.messageBox = messageBox;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so layout_ attributes on the layout's root are not applied.
     */
    public static FragmentApSettGruzBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentApSettGruzBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false; when attachToParent is set, the root is added afterwards with
        // addView, which needs a non-null parent, so the binding still wraps the layout root.
        View root = inflater.inflate(R.layout.fragment_ap_sett_gruz, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static FragmentApSettGruzBinding bind(View rootView) {
        // Lookup order decides the report. With radius_spinner and message_box both absent, the
        // exception names radius_spinner, and the remaining lookups never run.
        NestedScrollView contentView = ViewBindings.findChildViewById(rootView, R.id.content_view);
        if (contentView == null) throw missing(rootView, R.id.content_view);
        TextView radiusLabel = ViewBindings.findChildViewById(rootView, R.id.radius_label);
        if (radiusLabel == null) throw missing(rootView, R.id.radius_label);
        Spinner radiusSpinner = ViewBindings.findChildViewById(rootView, R.id.radius_spinner);
        if (radiusSpinner == null) throw missing(rootView, R.id.radius_spinner);
        Spinner loadersCountSpinner = ViewBindings.findChildViewById(rootView, R.id.loaders_count_spinner);
        if (loadersCountSpinner == null) throw missing(rootView, R.id.loaders_count_spinner);
        MaterialSwitch optionTwoToggle = ViewBindings.findChildViewById(rootView, R.id.option_two_toggle);
        if (optionTwoToggle == null) throw missing(rootView, R.id.option_two_toggle);
        MaterialSwitch optionOneToggle = ViewBindings.findChildViewById(rootView, R.id.option_one_toggle);
        if (optionOneToggle == null) throw missing(rootView, R.id.option_one_toggle);
        LinearLayout ordersButton = ViewBindings.findChildViewById(rootView, R.id.orders_button);
        if (ordersButton == null) throw missing(rootView, R.id.orders_button);
        MaterialSwitch cargoSwitch = ViewBindings.findChildViewById(rootView, R.id.cargo_switch);
        if (cargoSwitch == null) throw missing(rootView, R.id.cargo_switch);
        LinearLayout auctionButton = ViewBindings.findChildViewById(rootView, R.id.auction_button);
        if (auctionButton == null) throw missing(rootView, R.id.auction_button);
        MaterialSwitch autoCallSwitch = ViewBindings.findChildViewById(rootView, R.id.auto_call_switch);
        if (autoCallSwitch == null) throw missing(rootView, R.id.auto_call_switch);
        LinearLayout homeAddressContent = ViewBindings.findChildViewById(rootView, R.id.home_address_content);
        if (homeAddressContent == null) throw missing(rootView, R.id.home_address_content);
        TextView addressLabel = ViewBindings.findChildViewById(rootView, R.id.address_label);
        if (addressLabel == null) throw missing(rootView, R.id.address_label);
        TextView addressText = ViewBindings.findChildViewById(rootView, R.id.address_text);
        if (addressText == null) throw missing(rootView, R.id.address_text);
        ProgressBar homeAddressLoader = ViewBindings.findChildViewById(rootView, R.id.home_address_loader);
        if (homeAddressLoader == null) throw missing(rootView, R.id.home_address_loader);
        Button editAddressButton = ViewBindings.findChildViewById(rootView, R.id.edit_address_button);
        if (editAddressButton == null) throw missing(rootView, R.id.edit_address_button);
        RecyclerView optionsList = ViewBindings.findChildViewById(rootView, R.id.options_list);
        if (optionsList == null) throw missing(rootView, R.id.options_list);
        CircularProgressView loadingView = ViewBindings.findChildViewById(rootView, R.id.loading_view);
        if (loadingView == null) throw missing(rootView, R.id.loading_view);
        MMessageBox messageBox = ViewBindings.findChildViewById(rootView, R.id.message_box);
        if (messageBox == null) throw missing(rootView, R.id.message_box);
        // Reached only when all eighteen lookups succeeded; the cast throws ClassCastException if
        // the layout root is not a FrameLayout.
        return new FragmentApSettGruzBinding((FrameLayout) rootView, contentView, radiusLabel, radiusSpinner, loadersCountSpinner, optionTwoToggle, optionOneToggle, ordersButton, cargoSwitch, auctionButton, autoCallSwitch, homeAddressContent, addressLabel, addressText, homeAddressLoader, editAddressButton, optionsList, loadingView, messageBox);
    }

    /**
     * Builds but does not throw, so each line in bind can read throw missing(...). The message
     * carries the id's full resource name.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
