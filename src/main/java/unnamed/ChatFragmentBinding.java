package unnamed;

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
 * Holds the views of R.layout.chat_fragment. Instances are built only by bind, so every field is
 * non-null.
 */
public final class ChatFragmentBinding {
    public final FrameLayout rootView;

    public final View allTasksBottomBarOverlay;
    public final NestedScrollView chatAttachmentButtons;
    public final BaseButton chatBottomBar;
    public final BaseButton chatCancelButton;
    public final View chatConfirmationBackground;
    public final CircularProgressView chatConfirmationLoading;
    public final LinearLayout chatDialogLayout;
    public final FlowLayout chatFilterLayout;
    public final LinearLayout chatIdentifiers;
    public final LinearLayout chatMessageDelete;
    public final MMessageBox chatMessageInput;
    public final CircularProgressView chatProgress;
    public final RecyclerView chatRecyclerChat;
    public final FontableTextView chatSmllFontsAutoTextBox;
    public final FontableTextView dialogLanguage1;
    public final FontableTextView dtpCreatedAt;
    public final FontableTextView dtpState;
    public final FontableTextView idCalculatingInitialRoute;
    public final FontableTextView idCalendar;
    public final FontableTextView idCalendarSubtitle;
    public final LicensePlateView idLicensePlate;
    public final FontableTextView idSmllFontsAutoTextBox;
    public final FontableTextView idSubIdLabel;
    public final CircularImageView idUnitTypeImage;
    public final FontableTextView idUnknownLabel;

