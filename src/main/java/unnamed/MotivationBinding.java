/*
 * Finds the title and the level progress view in R.layout.item_motivation and keeps them with the
 * LinearLayout root. Both inflate overloads end in bind, which throws a NullPointerException
 * naming the first of the two ids it cannot find.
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
import ru.seltetia.android.pult.ui.view.color_seekbar.LevelProgressView;

/** Views of R.layout.item_motivation. */
public final class MotivationBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView title;
    public final LevelProgressView progress;

    private MotivationBinding(LinearLayout rootView, TextView title, LevelProgressView progress) {
        this.rootView = rootView;
        this.title = title;
        this.progress = progress;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static MotivationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching and adds the root only when attachToParent is true, so parent's
     * layout params apply either way; true with a null parent fails at addView.
     */
    public static MotivationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_motivation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static MotivationBinding bind(View rootView) {
        int id;
        // id is set before each lookup, so a break leaves it naming the missing view for the
        // message below.
        missingId: {
            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }
            id = R.id.level_progress;
            LevelProgressView progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            return new MotivationBinding((LinearLayout) rootView, title, progress);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
