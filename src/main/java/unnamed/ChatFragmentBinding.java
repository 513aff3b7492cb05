/*
 * Inflates or wraps the chat screen layout and looks up its twenty-five child views by ID, storing
 * each one in a final field. inflate builds the view tree and passes it to bind. bind checks every
 * ID in a fixed order and calls the constructor only after all lookups succeed, so a missing view
 * fails at once instead of surfacing later. The resulting object holds plain references into that
 * tree and needs no further setup before use.
 */
package unnamed;

import ru.seltetia.android.pult.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.CircularImageView;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.LicensePlateView;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;
import ru.seltetia.android.pult.ui.view.layout.FlowLayout;

/**
 * When built through bind, every field is non-null, because bind throws before construction if any
 * lookup returns null; building it through the constructor directly carries no such check.
 */
public final class ChatFragmentBinding {
    /**
     * The layout's top-level view, cast to FrameLayout in bind; every other field is a descendant
     * of it found by ID.
     */
    public final FrameLayout rootView;

    /**
     * Kept as a plain View, so code that needs a narrower type must cast it.
     */
    public final View cardView;
    public final NestedScrollView chatAttachmentButtons;
    public final BaseButton cancelButton;
    public final BaseButton retryButton;
    public final View chatConfirmationBackground;
    /**
     * Looked up under its own ID, separate from progressView, although both have the same view
     * class.
     */
    public final CircularProgressView infoBlock;
    public final LinearLayout inputContainer;
    public final FlowLayout tagsLayout;
    public final LinearLayout translateContainer;
    public final LinearLayout contentView;
    public final MMessageBox messageBox;
    public final CircularProgressView progressView;
    public final RecyclerView messageList;
    public final FontableTextView badgeText;
    public final FontableTextView actionText;
    public final FontableTextView errorText;
    public final FontableTextView statusText;
    public final FontableTextView titleText;
    public final FontableTextView primaryText;
    public final FontableTextView timeText;
    public final LicensePlateView plateView;
    public final FontableTextView experienceText;
    public final FontableTextView hintText;
    public final CircularImageView avatarImage;
    public final FontableTextView secondaryText;

