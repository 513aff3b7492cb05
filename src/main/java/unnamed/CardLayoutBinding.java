/*
 * Binds a card layout. bind looks up a button, a title text, an included sub-layout, an icon and
 * two more text views among the root's children, keeps them in final fields, and fails on the
 * first one missing. inflate builds the view tree, optionally attaches it, then calls bind; the
 * included view is bound in turn by IncludeLayoutBinding.bind.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;

public final class CardLayoutBinding {
    public final BaseButton button;
    public final IncludeLayoutBinding included;
    public final ImageView iconView;
    public final FontableTextView footerText;
    public final FontableTextView subtitleText;
    public final FontableTextView titleText;
    public final ConstraintLayout rootView;

    public CardLayoutBinding(ConstraintLayout rootView, BaseButton button, FontableTextView titleText, IncludeLayoutBinding included, ImageView iconView, FontableTextView subtitleText, FontableTextView footerText) {
        this.rootView = rootView;
        this.button = button;
        this.titleText = titleText;
        this.included = included;
        this.iconView = iconView;
        this.subtitleText = subtitleText;
        this.footerText = footerText;
    }


    public static CardLayoutBinding bind(View view) {
        // id always holds the ID currently being looked up, so when a lookup fails the exception
        // below names that exact view.
        int id = 2131231525;
        BaseButton button = (BaseButton)ViewBindings.findChildViewById(view, 2131231525);
        if (button != null) {
            id = 2131231558;
            FontableTextView titleText = (FontableTextView)ViewBindings.findChildViewById(view, 2131231558);
            if (titleText != null) {
                id = 2131231420;
                View includedView = ViewBindings.findChildViewById(view, 2131231420);
                if (includedView != null) {
                    // The included child is kept as its own binding object rather than as a raw
                    // view.
                    IncludeLayoutBinding included = IncludeLayoutBinding.bind(includedView);
                    id = 2131231860;
                    ImageView iconView = (ImageView)ViewBindings.findChildViewById(view, 2131231860);
                    if (iconView != null) {
                        id = 2131232244;
                        FontableTextView subtitleText = (FontableTextView)ViewBindings.findChildViewById(view, 2131232244);
                        if (subtitleText != null) {
                            id = 2131232245;
                            FontableTextView footerText = (FontableTextView)ViewBindings.findChildViewById(view, 2131232245);
                            if (footerText != null) {
                                // The root must itself be a ConstraintLayout, or this cast throws
                                // ClassCastException.
                                return new CardLayoutBinding((ConstraintLayout)view, button, titleText, included, iconView, subtitleText, footerText);
                            }
                        }
                    }
                }
            }
        }

        String resourceName = view.getResources().getResourceName(id);
        // Reached only when some lookup returned null; thrown as NullPointerException with the
        // resource name of the missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    public static CardLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToParent false, so the parent only supplies layout parameters.
        // Attaching is done by addView, which needs a non-null parent when attachToParent is true.
        View view = inflater.inflate(2131427624, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }


    public ConstraintLayout getRootView() {
        return this.rootView;
    }
}
