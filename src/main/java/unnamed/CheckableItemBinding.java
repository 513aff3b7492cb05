/*
 * Gives typed access to the check box and title text of the checkable_item layout, so callers skip
 * repeated view lookups. inflate builds the view tree and passes its root to bind. bind looks up
 * each required child by id and throws as soon as one is absent.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;

/**
 * Класс для быстрой подгрузки layout
 */
public final class CheckableItemBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final CheckBox checkBox;

    @NonNull
    public final FontableTextView titleText;

    public CheckableItemBinding(@NonNull LinearLayout rootView,
            @NonNull CheckBox checkBox,
            @NonNull FontableTextView titleText) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.titleText = titleText;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching and added afterwards, so parent must be
        // non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.checkable_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckableItemBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each lookup, so a break out of this labeled block leaves id naming the
        // first view that was not found.
        missingId: {
            id = R.id.check_box;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            id = R.id.check_title;
            FontableTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The root must be a LinearLayout, otherwise this cast throws ClassCastException.
            return new CheckableItemBinding((LinearLayout) rootView, checkBox, titleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
