/*
 * Binds the views of one inflated layout to typed final fields, so callers reach them without
 * repeated lookups. inflate creates the layout and passes its root to bind, which finds each
 * required child by id. A missing child aborts binding with an exception naming that id, so no
 * field is ever left null.
 */
package unnamed;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.BaseButton;
import ru.seltetia.android.pult.ui.view.FontableTextView;
import ru.seltetia.android.pult.ui.view.MMessageBox;
import ru.seltetia.android.pult.ui.view.MScrimInsetsFrameLayout;
import ru.seltetia.android.pult.ui.view.circular_progress.CircularProgressView;

public final class LayoutBinding {
	public final MScrimInsetsFrameLayout rootView;

	public final CardView card;

	public final FrameLayout container;

	public final MScrimInsetsFrameLayout contentLayout;

	public final ImageView icon;

	public final EditText input;

	public final RecyclerView list;

	public final CardView listCard;

	public final MMessageBox messageBox;

	public final CircularProgressView progressView;

	public final BaseButton primaryButton;

	public final BaseButton secondaryButton;

	public final FontableTextView subtitle;

	public final FontableTextView title;

	public final MaterialToolbar toolbar;

	/**
	 * The parameter order differs from the field order. bind passes the root layout for both
	 * rootView and contentLayout, so those two fields hold the same object.
	 */
	public LayoutBinding(
			MScrimInsetsFrameLayout rootView,
			ImageView icon,
			FontableTextView title,
			FontableTextView subtitle,
			CardView card,
			BaseButton primaryButton,
			BaseButton secondaryButton,
			EditText input,
			MMessageBox messageBox,
			MScrimInsetsFrameLayout contentLayout,
			FrameLayout container,
			RecyclerView list,
			CardView listCard,
			CircularProgressView progressView,
			MaterialToolbar toolbar) {
		this.rootView = rootView;
		this.card = card;
		this.container = container;
		this.contentLayout = contentLayout;
		this.icon = icon;
		this.input = input;
		this.list = list;
		this.listCard = listCard;
		this.messageBox = messageBox;
		this.progressView = progressView;
		this.primaryButton = primaryButton;
		this.secondaryButton = secondaryButton;
		this.subtitle = subtitle;
		this.title = title;
		this.toolbar = toolbar;
	}

	public MScrimInsetsFrameLayout getRoot() {
		return rootView;
	}

	public static LayoutBinding inflate(LayoutInflater inflater) {
		// With a null parent and no attaching, the inflated view is returned detached.
		return inflate(inflater, null, false);
	}

	public static LayoutBinding inflate(LayoutInflater inflater,
			ViewGroup parent, boolean attachToParent) {
		// Inflating with attachToRoot false returns the inflated root itself, which bind needs;
		// attaching is done separately below. parent may be null only when attachToParent is
		// false, since addView is then called on it.
		View root = inflater.inflate(2131427359, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}

	public static LayoutBinding bind(View rootView) {
		int id;
		// Each lookup stores its id in id before searching, so when a child is missing, the break
		// leaves id holding exactly that child's id for the message below. Lookups run in a fixed
		// order and stop at the first miss: if both the icon and the toolbar are absent, only the
		// icon's id is reported.
		missingId: {
			id = 2131230734;
			ImageView icon = (ImageView) ViewBindings.findChildViewById(rootView, id);
			if (icon == null) {
				break missingId;
			}

			id = 2131230735;
			FontableTextView title = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
			if (title == null) {
				break missingId;
			}

			id = 2131230877;
			FontableTextView subtitle = (FontableTextView) ViewBindings.findChildViewById(rootView, id);
			if (subtitle == null) {
				break missingId;
			}

			id = 2131231466;
			CardView card = (CardView) ViewBindings.findChildViewById(rootView, id);
			if (card == null) {
				break missingId;
			}

			id = 2131231549;
			BaseButton primaryButton = (BaseButton) ViewBindings.findChildViewById(rootView, id);
			if (primaryButton == null) {
				break missingId;
			}

			id = 2131231618;
			BaseButton secondaryButton = (BaseButton) ViewBindings.findChildViewById(rootView, id);
			if (secondaryButton == null) {
				break missingId;
			}

			id = 2131231780;
			EditText input = (EditText) ViewBindings.findChildViewById(rootView, id);
			if (input == null) {
				break missingId;
			}

			id = R.id.message_box;
			MMessageBox messageBox = (MMessageBox) ViewBindings.findChildViewById(rootView, id);
			if (messageBox == null) {
				break missingId;
			}

			// The root itself serves as contentLayout. This cast throws ClassCastException if the
			// inflated root is some other view type.
			MScrimInsetsFrameLayout contentLayout = (MScrimInsetsFrameLayout) rootView;

			id = R.id.progress_view;
			FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
			if (container == null) {
				break missingId;
			}

			id = 2131232025;
			RecyclerView list = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
			if (list == null) {
				break missingId;
			}

			id = 2131232026;
			CardView listCard = (CardView) ViewBindings.findChildViewById(rootView, id);
			if (listCard == null) {
				break missingId;
			}

			id = 2131232027;
			CircularProgressView progressView = (CircularProgressView) ViewBindings.findChildViewById(rootView, id);
			if (progressView == null) {
				break missingId;
			}

			id = R.id.toolbar;
			MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null) {
				break missingId;
			}

			// Reached only when every lookup has found its view.
			return new LayoutBinding(contentLayout, icon, title, subtitle, card,
					primaryButton, secondaryButton, input, messageBox, contentLayout,
					container, list, listCard, progressView, toolbar);
		}
		// getResourceName turns the numeric id into its resource name for a readable message; it
		// throws if the id has no resource entry.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
