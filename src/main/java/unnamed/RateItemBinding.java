/*
 * Looks up the views of one rate_item row once and keeps them in final fields, so callers reach
 * the number, rating bar, title and hint without repeated lookups. inflate builds the row and
 * passes its root to bind, which checks each id in turn and fails on the first one missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.RateBarView;

/** Views of R.layout.rate_item. */
public final class RateItemBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView numberText;
    public final RateBarView rateBar;
    public final TextView titleText;
    public final View hintView;

    private RateItemBinding(LinearLayout rootView, TextView numberText, RateBarView rateBar, TextView titleText, View hintView) {
        this.rootView = rootView;
        this.numberText = numberText;
        this.rateBar = rateBar;
        this.titleText = titleText;
        this.hintView = hintView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static RateItemBinding inflate(LayoutInflater inflater) {
        // Uses no parent, so the row's root gets no layout params from one and is not attached
        // anywhere.
        return inflate(inflater, null, false);
    }

    public static RateItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here, and attaching is done by hand below so that
        // bind always gets the row's own root. An attachToParent of true needs a non-null parent.
        View root = inflater.inflate(R.layout.rate_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static RateItemBinding bind(View rootView) {
        int id;
        // Any missing view breaks out of the labeled block to the single throw, and id still holds
        // the id that failed; for example, an absent rate_bar leaves id as R.id.rate_bar.
        missingId: {
            id = R.id.number_text;
            TextView numberText = ViewBindings.findChildViewById(rootView, id);
            if (numberText == null) {
                break missingId;
            }
            id = R.id.rate_bar;
            RateBarView rateBar = ViewBindings.findChildViewById(rootView, id);
            if (rateBar == null) {
                break missingId;
            }
            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }
            id = R.id.hint_view;
            View hintView = ViewBindings.findChildViewById(rootView, id);
            if (hintView == null) {
                break missingId;
            }
            // The cast throws ClassCastException if the root is not a LinearLayout.
            return new RateItemBinding((LinearLayout) rootView, numberText, rateBar, titleText, hintView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