    /**
     * Only stores the references it is given, with no lookup and no null check; bind is the path
     * that guarantees every view is present.
     */
    public ChatFragmentBinding(FrameLayout rootView, View cardView,
            NestedScrollView chatAttachmentButtons, BaseButton cancelButton,
            BaseButton retryButton, View chatConfirmationBackground,
            CircularProgressView infoBlock, LinearLayout inputContainer,
            FlowLayout tagsLayout, LinearLayout translateContainer,
            LinearLayout contentView, MMessageBox messageBox,
            CircularProgressView progressView, RecyclerView messageList,
            FontableTextView badgeText, FontableTextView actionText,
            FontableTextView errorText,
            FontableTextView statusText, FontableTextView titleText,
            FontableTextView primaryText, FontableTextView timeText,
            LicensePlateView plateView, FontableTextView experienceText,
            FontableTextView hintText, CircularImageView avatarImage,
            FontableTextView secondaryText) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.chatAttachmentButtons = chatAttachmentButtons;
        this.cancelButton = cancelButton;
        this.retryButton = retryButton;
        this.chatConfirmationBackground = chatConfirmationBackground;
        this.infoBlock = infoBlock;
        this.inputContainer = inputContainer;
        this.tagsLayout = tagsLayout;
        this.translateContainer = translateContainer;
        this.contentView = contentView;
        this.messageBox = messageBox;
        this.progressView = progressView;
        this.messageList = messageList;
        this.badgeText = badgeText;
        this.actionText = actionText;
        this.errorText = errorText;
        this.statusText = statusText;
        this.titleText = titleText;
        this.primaryText = primaryText;
        this.timeText = timeText;
        this.plateView = plateView;
        this.experienceText = experienceText;
        this.hintText = hintText;
        this.avatarImage = avatarImage;
        this.secondaryText = secondaryText;
    }

    /**
     * Returns the same view that bind received, already typed as FrameLayout.
     */
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * The inflater is always told not to attach, so this method decides on attaching itself.
     * Because parent is still passed in, the inflater can use it to build the root's layout
     * parameters. If attachToParent is true, parent must be non-null or addView throws a
     * NullPointerException.
     */
    public static ChatFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.chat_fragment, parent, false);
        // The root is added before bind runs, so if a required view is missing, the exception is
        // thrown with the root already inside parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up each ID under rootView in declaration order. The labeled block lets any failed
     * lookup jump straight to the error path while id still holds the ID that failed. rootView
     * must be a FrameLayout, but the cast is only reached after all twenty-five lookups pass.
     */
    public static ChatFragmentBinding bind(View rootView) {
        // Reassigned before every lookup so that after a break it names the view that was not
        // found. For example, if the tags lookup fails, id equals R.id.tagsLayout and the message
        // reports that ID.
        int id;
        // Each break leaves this block and skips the constructor call; falling off the end is
        // impossible because the block ends in a return.
        missingId:
        {
            // The first failing lookup ends the search, so later IDs are never checked and only
            // one missing ID is reported per call.
            id = R.id.cardView;
            View cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = R.id.chatAttachmentButtons;
            // findChildViewById has a generic return type. A view of another class under this ID
            // therefore fails with a ClassCastException at this assignment instead of reaching the
            // null check.
            NestedScrollView chatAttachmentButtons = ViewBindings.findChildViewById(rootView, id);
            if (chatAttachmentButtons == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            BaseButton cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.retryButton;
            BaseButton retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            id = R.id.chatConfirmationBackground;
            View chatConfirmationBackground = ViewBindings.findChildViewById(rootView, id);
            if (chatConfirmationBackground == null) {
                break missingId;
            }

            id = R.id.infoBlock;
            CircularProgressView infoBlock = ViewBindings.findChildViewById(rootView, id);
            if (infoBlock == null) {
                break missingId;
            }

            id = R.id.inputContainer;
            LinearLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
            if (inputContainer == null) {
                break missingId;
            }

            id = R.id.tagsLayout;
            FlowLayout tagsLayout = ViewBindings.findChildViewById(rootView, id);
            if (tagsLayout == null) {
                break missingId;
            }

            id = R.id.translateContainer;
            LinearLayout translateContainer = ViewBindings.findChildViewById(rootView, id);
            if (translateContainer == null) {
                break missingId;
            }

            id = R.id.contentView;
            LinearLayout contentView = ViewBindings.findChildViewById(rootView, id);
            if (contentView == null) {
                break missingId;
            }

            id = R.id.messageBox;
            MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
            if (messageBox == null) {
                break missingId;
            }

            id = R.id.progressView;
            CircularProgressView progressView = ViewBindings.findChildViewById(rootView, id);
            if (progressView == null) {
                break missingId;
            }

            id = R.id.messageList;
            RecyclerView messageList = ViewBindings.findChildViewById(rootView, id);
            if (messageList == null) {
                break missingId;
            }

            id = R.id.badgeText;
            FontableTextView badgeText = ViewBindings.findChildViewById(rootView, id);
            if (badgeText == null) {
                break missingId;
            }

            id = R.id.actionText;
            FontableTextView actionText = ViewBindings.findChildViewById(rootView, id);
            if (actionText == null) {
                break missingId;
            }

            id = R.id.errorText;
            FontableTextView errorText = ViewBindings.findChildViewById(rootView, id);
            if (errorText == null) {
                break missingId;
            }

            id = R.id.statusText;
            FontableTextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.titleText;
            FontableTextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.primaryText;
            FontableTextView primaryText = ViewBindings.findChildViewById(rootView, id);
            if (primaryText == null) {
                break missingId;
            }

            id = R.id.timeText;
            FontableTextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.plateView;
            LicensePlateView plateView = ViewBindings.findChildViewById(rootView, id);
            if (plateView == null) {
                break missingId;
            }

            id = R.id.experienceText;
            FontableTextView experienceText = ViewBindings.findChildViewById(rootView, id);
            if (experienceText == null) {
                break missingId;
            }

            id = R.id.hintText;
            FontableTextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.avatarImage;
            CircularImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.secondaryText;
            FontableTextView secondaryText = ViewBindings.findChildViewById(rootView, id);
            if (secondaryText == null) {
                break missingId;
            }

            // Reached only when every lookup returned non-null; the FrameLayout cast applies to
            // rootView itself and throws ClassCastException for any other root type.
            return new ChatFragmentBinding((FrameLayout) rootView, cardView,
                    chatAttachmentButtons, cancelButton, retryButton,
                    chatConfirmationBackground, infoBlock, inputContainer,
                    tagsLayout, translateContainer, contentView, messageBox,
                    progressView, messageList, badgeText, actionText,
                    errorText, statusText, titleText,
                    primaryText, timeText, plateView, experienceText,
                    hintText, avatarImage, secondaryText);
        }
        // getResourceName turns the numeric ID into its "package:id/name" form, so the message
        // names the missing view, for example ending in "id/cardView".
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here means a caller never receives a partly bound object with null fields.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
