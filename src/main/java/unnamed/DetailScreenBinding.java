/*
 * Holds typed references to a detail screen's views, built from a FrameLayout root. bind finds
 * thirteen children by ID in a fixed order, from the divider to the title text, and builds the
 * binding only when all of them exist; otherwise it throws naming the first one missing. inflate
 * creates the view tree from the detail_screen layout, optionally adds it to a parent, then binds
 * it, so every field is non-null once a binding exists.
 */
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

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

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
    /**
     * The view that bind was called with; the other fields are found among its children.
     */
    public final FrameLayout rootView;

    /**
     * Takes the views in the order bind finds them. Arguments are stored as given with no null
     * checks, so a direct caller must pass the full set.
     */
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


    public static DetailScreenBinding bind(View view) {
        // id is advanced before each lookup, so it always names the view being sought. If the
        // divider is missing, id stays R.id.divider and that name goes into the message.
        int id = R.id.divider;
        View divider = ViewBindings.findChildViewById(view, R.id.divider);
        if (divider != null) {
            id = R.id.header_container;
            // findChildViewById is generic, so no cast is written here. A view of another type
            // under this ID fails with ClassCastException on assignment.
            LinearLayout headerContainer = ViewBindings.findChildViewById(view, R.id.header_container);
            if (headerContainer != null) {
                id = R.id.body_container;
                LinearLayout bodyContainer = ViewBindings.findChildViewById(view, R.id.body_container);
                if (bodyContainer != null) {
                    id = R.id.scroll_view;
                    NestedScrollView scrollView = ViewBindings.findChildViewById(view, R.id.scroll_view);
                    if (scrollView != null) {
                        id = R.id.message_box;
                        MMessageBox messageBox = ViewBindings.findChildViewById(view, R.id.message_box);
                        if (messageBox != null) {
                            id = R.id.progress_view;
                            CircularProgressView progressView = ViewBindings.findChildViewById(view, R.id.progress_view);
                            if (progressView != null) {
                                id = R.id.top_panel;
                                LinearLayout topPanel = ViewBindings.findChildViewById(view, R.id.top_panel);
                                if (topPanel != null) {
                                    id = R.id.bottom_panel;
                                    LinearLayout bottomPanel = ViewBindings.findChildViewById(view, R.id.bottom_panel);
                                    if (bottomPanel != null) {
                                        id = R.id.list;
                                        // The lookups still run one at a time: a missing list
                                        // stops the chain before the spinner, the switches and the
                                        // title are searched.
                                        RecyclerView list = ViewBindings.findChildViewById(view, R.id.list);
                                        if (list != null) {
                                            id = R.id.spinner;
                                            Spinner spinner = ViewBindings.findChildViewById(view, R.id.spinner);
                                            if (spinner != null) {
                                                id = R.id.primary_switch;
                                                MaterialSwitch primarySwitch = ViewBindings.findChildViewById(view, R.id.primary_switch);
                                                if (primarySwitch != null) {
                                                    id = R.id.secondary_switch;
                                                    MaterialSwitch secondarySwitch = ViewBindings.findChildViewById(view, R.id.secondary_switch);
                                                    if (secondarySwitch != null) {
                                                        id = R.id.title_text;
                                                        FontableTextView titleText = ViewBindings.findChildViewById(view, R.id.title_text);
                                                        if (titleText != null) {
                                                            // Reached only when all thirteen lookups succeeded;
                                                            // the root must be a FrameLayout, or this cast
                                                            // throws.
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

        // Turns the numeric ID into its resource name for the message. The NullPointerException
        // marks a layout that lacks a required view, not a null argument.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }


    public static DetailScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets parent supply layout parameters without adding
        // the view. addView below does the attaching, so parent may be null only when
        // attachToParent is false.
        View view = inflater.inflate(R.layout.detail_screen, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }

        // Binding happens after attaching, so a failed bind still leaves the view added to parent.
        return bind(view);
    }


    /**
     * Returns the same FrameLayout that bind received.
     */
    public FrameLayout getRootView() {
        return this.rootView;
    }
}
