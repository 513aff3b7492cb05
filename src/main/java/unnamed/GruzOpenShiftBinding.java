/*
 * Gives typed access to the views of R.layout.gruz_open_shift. inflate builds the view tree, and
 * bind resolves the two check boxes, the spinner and the confirm button by id. A binding exists
 * only when all four are found, and its views are final and fixed at construction.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import ru.seltetia.android.pult.ui.view.BaseButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class GruzOpenShiftBinding implements ViewBinding {
    /**
     * Typed as LinearLayout because bind casts the root to it; getRoot returns it with that type.
     */
    private final LinearLayout rootView;
    public final CheckBox driverHelpCheck;
    public final CheckBox loaderCheck;
    public final Spinner spinner;
    public final BaseButton confirmButton;

    private GruzOpenShiftBinding(LinearLayout rootView, CheckBox driverHelpCheck, CheckBox loaderCheck, Spinner spinner, BaseButton confirmButton) {
        this.rootView = rootView;
        this.driverHelpCheck = driverHelpCheck;
        this.loaderCheck = loaderCheck;
        this.spinner = spinner;
        this.confirmButton = confirmButton;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static GruzOpenShiftBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GruzOpenShiftBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. The view is attached by hand below, so
        // attachToParent true needs a non-null parent or addView throws.
        View root = inflater.inflate(R.layout.gruz_open_shift, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static GruzOpenShiftBinding bind(View rootView) {
        // Lookups are typed by the variable: a view with the right id but another class throws
        // ClassCastException, not the missing-view exception.
        CheckBox driverHelpCheck = ViewBindings.findChildViewById(rootView, R.id.driver_help_check);
        if (driverHelpCheck == null) throw missing(rootView, R.id.driver_help_check);
        CheckBox loaderCheck = ViewBindings.findChildViewById(rootView, R.id.loader_check);
        if (loaderCheck == null) throw missing(rootView, R.id.loader_check);
        Spinner spinner = ViewBindings.findChildViewById(rootView, R.id.spinner);
        if (spinner == null) throw missing(rootView, R.id.spinner);
        BaseButton confirmButton = ViewBindings.findChildViewById(rootView, R.id.confirm_button);
        if (confirmButton == null) throw missing(rootView, R.id.confirm_button);
        // The root type is checked only by this cast, after all four children were found.
        return new GruzOpenShiftBinding((LinearLayout) rootView, driverHelpCheck, loaderCheck, spinner, confirmButton);
    }

    /**
     * Returns the exception for bind to throw. getResourceName gives the full id name for the
     * message and itself throws on an unknown id.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
