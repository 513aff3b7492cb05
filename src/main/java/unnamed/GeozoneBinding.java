/*
 * Gives typed access to the views of R.layout.geozone. inflate turns the layout into a view tree
 * and hands it to bind. bind looks up each of the twelve child views by id and builds the binding
 * only when all are present. The root is exposed through getRoot and each child as a public final
 * field, all fixed at construction. The constructor is private, so every binding comes from
 * inflate or bind.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.gruzovichkof.common.map.PlatformMapView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class GeozoneBinding implements ViewBinding {
    /**
     * Typed as MScrimInsetsFrameLayout because bind casts the root to it, so getRoot returns that
     * type rather than a plain View.
     */
    private final MScrimInsetsFrameLayout rootView;
    public final Toolbar toolbar;
    public final Spinner geozoneSpinner;
    public final TextView viewDopProc;
    public final PlatformMapView mapView;
    public final View touchOverlay;
    public final LinearLayout drawingControls;
    public final Button zoomInButton;
    public final Button zoomOutButton;
    public final Button drawView;
    public final ProgressBar progress;
    public final FrameLayout fullscreenProgress;
    public final MMessageBox viewMmesageBox;

    private GeozoneBinding(MScrimInsetsFrameLayout rootView, Toolbar toolbar, Spinner geozoneSpinner, TextView viewDopProc, PlatformMapView mapView, View touchOverlay, LinearLayout drawingControls, Button zoomInButton, Button zoomOutButton, Button drawView, ProgressBar progress, FrameLayout fullscreenProgress, MMessageBox viewMmesageBox) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.geozoneSpinner = geozoneSpinner;
        this.viewDopProc = viewDopProc;
        this.mapView = mapView;
        this.touchOverlay = touchOverlay;
        this.drawingControls = drawingControls;
        this.zoomInButton = zoomInButton;
        this.zoomOutButton = zoomOutButton;
        this.drawView = drawView;
        this.progress = progress;
        this.fullscreenProgress = fullscreenProgress;
        this.viewMmesageBox = viewMmesageBox;
    }

    @Override
    public MScrimInsetsFrameLayout getRoot() {
        return rootView;
    }

    public static GeozoneBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static GeozoneBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build layout params from parent
        // without attaching the view. The attach is done by hand below, so attachToParent true
        // requires a non-null parent or addView throws.
        View root = inflater.inflate(R.layout.geozone, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static GeozoneBinding bind(View rootView) {
        // Each lookup is typed by its variable: a view that has the right id but a different class
        // fails with ClassCastException, not with the missing-view exception.
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) throw missing(rootView, R.id.toolbar);
        Spinner geozoneSpinner = ViewBindings.findChildViewById(rootView, R.id.geozone_spinner);
        if (geozoneSpinner == null) throw missing(rootView, R.id.geozone_spinner);
        TextView viewDopProc = ViewBindings.findChildViewById(rootView, R.id.view_dop_proc);
        if (viewDopProc == null) throw missing(rootView, R.id.view_dop_proc);
        PlatformMapView mapView = ViewBindings.findChildViewById(rootView, R.id.map_view);
        if (mapView == null) throw missing(rootView, R.id.map_view);
        View touchOverlay = ViewBindings.findChildViewById(rootView, R.id.touch_overlay);
        if (touchOverlay == null) throw missing(rootView, R.id.touch_overlay);
        LinearLayout drawingControls = ViewBindings.findChildViewById(rootView, R.id.drawing_controls);
        if (drawingControls == null) throw missing(rootView, R.id.drawing_controls);
        Button zoomInButton = ViewBindings.findChildViewById(rootView, R.id.zoom_in_button);
        if (zoomInButton == null) throw missing(rootView, R.id.zoom_in_button);
        Button zoomOutButton = ViewBindings.findChildViewById(rootView, R.id.zoom_out_button);
        if (zoomOutButton == null) throw missing(rootView, R.id.zoom_out_button);
        Button drawView = ViewBindings.findChildViewById(rootView, R.id.draw_view);
        if (drawView == null) throw missing(rootView, R.id.draw_view);
        ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress);
        if (progress == null) throw missing(rootView, R.id.progress);
        FrameLayout fullscreenProgress = ViewBindings.findChildViewById(rootView, R.id.fullscreen_progress);
        if (fullscreenProgress == null) throw missing(rootView, R.id.fullscreen_progress);
        MMessageBox viewMmesageBox = ViewBindings.findChildViewById(rootView, R.id.view_mmesage_box);
        if (viewMmesageBox == null) throw missing(rootView, R.id.view_mmesage_box);
        // The root's type is checked only by this cast, after every child was found. A root that
        // is not an MScrimInsetsFrameLayout throws ClassCastException here.
        return new GeozoneBinding((MScrimInsetsFrameLayout) rootView, toolbar, geozoneSpinner, viewDopProc, mapView, touchOverlay, drawingControls, zoomInButton, zoomOutButton, drawView, progress, fullscreenProgress, viewMmesageBox);
    }

    /**
     * Returns the exception rather than throwing it, so each check in bind reads as throw
     * missing(...). getResourceName turns the int id into its full package:type/entry name for the
     * message. It throws if the id is not known to the resources.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
