package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.materialswitch.MaterialSwitch;

import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

/**
 * Holds the fourteen required views of one layout. bind fails if any of them is missing.
 */
public final class DetailScreenBinding {
    public final View divider;
    public final LinearLayout headerContainer;
    public final LinearLayout bodyContainer;
    public final NestedScrollView scrollView;
    public final MMessageBox messageBox;
    public final LinearLayout bottomPanel;
    public final LinearLayout topPanel;
    public final CircularProgressView progressView;
    public final RecyclerView list;
    public final MaterialSwitch primarySwitch;
    public final MaterialSwitch secondarySwitch;
    public final Spinner spinner;
    public final FontableTextView titleText;
    public final FrameLayout rootView;

    public DetailScreenBinding(FrameLayout rootView, View divider, LinearLayout headerContainer, LinearLayout bodyContainer, NestedScrollView scrollView, MMessageBox messageBox, CircularProgressView progressView, LinearLayout topPanel, LinearLayout bottomPanel, RecyclerView list, Spinner spinner, MaterialSwitch primarySwitch, MaterialSwitch secondarySwitch, FontableTextView titleText) {
        this.rootView = rootView;
        this.divider = divider;
        this.headerContainer = headerContainer;
        this.bodyContainer = bodyContainer;
        this.scrollView = scrollView;
        this.messageBox = messageBox;
        this.progressView = progressView;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.list = list;
        this.spinner = spinner;
        this.primarySwitch = primarySwitch;
        this.secondarySwitch = secondarySwitch;
        this.titleText = titleText;
    }


    /**
     * Children are looked up in a fixed order and the first one missing stops the chain. Adding a
     * view means adding a new nested step and a constructor argument in matching order.
     */
    public static DetailScreenBinding bind(View view) {
        // id is reassigned before each lookup, so the exception below reports the view that was
        // not found rather than the first id.
        int id = 2131230757;
        // divider is kept as a plain View with no cast, so any view type with this id is accepted.
        View divider = ViewBindings.findChildViewById(view, 2131230757);
        if (divider != null) {
            id = 2131231464;
            LinearLayout headerContainer = ViewBindings.findChildViewById(view, 2131231464);
            if (headerContainer != null) {
                id = 2131231465;
                LinearLayout bodyContainer = ViewBindings.findChildViewById(view, 2131231465);
                if (bodyContainer != null) {
                    id = 2131231730;
                    NestedScrollView scrollView = ViewBindings.findChildViewById(view, 2131231730);
                    if (scrollView != null) {
                        id = 2131231886;
                        MMessageBox messageBox = ViewBindings.findChildViewById(view, 2131231886);
                        if (messageBox != null) {
                            id = 2131232001;
                            CircularProgressView progressView = ViewBindings.findChildViewById(view, 2131232001);
                            if (progressView != null) {
                                id = 2131232005;
                                LinearLayout topPanel = ViewBindings.findChildViewById(view, 2131232005);
                                if (topPanel != null) {
                                    id = 2131232006;
                                    LinearLayout bottomPanel = ViewBindings.findChildViewById(view, 2131232006);
                                    if (bottomPanel != null) {
                                        id = 2131232015;
                                        RecyclerView list = ViewBindings.findChildViewById(view, 2131232015);
                                        if (list != null) {
                                            id = 2131232038;
                                            Spinner spinner = ViewBindings.findChildViewById(view, 2131232038);
                                            if (spinner != null) {
                                                id = 2131232052;
                                                MaterialSwitch primarySwitch = ViewBindings.findChildViewById(view, 2131232052);
                                                if (primarySwitch != null) {
                                                    id = 2131232053;
                                                    MaterialSwitch secondarySwitch = ViewBindings.findChildViewById(view, 2131232053);
                                                    if (secondarySwitch != null) {
                                                        id = 2131232230;
                                                        FontableTextView titleText = ViewBindings.findChildViewById(view, 2131232230);
                                                        if (titleText != null) {
                                                            // The bound view must be a FrameLayout, or the cast
                                                            // throws. Arguments follow the constructor order,
                                                            // not the field order.
                                                            return new DetailScreenBinding((FrameLayout) view, divider, headerContainer, bodyContainer, scrollView, messageBox, progressView, topPanel, bottomPanel, list, spinner, primarySwitch, secondarySwitch, titleText);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Throws NullPointerException, not a null result, so callers can assume every field is
        // non-null.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    public static DetailScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false, so parent only supplies layout params. Adding to the parent
        // is a separate step, and bind always gets the layout root.
        View view = inflater.inflate(2131427593, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        return bind(view);
    }


    /**
     * Returns the FrameLayout passed to the constructor.
     */
    public FrameLayout getRootView() {
        return this.rootView;
    }
}
