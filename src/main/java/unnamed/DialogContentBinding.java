/*
 * Binds the root of R.layout.activity_balance and its child views into sixteen final fields, so a
 * screen can reach them without repeated lookups. Both inflate overloads create the view tree and
 * pass its root to bind. bind resolves each required child by id in a fixed order, wraps the
 * toolbar view in an IncludedBarBinding, and throws as soon as a view is absent. The root must be
 * an MScrimInsetsFrameLayout and is stored twice, as rootView and as scrimLayout.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

/**
 * Класс для быстрой подгрузки layout
 */
public final class DialogContentBinding {
    @NonNull
    public final MScrimInsetsFrameLayout rootView;

    @NonNull
    public final ImageView firstImage;

    @NonNull
    public final ImageView secondImage;

    @NonNull
    public final FontableTextView titleText;

    @NonNull
    public final FontableTextView subtitleText;

    @NonNull
    public final BaseButton positiveButton;

    @NonNull
    public final BaseButton negativeButton;

    @NonNull
    public final MMessageBox messageBox;

    /**
     * This is the same object as rootView: bind fills it by casting the root, not by looking up a
     * child id.
     */
    @NonNull
    public final MScrimInsetsFrameLayout scrimLayout;

    @NonNull
    public final CircularProgressView progressView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final Spinner firstSpinner;

    @NonNull
    public final Spinner secondSpinner;

    /**
     * A nested binding built from the view with id toolbar, kept in place of the raw View.
     */
    @NonNull
    public final IncludedBarBinding includedLayout;

    @NonNull
    public final FontableTextView footerTextOne;

    @NonNull
    public final FontableTextView footerTextTwo;

    /**
     * Stores the given references as they are and does no lookups of its own, so callers that
     * bypass bind must supply every view themselves.
     */
    public DialogContentBinding(@NonNull MScrimInsetsFrameLayout rootView,
            @NonNull ImageView firstImage,
            @NonNull ImageView secondImage,
            @NonNull FontableTextView titleText,
            @NonNull FontableTextView subtitleText,
            @NonNull BaseButton positiveButton,
            @NonNull BaseButton negativeButton,
            @NonNull MMessageBox messageBox,
            @NonNull MScrimInsetsFrameLayout scrimLayout,
            @NonNull CircularProgressView progressView,
            @NonNull RecyclerView recyclerView,
            @NonNull Spinner firstSpinner,
            @NonNull Spinner secondSpinner,
            @NonNull IncludedBarBinding includedLayout,
            @NonNull FontableTextView footerTextOne,
            @NonNull FontableTextView footerTextTwo) {
        this.rootView = rootView;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.messageBox = messageBox;
        this.scrimLayout = scrimLayout;
        this.progressView = progressView;
        this.recyclerView = recyclerView;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.includedLayout = includedLayout;
        this.footerTextOne = footerTextOne;
        this.footerTextTwo = footerTextTwo;
    }

    @NonNull
    public MScrimInsetsFrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static DialogContentBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates a detached tree: with a null parent, the root's layout parameters are not
        // resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is always inflated unattached, so bind receives the layout's own root.
        // Attaching is then done by addView, which needs parent to be non-null.
        View root = inflater.inflate(R.layout.activity_balance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogContentBinding bind(@NonNull View rootView) {
        // id is updated before every lookup, so when control breaks out of the labeled block it
        // still holds the id of the first missing view. Views after that one are not searched.
        int id;
        missingId: {
            id = R.id.balance_first_image;
            ImageView firstImage = ViewBindings.findChildViewById(rootView, id);
            if (firstImage == null) {
                break missingId;
            }

            id = R.id.balance_second_image;
            ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
            if (secondImage == null) {
                break missingId;
            }

            id = R.id.balance_title;
            FontableTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.balance_detailing;
            FontableTextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.balance_withdraw_button;
            BaseButton positiveButton = ViewBindings.findChildViewById(rootView, id);
            if (positiveButton == null) {
                break missingId;
            }

            id = R.id.balance_withdraw_senim_button;
            BaseButton negativeButton = ViewBindings.findChildViewById(rootView, id);
            if (negativeButton == null) {
                break missingId;
            }

            id = R.id.message_box;
            MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
            if (messageBox == null) {
                break missingId;
            }

            // No lookup happens here because the root itself is reused, so this step never breaks
            // out of the block. The cast still throws ClassCastException if the root has another
            // type.
            MScrimInsetsFrameLayout scrimLayout = (MScrimInsetsFrameLayout) rootView;

            id = R.id.progress_view;
            CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.list;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.balance_week_spinner;
            Spinner firstSpinner = ViewBindings.findChildViewById(rootView, id);
            if (firstSpinner == null) {
                break missingId;
            }

            id = R.id.balance_filter_spinner;
            Spinner secondSpinner = ViewBindings.findChildViewById(rootView, id);
            if (secondSpinner == null) {
                break missingId;
            }

            id = R.id.toolbar;
            // Looked up as a plain View because it is only handed on to IncludedBarBinding.bind to
            // build the nested binding.
            View includedLayout = ViewBindings.findChildViewById(rootView, id);
            if (includedLayout == null) {
                break missingId;
            }
            IncludedBarBinding binding_includedLayout = IncludedBarBinding.bind(includedLayout);

            id = R.id.balance_amount;
            FontableTextView footerTextOne = ViewBindings.findChildViewById(rootView, id);
            if (footerTextOne == null) {
                break missingId;
            }

            id = R.id.balance_label;
            FontableTextView footerTextTwo = ViewBindings.findChildViewById(rootView, id);
            if (footerTextTwo == null) {
                break missingId;
            }

            // Reached only when every lookup succeeded. The root is cast again to fill the
            // rootView field.
            return new DialogContentBinding((MScrimInsetsFrameLayout) rootView, firstImage, secondImage,
                    titleText, subtitleText, positiveButton, negativeButton,
                    messageBox, scrimLayout, progressView,
                    recyclerView, firstSpinner, secondSpinner,
                    binding_includedLayout, footerTextOne, footerTextTwo);
        }
        // Turns the id left by the failed lookup into its resource name, so the
        // NullPointerException names the view that the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
