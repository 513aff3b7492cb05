/*
 * Binds the floating button layout's views to typed fields. inflate builds the view tree from the
 * layout resource, adds it to the parent only when asked, and then passes the root to bind. bind
 * looks up the fab and text view children by id and wraps them together with the root. If a
 * required child is absent, bind throws, naming the resource of the missing id.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class FloatingButtonBinding {
    public final ConstraintLayout rootView;

    public final FloatingActionButton fab;

    public final FontableTextView textView;

    public FloatingButtonBinding(ConstraintLayout rootView,
            FloatingActionButton fab, FontableTextView textView) {
        this.rootView = rootView;
        this.fab = fab;
        this.textView = textView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static FloatingButtonBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and adding the view afterwards makes this call return
        // the inflated root itself rather than the parent, which bind needs.
        View root = inflater.inflate(R.layout.floating_button_, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FloatingButtonBinding bind(View rootView) {
        int id;
        // The labeled block lets either failed lookup jump straight to the throw, and id still
        // holds the id that was not found.
        missingId: {
            id = R.id.fab;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = R.id.textView;
            FontableTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast fails with ClassCastException.
            return new FloatingButtonBinding((ConstraintLayout) rootView, fab, textView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
