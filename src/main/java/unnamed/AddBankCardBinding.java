/*
 * Wraps a LinearLayout screen with a toolbar, a WebView and a ProgressBar behind typed final
 * fields. Instances come only from inflate or bind, since the constructor is private. bind refuses
 * to build one unless all three views are present.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

/** Binding of activity_add_bank_card: the toolbar, the bank's page and its loading bar. */
public final class AddBankCardBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final WebView webView;
    public final ProgressBar progressBar;

    private AddBankCardBinding(LinearLayout rootView, Toolbar toolbar, WebView webView, ProgressBar progressBar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.webView = webView;
        this.progressBar = progressBar;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static AddBankCardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static AddBankCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated unattached so bind gets the LinearLayout itself. A true attachToParent adds it
        // afterwards and then requires a non-null parent.
        View root = inflater.inflate(R.layout.activity_add_bank_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static AddBankCardBinding bind(View rootView) {
        Toolbar toolbar = ViewBindings.findChildViewById(rootView, R.id.toolbar);
        if (toolbar == null) throw missing(rootView, R.id.toolbar);
        WebView webView = ViewBindings.findChildViewById(rootView, R.id.web_view);
        if (webView == null) throw missing(rootView, R.id.web_view);
        ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
        if (progressBar == null) throw missing(rootView, R.id.progress_bar);
        // Reached only once all three lookups succeed; a root that is not a LinearLayout throws
        // ClassCastException at the cast.
        return new AddBankCardBinding((LinearLayout) rootView, toolbar, webView, progressBar);
    }

    /**
     * Returns the exception so each call site can write throw, which ends bind's branches there.
     * The message is the fixed prefix followed by the id's full resource name.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
