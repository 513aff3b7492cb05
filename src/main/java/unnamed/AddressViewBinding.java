/*
 * Binds an address row layout as final fields: point number, address and parent address texts, a
 * divider, two note texts, and a distance row with icon and text. Only the three-argument inflate
 * is offered, so callers always state a parent and whether to attach. bind checks the nine ids one
 * after another and throws at the first absent one, through a helper that builds the
 * NullPointerException.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class AddressViewBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final FontableTextView pointNumberText;
    public final FontableTextView addressText;
    public final FontableTextView parentAddressText;
    /**
     * Typed as plain View, so any view type with the divider id satisfies bind.
     */
    public final View divider;
    public final FontableTextView noteText;
    public final FontableTextView additionalNoteText;
    /**
     * distanceIcon and distanceText are found by searching from rootView, not from this container.
     */
    public final LinearLayout distanceContainer;
    public final ImageView distanceIcon;
    public final FontableTextView distanceText;

    private AddressViewBinding(LinearLayout rootView, FontableTextView pointNumberText, FontableTextView addressText, FontableTextView parentAddressText, View divider, FontableTextView noteText, FontableTextView additionalNoteText, LinearLayout distanceContainer, ImageView distanceIcon, FontableTextView distanceText) {
        this.rootView = rootView;
        this.pointNumberText = pointNumberText;
        this.addressText = addressText;
        this.parentAddressText = parentAddressText;
        this.divider = divider;
        this.noteText = noteText;
        this.additionalNoteText = additionalNoteText;
        this.distanceContainer = distanceContainer;
        this.distanceIcon = distanceIcon;
        this.distanceText = distanceText;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * The parent may be null only when attachToParent is false, since attaching calls
     * parent.addView. Inflating with false keeps root as the layout's own LinearLayout.
     */
    public static AddressViewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.address_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static AddressViewBinding bind(View rootView) {
        // id is set before each lookup and passed straight to missing, so the message always names
        // the view just sought. For example, a layout without distance_icon passes the first seven
        // checks and reports distance_icon.
        int id;
        id = R.id.point_number_text;
        FontableTextView pointNumberText = ViewBindings.findChildViewById(rootView, id);
        if (pointNumberText == null) {
            throw missing(rootView, id);
        }
        id = R.id.address_text;
        FontableTextView addressText = ViewBindings.findChildViewById(rootView, id);
        if (addressText == null) {
            throw missing(rootView, id);
        }
        id = R.id.parent_address_text;
        FontableTextView parentAddressText = ViewBindings.findChildViewById(rootView, id);
        if (parentAddressText == null) {
            throw missing(rootView, id);
        }
        id = R.id.divider;
        View divider = ViewBindings.findChildViewById(rootView, id);
        if (divider == null) {
            throw missing(rootView, id);
        }
        id = R.id.note_text;
        FontableTextView noteText = ViewBindings.findChildViewById(rootView, id);
        if (noteText == null) {
            throw missing(rootView, id);
        }
        id = R.id.additional_note_text;
        FontableTextView additionalNoteText = ViewBindings.findChildViewById(rootView, id);
        if (additionalNoteText == null) {
            throw missing(rootView, id);
        }
        id = R.id.distance_container;
        LinearLayout distanceContainer = ViewBindings.findChildViewById(rootView, id);
        if (distanceContainer == null) {
            throw missing(rootView, id);
        }
        id = R.id.distance_icon;
        ImageView distanceIcon = ViewBindings.findChildViewById(rootView, id);
        if (distanceIcon == null) {
            throw missing(rootView, id);
        }
        id = R.id.distance_text;
        FontableTextView distanceText = ViewBindings.findChildViewById(rootView, id);
        if (distanceText == null) {
            throw missing(rootView, id);
        }
        // The cast requires a LinearLayout root; other root types fail here with
        // ClassCastException after all nine checks.
        return new AddressViewBinding((LinearLayout) rootView, pointNumberText, addressText, parentAddressText, divider, noteText, additionalNoteText, distanceContainer, distanceIcon, distanceText);
    }

    /**
     * Returns rather than throws, so each branch in bind reads as throw missing(...) and ends
     * there.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
