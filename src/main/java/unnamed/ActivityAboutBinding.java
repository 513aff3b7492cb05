/*
 * Binds the about screen's layout: the scrim-insets root, a nested toolbar binding, the app icon,
 * the about text, five buttons and a progress bar. inflate builds the tree and passes its root to
 * bind, which resolves each required child, wraps the toolbar's view in a ToolbarLayoutBinding and
 * only then calls the private constructor, so bind and inflate are the only ways to get a holder.
 * A child that cannot be found stops the binding with a NullPointerException made by missing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

public final class ActivityAboutBinding implements ViewBinding {
    /**
     * Private, unlike the views below; callers reach it through getRoot, which the ViewBinding
     * interface requires.
     */
    private final MScrimInsetsFrameLayout rootView;
    /**
     * A binding of its own, built from the view with id toolbar_layout, so the toolbar's children
     * are reached through it and not through fields of this class.
     */
    public final ToolbarLayoutBinding toolbarLayout;
    public final ImageView appIcon;
    public final TextView aboutText;
    public final Button licenseButton;
    public final Button partnerLinkButton;
    public final Button privacyPolicyButton;
    public final Button privacyPolicyFallbackButton;
    public final Button ofertaButton;
    public final ProgressBar progress;

    /**
     * Private, so every holder comes from bind, where each reference has been checked for null
     * first.
     */
    private ActivityAboutBinding(MScrimInsetsFrameLayout rootView, ToolbarLayoutBinding toolbarLayout, ImageView appIcon, TextView aboutText, Button licenseButton, Button partnerLinkButton, Button privacyPolicyButton, Button privacyPolicyFallbackButton, Button ofertaButton, ProgressBar progress) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.appIcon = appIcon;
        this.aboutText = aboutText;
        this.licenseButton = licenseButton;
        this.partnerLinkButton = partnerLinkButton;
        this.privacyPolicyButton = privacyPolicyButton;
        this.privacyPolicyFallbackButton = privacyPolicyFallbackButton;
        this.ofertaButton = ofertaButton;
        this.progress = progress;
    }

    @Override
    public MScrimInsetsFrameLayout getRoot() {
        return rootView;
    }

    public static ActivityAboutBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent false the parent, when given, only supplies the root's layout params;
     * with true it must be non-null, since addView is called on it.
     */
    public static ActivityAboutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_about, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static ActivityAboutBinding bind(View rootView) {
        // findChildViewById searches below rootView, not rootView itself, and finds nothing when
        // rootView is not a ViewGroup, so such a root fails at this first check with
        // toolbar_layout in the message.
        View toolbarLayoutView = ViewBindings.findChildViewById(rootView, R.id.toolbar_layout);
        if (toolbarLayoutView == null) throw missing(rootView, R.id.toolbar_layout);
        // The toolbar view is wrapped as soon as it is found, before any of the other children are
        // looked up.
        ToolbarLayoutBinding toolbarLayout = ToolbarLayoutBinding.bind(toolbarLayoutView);
        ImageView appIcon = ViewBindings.findChildViewById(rootView, R.id.app_icon);
        if (appIcon == null) throw missing(rootView, R.id.app_icon);
        TextView aboutText = ViewBindings.findChildViewById(rootView, R.id.about_text);
        if (aboutText == null) throw missing(rootView, R.id.about_text);
        Button licenseButton = ViewBindings.findChildViewById(rootView, R.id.license_button);
        if (licenseButton == null) throw missing(rootView, R.id.license_button);
        Button partnerLinkButton = ViewBindings.findChildViewById(rootView, R.id.partner_link_button);
        if (partnerLinkButton == null) throw missing(rootView, R.id.partner_link_button);
        Button privacyPolicyButton = ViewBindings.findChildViewById(rootView, R.id.privacy_policy_button);
        if (privacyPolicyButton == null) throw missing(rootView, R.id.privacy_policy_button);
        Button privacyPolicyFallbackButton = ViewBindings.findChildViewById(rootView, R.id.privacy_policy_fallback_button);
        if (privacyPolicyFallbackButton == null) throw missing(rootView, R.id.privacy_policy_fallback_button);
        Button ofertaButton = ViewBindings.findChildViewById(rootView, R.id.oferta_button);
        if (ofertaButton == null) throw missing(rootView, R.id.oferta_button);
        ProgressBar progress = ViewBindings.findChildViewById(rootView, R.id.progress);
        if (progress == null) throw missing(rootView, R.id.progress);
        // rootView must be a MScrimInsetsFrameLayout; any other root type makes this cast throw
        // ClassCastException after all lookups have passed.
        return new ActivityAboutBinding((MScrimInsetsFrameLayout) rootView, toolbarLayout, appIcon, aboutText, licenseButton, partnerLinkButton, privacyPolicyButton, privacyPolicyFallbackButton, ofertaButton, progress);
    }

    private static NullPointerException missing(View rootView, int id) {
        // getResourceName returns the full package:type/entry name, so an absent oferta_button is
        // reported with its package and the id type, not as a bare number.
        return new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
