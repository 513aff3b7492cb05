/*
 * Ties the camera layout to typed fields. inflate creates activity_fotoapparat and calls bind.
 * bind fetches the seven required children by id and either wraps them with the root or throws.
 * The constructor is private, so bind is the only way to get an instance, and every field of a
 * built binding is non-null.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

/** The in-app camera screen (FotoapparatActivity): the preview, the shot taken and its buttons. */
public final class FotoapparatBinding implements ViewBinding {
    /**
     * The inflated root itself, returned by getRoot; bind casts it to FrameLayout.
     */
    private final FrameLayout rootView;
    public final FrameLayout previewContainer;
    public final ImageView photoPreview;
    public final ProgressBar progressBar;
    public final ImageButton shutterButton;
    public final ImageButton retakeButton;
    public final ImageButton flashButton;
    public final ImageButton switchCameraButton;

    private FotoapparatBinding(FrameLayout rootView, FrameLayout previewContainer, ImageView photoPreview, ProgressBar progressBar,
            ImageButton shutterButton, ImageButton retakeButton, ImageButton flashButton, ImageButton switchCameraButton) {
        this.rootView = rootView;
        this.previewContainer = previewContainer;
        this.photoPreview = photoPreview;
        this.progressBar = progressBar;
        this.shutterButton = shutterButton;
        this.retakeButton = retakeButton;
        this.flashButton = flashButton;
        this.switchCameraButton = switchCameraButton;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FotoapparatBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflated with attachToRoot false and added by hand, so the returned root is the layout's own
     * view; attachToParent true with a null parent throws.
     */
    public static FotoapparatBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_fotoapparat, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static FotoapparatBinding bind(View rootView) {
        // Lookups stop at the first gap. If both photo_preview and flash_button are missing, the
        // exception names photo_preview.
        FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, R.id.preview_container);
        if (previewContainer == null) throw missing(rootView, R.id.preview_container);
        ImageView photoPreview = ViewBindings.findChildViewById(rootView, R.id.photo_preview);
        if (photoPreview == null) throw missing(rootView, R.id.photo_preview);
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
        if (progressBar == null) throw missing(rootView, R.id.progress_bar);
        ImageButton shutterButton = ViewBindings.findChildViewById(rootView, R.id.shutter_button);
        if (shutterButton == null) throw missing(rootView, R.id.shutter_button);
        ImageButton retakeButton = ViewBindings.findChildViewById(rootView, R.id.retake_button);
        if (retakeButton == null) throw missing(rootView, R.id.retake_button);
        ImageButton flashButton = ViewBindings.findChildViewById(rootView, R.id.flash_button);
        if (flashButton == null) throw missing(rootView, R.id.flash_button);
        ImageButton switchCameraButton = ViewBindings.findChildViewById(rootView, R.id.switch_camera_button);
        if (switchCameraButton == null) throw missing(rootView, R.id.switch_camera_button);
        // The cast throws ClassCastException if the layout root is not a FrameLayout.
        return new FotoapparatBinding((FrameLayout) rootView, previewContainer, photoPreview, progressBar,
                shutterButton, retakeButton, flashButton, switchCameraButton);
    }

    /**
     * Only builds the exception; each caller throws it, which keeps every check in bind to one
     * line.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
