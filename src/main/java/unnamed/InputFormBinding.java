/*
 * Binds the root of a form layout and its child views into final fields. These are two text inputs
 * with their TextInputLayout wrappers, a LinearLayout, an image, a button, a toolbar and four
 * labels. The inflate overloads build the tree and pass its root to bind. bind looks each child up
 * by id and throws a NullPointerException naming the first one it cannot find. The root must be an
 * MScrimInsetsFrameLayout and is kept both as rootView and as contentLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.textfield.TextInputLayout;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.edittext.FixedTextInputEditText;

/**
 * Класс для быстрой подгрузки layout
 */
public final class InputFormBinding {
    @NonNull
    public final MScrimInsetsFrameLayout rootView;

    @NonNull
    public final LinearLayout layoutOne;

    @NonNull
    public final FixedTextInputEditText inputOne;

    @NonNull
    public final TextInputLayout inputLayoutOne;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final BaseButton button;

    /**
     * This is the same object as rootView, taken by casting the root rather than by id lookup.
     */
    @NonNull
    public final MScrimInsetsFrameLayout contentLayout;

    @NonNull
    public final FixedTextInputEditText inputTwo;

    @NonNull
    public final TextInputLayout inputLayoutTwo;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final FontableTextView labelOne;

    @NonNull
    public final FontableTextView labelTwo;

    @NonNull
    public final FontableTextView labelThree;

    @NonNull
    public final FontableTextView labelFour;

    /**
     * Stores the references unchanged and performs no checks, so every argument is expected to
     * come from the same inflated tree.
     */
    public InputFormBinding(@NonNull MScrimInsetsFrameLayout rootView,
            @NonNull LinearLayout layoutOne,
            @NonNull FixedTextInputEditText inputOne,
            @NonNull TextInputLayout inputLayoutOne,
            @NonNull ImageView imageView,
            @NonNull BaseButton button,
            @NonNull MScrimInsetsFrameLayout contentLayout,
            @NonNull FixedTextInputEditText inputTwo,
            @NonNull TextInputLayout inputLayoutTwo,
            @NonNull MaterialToolbar toolbar,
            @NonNull FontableTextView labelOne,
            @NonNull FontableTextView labelTwo,
            @NonNull FontableTextView labelThree,
            @NonNull FontableTextView labelFour) {
        this.rootView = rootView;
        this.layoutOne = layoutOne;
        this.inputOne = inputOne;
        this.inputLayoutOne = inputLayoutOne;
        this.imageView = imageView;
        this.button = button;
        this.contentLayout = contentLayout;
        this.inputTwo = inputTwo;
        this.inputLayoutTwo = inputLayoutTwo;
        this.toolbar = toolbar;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
    }

    @NonNull
    public MScrimInsetsFrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates a tree with no parent, so the root's layout parameters are not resolved against
        // a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InputFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout resource is given as an integer literal. Because inflation never attaches,
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(2131427413, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InputFormBinding bind(@NonNull View rootView) {
        // Each lookup first stores its id here, so after a break the error message below resolves
        // the id of the first missing view.
        int id;
        missingId: {
            // Ids in this method mix integer literals and R constants, and each one is looked up
            // the same way.
            id = 2131230761;
            LinearLayout layoutOne = ViewBindings.findChildViewById(rootView, id);
            if (layoutOne == null) {
                break missingId;
            }

            id = 2131231511;
            FixedTextInputEditText inputOne = ViewBindings.findChildViewById(rootView, id);
            if (inputOne == null) {
                break missingId;
            }

            id = 2131231512;
            TextInputLayout inputLayoutOne = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutOne == null) {
                break missingId;
            }

            id = 2131231617;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = 2131231646;
            BaseButton button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            // The root is reused instead of searched for, so this step cannot fail a lookup. It
            // does throw ClassCastException if the root is not an MScrimInsetsFrameLayout.
            MScrimInsetsFrameLayout contentLayout = (MScrimInsetsFrameLayout) rootView;

            id = 2131231981;
            FixedTextInputEditText inputTwo = ViewBindings.findChildViewById(rootView, id);
            if (inputTwo == null) {
                break missingId;
            }

            id = 2131231982;
            TextInputLayout inputLayoutTwo = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutTwo == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.balance_amount;
            FontableTextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = R.id.balance_label;
            FontableTextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = 2131232124;
            FontableTextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = 2131232186;
            FontableTextView labelFour = ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }

            // Reached only after all thirteen lookups succeed.
            return new InputFormBinding((MScrimInsetsFrameLayout) rootView, layoutOne, inputOne,
                    inputLayoutOne, imageView, button,
                    contentLayout, inputTwo, inputLayoutTwo, toolbar,
                    labelOne, labelTwo, labelThree, labelFour);
        }
        // Names the missing view in the exception message by resolving the id recorded before the
        // failed lookup.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