    public ChatFragmentBinding(FrameLayout rootView, View allTasksBottomBarOverlay,
            NestedScrollView chatAttachmentButtons, BaseButton chatBottomBar,
            BaseButton chatCancelButton, View chatConfirmationBackground,
            CircularProgressView chatConfirmationLoading, LinearLayout chatDialogLayout,
            FlowLayout chatFilterLayout, LinearLayout chatIdentifiers,
            LinearLayout chatMessageDelete, MMessageBox chatMessageInput,
            CircularProgressView chatProgress, RecyclerView chatRecyclerChat,
            FontableTextView chatSmllFontsAutoTextBox, FontableTextView dialogLanguage1,
            FontableTextView dtpCreatedAt,
            FontableTextView dtpState, FontableTextView idCalculatingInitialRoute,
            FontableTextView idCalendar, FontableTextView idCalendarSubtitle,
            LicensePlateView idLicensePlate, FontableTextView idSmllFontsAutoTextBox,
            FontableTextView idSubIdLabel, CircularImageView idUnitTypeImage,
            FontableTextView idUnknownLabel) {
        this.rootView = rootView;
        this.allTasksBottomBarOverlay = allTasksBottomBarOverlay;
        this.chatAttachmentButtons = chatAttachmentButtons;
        this.chatBottomBar = chatBottomBar;
        this.chatCancelButton = chatCancelButton;
        this.chatConfirmationBackground = chatConfirmationBackground;
        this.chatConfirmationLoading = chatConfirmationLoading;
        this.chatDialogLayout = chatDialogLayout;
        this.chatFilterLayout = chatFilterLayout;
        this.chatIdentifiers = chatIdentifiers;
        this.chatMessageDelete = chatMessageDelete;
        this.chatMessageInput = chatMessageInput;
        this.chatProgress = chatProgress;
        this.chatRecyclerChat = chatRecyclerChat;
        this.chatSmllFontsAutoTextBox = chatSmllFontsAutoTextBox;
        this.dialogLanguage1 = dialogLanguage1;
        this.dtpCreatedAt = dtpCreatedAt;
        this.dtpState = dtpState;
        this.idCalculatingInitialRoute = idCalculatingInitialRoute;
        this.idCalendar = idCalendar;
        this.idCalendarSubtitle = idCalendarSubtitle;
        this.idLicensePlate = idLicensePlate;
        this.idSmllFontsAutoTextBox = idSmllFontsAutoTextBox;
        this.idSubIdLabel = idSubIdLabel;
        this.idUnitTypeImage = idUnitTypeImage;
        this.idUnknownLabel = idUnknownLabel;
    }

    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates chat_fragment and binds it. Example: inflate(inflater, container, false) returns
     * the binding without adding the root to the container.
     */
    public static ChatFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater create layout params for it. Passing false delays
        // attaching until after inflation.
        View root = inflater.inflate(R.layout.chat_fragment, parent, false);
        // With attachToParent true, parent must not be null, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * rootView must be the FrameLayout root of chat_fragment. Each id is looked up under it in
     * field order, and the first one not found stops the binding.
     */
    public static ChatFragmentBinding bind(View rootView) {
        // Holds the id being looked up, so the message after the block names the view that was not
        // found.
        int id;
        // Any missing view breaks out to the throw below. Only a complete set of views reaches the
        // return.
        missingId:
        {
            id = R.id.allTasksBottomBarOverlay;
            View allTasksBottomBarOverlay = ViewBindings.findChildViewById(rootView, id);
            if (allTasksBottomBarOverlay == null) {
                break missingId;
            }

            id = R.id.chatAttachmentButtons;
            NestedScrollView chatAttachmentButtons = ViewBindings.findChildViewById(rootView, id);
            if (chatAttachmentButtons == null) {
                break missingId;
            }

            id = R.id.chatBottomBar;
            BaseButton chatBottomBar = ViewBindings.findChildViewById(rootView, id);
            if (chatBottomBar == null) {
                break missingId;
            }

            id = R.id.chatCancelButton;
            BaseButton chatCancelButton = ViewBindings.findChildViewById(rootView, id);
            if (chatCancelButton == null) {
                break missingId;
            }

            id = R.id.chatConfirmationBackground;
            View chatConfirmationBackground = ViewBindings.findChildViewById(rootView, id);
            if (chatConfirmationBackground == null) {
                break missingId;
            }

            id = R.id.chatConfirmationLoading;
            CircularProgressView chatConfirmationLoading = ViewBindings.findChildViewById(rootView, id);
            if (chatConfirmationLoading == null) {
                break missingId;
            }

            id = R.id.chatDialogLayout;
            LinearLayout chatDialogLayout = ViewBindings.findChildViewById(rootView, id);
            if (chatDialogLayout == null) {
                break missingId;
            }

            id = R.id.chatFilterLayout;
            FlowLayout chatFilterLayout = ViewBindings.findChildViewById(rootView, id);
            if (chatFilterLayout == null) {
                break missingId;
            }

            id = R.id.chatIdentifiers;
            LinearLayout chatIdentifiers = ViewBindings.findChildViewById(rootView, id);
            if (chatIdentifiers == null) {
                break missingId;
            }

            id = R.id.chatMessageDelete;
            LinearLayout chatMessageDelete = ViewBindings.findChildViewById(rootView, id);
            if (chatMessageDelete == null) {
                break missingId;
            }

            id = R.id.chatMessageInput;
            MMessageBox chatMessageInput = ViewBindings.findChildViewById(rootView, id);
            if (chatMessageInput == null) {
                break missingId;
            }

            id = R.id.chatProgress;
            CircularProgressView chatProgress = ViewBindings.findChildViewById(rootView, id);
            if (chatProgress == null) {
                break missingId;
            }

            id = R.id.chatRecyclerChat;
            RecyclerView chatRecyclerChat = ViewBindings.findChildViewById(rootView, id);
            if (chatRecyclerChat == null) {
                break missingId;
            }

            id = R.id.chatSmllFontsAutoTextBox;
            FontableTextView chatSmllFontsAutoTextBox = ViewBindings.findChildViewById(rootView, id);
            if (chatSmllFontsAutoTextBox == null) {
                break missingId;
            }

            id = R.id.dialogLanguage1;
            FontableTextView dialogLanguage1 = ViewBindings.findChildViewById(rootView, id);
            if (dialogLanguage1 == null) {
                break missingId;
            }

            id = R.id.dtpCreatedAt;
            FontableTextView dtpCreatedAt = ViewBindings.findChildViewById(rootView, id);
            if (dtpCreatedAt == null) {
                break missingId;
            }

            id = R.id.dtpState;
            FontableTextView dtpState = ViewBindings.findChildViewById(rootView, id);
            if (dtpState == null) {
                break missingId;
            }

            id = R.id.idCalculatingInitialRoute;
            FontableTextView idCalculatingInitialRoute = ViewBindings.findChildViewById(rootView, id);
            if (idCalculatingInitialRoute == null) {
                break missingId;
            }

            id = R.id.idCalendar;
            FontableTextView idCalendar = ViewBindings.findChildViewById(rootView, id);
            if (idCalendar == null) {
                break missingId;
            }

            id = R.id.idCalendarSubtitle;
            FontableTextView idCalendarSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (idCalendarSubtitle == null) {
                break missingId;
            }

            id = R.id.idLicensePlate;
            LicensePlateView idLicensePlate = ViewBindings.findChildViewById(rootView, id);
            if (idLicensePlate == null) {
                break missingId;
            }

            id = R.id.idSmllFontsAutoTextBox;
            FontableTextView idSmllFontsAutoTextBox = ViewBindings.findChildViewById(rootView, id);
            if (idSmllFontsAutoTextBox == null) {
                break missingId;
            }

            id = R.id.idSubIdLabel;
            FontableTextView idSubIdLabel = ViewBindings.findChildViewById(rootView, id);
            if (idSubIdLabel == null) {
                break missingId;
            }

            id = R.id.idUnitTypeImage;
            CircularImageView idUnitTypeImage = ViewBindings.findChildViewById(rootView, id);
            if (idUnitTypeImage == null) {
                break missingId;
            }

            id = R.id.idUnknownLabel;
            FontableTextView idUnknownLabel = ViewBindings.findChildViewById(rootView, id);
            if (idUnknownLabel == null) {
                break missingId;
            }

            // This cast throws ClassCastException if rootView is not a FrameLayout, even when
            // every child was found.
            return new ChatFragmentBinding((FrameLayout) rootView, allTasksBottomBarOverlay,
                    chatAttachmentButtons, chatBottomBar, chatCancelButton,
                    chatConfirmationBackground, chatConfirmationLoading, chatDialogLayout,
                    chatFilterLayout, chatIdentifiers, chatMessageDelete, chatMessageInput,
                    chatProgress, chatRecyclerChat, chatSmllFontsAutoTextBox, dialogLanguage1,
                    dtpCreatedAt, dtpState, idCalculatingInitialRoute,
                    idCalendar, idCalendarSubtitle, idLicensePlate, idSmllFontsAutoTextBox,
                    idSubIdLabel, idUnitTypeImage, idUnknownLabel);
        }
        // Converts the numeric id into its resource name so the message names the layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        // Throws instead of returning a partial binding, so callers never get a binding with a
        // null view.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
