/*
 * Holds typed references to the driver registration layout's FrameLayout root and four of its
 * child views. inflate builds the view tree and passes it to bind, which looks the children up in
 * a fixed order and either returns a filled binding or throws, naming the first ID it could not
 * find.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.viewbinding.ViewBindings;

import androidx.recyclerview.widget.RecyclerView;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

public final class FragmentRegistrationDriverBinding {
    public final FrameLayout rootView;

    public final BaseButton button;

    public final MMessageBox messageBox;

    public final CircularProgressView progressView;

    public final RecyclerView recyclerView;

    public FragmentRegistrationDriverBinding(FrameLayout rootView, BaseButton baseButton, MMessageBox mMessageBox, CircularProgressView circularProgressView, RecyclerView rv) {
        this.rootView = rootView;
        this.button = baseButton;
        this.messageBox = mMessageBox;
        this.progressView = circularProgressView;
        this.recyclerView = rv;
    }

    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * inflate is always called with false, and addView does the attaching afterwards, so parent
     * only supplies layout parameters during inflation; parent must be non-null when
     * attachToParent is true, or addView throws a NullPointerException.
     */
    public static FragmentRegistrationDriverBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_registration_driver, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentRegistrationDriverBinding bind(View rootView) {
        // i always holds the ID being looked up, so when a lookup returns null the exception names
        // that view; for example, if button_free is found but orders_message_box is not, i equals
        // orders_message_box at the throw and the list is never searched.
        int i = R.id.button_free;
        BaseButton button = ViewBindings.findChildViewById(rootView, R.id.button_free);
        if (button != null) {
            i = R.id.orders_message_box;
            MMessageBox messageBox = ViewBindings.findChildViewById(rootView, R.id.orders_message_box);
            if (messageBox != null) {
                i = R.id.orders_progress_view;
                CircularProgressView progressBar = ViewBindings.findChildViewById(rootView, R.id.orders_progress_view);
                if (progressBar != null) {
                    i = R.id.list;
                    RecyclerView recycleView = ViewBindings.findChildViewById(rootView, R.id.list);
                    if (recycleView != null) {
                        // The cast requires the layout's root to be a FrameLayout; any other root
                        // type makes bind throw a ClassCastException even though all four children
                        // were found.
                        return new FragmentRegistrationDriverBinding((FrameLayout) rootView, button, messageBox, progressBar, recycleView);
                    }
                }
            }
        }
        // getResourceName turns the numeric ID into its resource name, so the message names the
        // view rather than giving a raw integer.
        String missingId = rootView.getResources().getResourceName(i);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
