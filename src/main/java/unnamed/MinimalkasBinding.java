/*
 * Looks up the views of R.layout.minimalkas by id and keeps them as typed public fields. bind
 * walks a list of ten ids, stops at the first one that has no view, and throws a
 * NullPointerException with that id's resource name; only when all ten are found does it build the
 * binding. The constructor reads the found views back by position, so the id list and the
 * constructor's indices have to stay in the same order.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MMessageBox;

public final class MinimalkasBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final ToolbarBinding toolbar;
    public final MMessageBox messageBox;
    public final RecyclerView recyclerView;
    public final Spinner daySpinner;
    public final Spinner districtSpinner;
    public final Spinner classSpinner;
    public final View classFilterLayout;
    public final View blackListError;
    public final View content;
    public final View progress;

    /** The included toolbar. */
    public static final class ToolbarBinding {
        public final MaterialToolbar root;

        ToolbarBinding(MaterialToolbar root) {
            this.root = root;
        }

        public MaterialToolbar getRoot() {
            return root;
        }
    }

    /**
     * views[i] is the view found for ids[i] in bind; for example, views[3] is the one for
     * R.id.day_spinner. Slots 6 to 9 are stored as plain Views, so reordering there gives the
     * wrong view with no error.
     */
    private MinimalkasBinding(LinearLayout rootView, View[] views) {
        this.rootView = rootView;
        this.toolbar = new ToolbarBinding((MaterialToolbar) views[0]);
        this.messageBox = (MMessageBox) views[1];
        this.recyclerView = (RecyclerView) views[2];
        this.daySpinner = (Spinner) views[3];
        this.districtSpinner = (Spinner) views[4];
        this.classSpinner = (Spinner) views[5];
        this.classFilterLayout = views[6];
        this.blackListError = views[7];
        this.content = views[8];
        this.progress = views[9];
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * No parent is given, so the inflated layout is not attached to anything and the caller adds
     * the root itself.
     */
    public static MinimalkasBinding inflate(LayoutInflater inflater) {
        return bind(inflater.inflate(R.layout.minimalkas, null, false));
    }

    public static MinimalkasBinding bind(View rootView) {
        int[] ids = {R.id.toolbar, R.id.message_box, R.id.recycler_view, R.id.day_spinner, R.id.district_spinner,
                R.id.class_spinner, R.id.class_filter_layout, R.id.black_list_error, R.id.content, R.id.progress};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Searches the children of rootView, not rootView itself.
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        return new MinimalkasBinding((LinearLayout) rootView, views);
    }
}
