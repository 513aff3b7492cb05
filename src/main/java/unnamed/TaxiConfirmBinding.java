/*
 * Binds the R.layout.taxi_confirm layout: a LinearLayout root holding a fragment container and a
 * confirm button. inflate builds the tree, then bind looks both views up by id. It fails with a
 * NullPointerException that names the first view missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentContainerView;
import ru.seltetia.android.pult.ui.view.BaseButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class TaxiConfirmBinding implements ViewBinding {
    /**
     * Cast from the bound view in bind, so the layout's root must be a LinearLayout or a
     * ClassCastException follows.
     */
    private final LinearLayout rootView;
    public final FragmentContainerView container;
    public final BaseButton confirmButton;

    private TaxiConfirmBinding(LinearLayout rootView, FragmentContainerView container, BaseButton confirmButton) {
        this.rootView = rootView;
        this.container = container;
        this.confirmButton = confirmButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static TaxiConfirmBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TaxiConfirmBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params even when attachToParent is false. When it is true,
        // the root is added by hand, and parent must be non-null.
        View root = inflater.inflate(R.layout.taxi_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static TaxiConfirmBinding bind(View rootView) {
        FragmentContainerView container = ViewBindings.findChildViewById(rootView, R.id.container);
        if (container == null) throw missing(rootView, R.id.container);
        BaseButton confirmButton = ViewBindings.findChildViewById(rootView, R.id.confirm_button);
        if (confirmButton == null) throw missing(rootView, R.id.confirm_button);
        return new TaxiConfirmBinding((LinearLayout) rootView, container, confirmButton);
    }

    /**
     * getResourceName throws Resources.NotFoundException for an id the resources don't know, so
     * such an id fails with that exception instead.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
