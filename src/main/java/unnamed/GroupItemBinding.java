/*
 * Gives typed access to the card of R.layout.group_item. inflate builds the view tree, and bind
 * resolves the icon, title, counter and itemsContainer children by id, so a binding exists only
 * when all four are found. The fields and the CardView root are final and set once by the private
 * constructor.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import ru.seltetia.android.pult.ui.view.FontableTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class GroupItemBinding implements ViewBinding {
    private final CardView rootView;
    public final ImageView icon;
    public final TextView title;
    public final FontableTextView counter;
    public final LinearLayout itemsContainer;

    private GroupItemBinding(CardView rootView, ImageView icon, TextView title, FontableTextView counter, LinearLayout itemsContainer) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
        this.counter = counter;
        this.itemsContainer = itemsContainer;
    }

    @Override
    public CardView getRoot() {
        return rootView;
    }

    public static GroupItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GroupItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent supplies only layout params here. Attaching happens below, so attachToParent true
        // with a null parent throws at addView.
        View root = inflater.inflate(R.layout.group_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static GroupItemBinding bind(View rootView) {
        // A view that has the right id but a different class throws ClassCastException rather than
        // the missing-view exception.
        ImageView icon = ViewBindings.findChildViewById(rootView, R.id.icon);
        if (icon == null) throw missing(rootView, R.id.icon);
        TextView title = ViewBindings.findChildViewById(rootView, R.id.title);
        if (title == null) throw missing(rootView, R.id.title);
        FontableTextView counter = ViewBindings.findChildViewById(rootView, R.id.counter);
        if (counter == null) throw missing(rootView, R.id.counter);
        LinearLayout itemsContainer = ViewBindings.findChildViewById(rootView, R.id.items_container);
        if (itemsContainer == null) throw missing(rootView, R.id.items_container);
        // The root is cast only after all children are found; a root that is not a CardView throws
        // ClassCastException here.
        return new GroupItemBinding((CardView) rootView, icon, title, counter, itemsContainer);
    }

    /**
     * getResourceName gives the full resource name of the id for the message, and throws if the id
     * is unknown to the resources.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
