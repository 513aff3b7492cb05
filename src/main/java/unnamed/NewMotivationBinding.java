/*
 * Finds the views of R.layout.new_motivation by id and keeps them with the FrameLayout root. These
 * are an included toolbar, a content view, the RecyclerView, a progress view and a message box.
 * bind looks them up in a fixed order, wraps the toolbar include in ToolbarLayoutBinding, and
 * throws a NullPointerException naming the first id that has no view. Both inflate overloads end
 * in bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MMessageBox;

/** Views of R.layout.new_motivation: the included toolbar, the campaigns list and its states. */
public final class NewMotivationBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final ToolbarLayoutBinding toolbar;
    public final View content;
    public final RecyclerView recyclerView;
    public final View progress;
    public final MMessageBox messageBox;

    private NewMotivationBinding(FrameLayout rootView, ToolbarLayoutBinding toolbar, View content, RecyclerView recyclerView,
            View progress, MMessageBox messageBox) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.content = content;
        this.recyclerView = recyclerView;
        this.progress = progress;
        this.messageBox = messageBox;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static NewMotivationBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent is handled here rather than by the inflater, so the root is bound only after
     * it has been added; true with a null parent fails at addView.
     */
    public static NewMotivationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.new_motivation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static NewMotivationBinding bind(View rootView) {
        int id;
        // Each step assigns id before its lookup, so breaking out leaves id on the view that was
        // not found.
        missingId: {
            id = R.id.toolbar;
            // The toolbar is an include, so it is found as a plain View here and given its types
            // by ToolbarLayoutBinding.bind in the final step.
            View toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.content;
            View content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }
            id = R.id.recycler_view;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }
            id = R.id.progress;
            View progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = R.id.message_box;
            MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
            if (messageBox == null) {
                break missingId;
            }
            // Reached only when all five lookups succeed; the toolbar binding is made last, after
            // every view has been found.
            return new NewMotivationBinding((FrameLayout) rootView, ToolbarLayoutBinding.bind(toolbar), content, recyclerView,
                    progress, messageBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
