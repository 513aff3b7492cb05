/*
 * Gives typed access to the payment row layout: its LinearLayout root and the payment and price
 * text views, each looked up once by id and then held as fields. inflate builds the layout and
 * hands the root to bind, which finds every required child and throws, naming the missing id's
 * resource, rather than return a binding with a null field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class ViewPaymentBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final FontableTextView payment;
    public final FontableTextView price;

    private ViewPaymentBinding(LinearLayout rootView, FontableTextView payment, FontableTextView price) {
        this.rootView = rootView;
        this.payment = payment;
        this.price = price;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ViewPaymentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout is inflated against parent but not attached, so it gets parent's layout
        // params while the add stays optional; with attachToParent true, parent must not be null
        // or addView fails.
        View root = inflater.inflate(R.layout.view_payment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ViewPaymentBinding bind(View rootView) {
        int id;
        id = R.id.payment;
        FontableTextView payment = ViewBindings.findChildViewById(rootView, id);
        if (payment == null) {
            throw missing(rootView, id);
        }
        id = R.id.price;
        FontableTextView price = ViewBindings.findChildViewById(rootView, id);
        if (price == null) {
            throw missing(rootView, id);
        }
        // The cast requires the layout's root to be a LinearLayout; any other root type throws
        // ClassCastException here.
        return new ViewPaymentBinding((LinearLayout) rootView, payment, price);
    }

    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
