/*
 * Wraps the admin connection layout in typed fields. inflate creates it and passes the root to
 * bind. bind fetches the seven required children in order, throws on the first one absent, and
 * builds the binding with the root cast to ScrollView. There is only the three-argument inflate,
 * so callers pass a parent argument every time, which may be null when not attaching.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.seltetia.android.pult.R;

/** Binding of fragment_admin_connection: the server in use, admin mode, the server number, restart. */
public final class FragmentBinding implements ViewBinding {
    /**
     * Reachable only through getRoot; bind casts it to ScrollView.
     */
    private final ScrollView rootView;
    public final TextView statusText;
    public final Button adminModeButton;
    public final Button restartButton;
    /**
     * A plain EditText; the binding sets no input type or filter on it.
     */
    public final EditText serverNumInput;
    public final Button applyServerNumButton;
    public final Button resetServerNumButton;
    public final Button shareLogsButton;

    /**
     * Private and positional. Five parameters are Buttons, so swapping two in the call at the end
     * of bind compiles and silently rebinds them.
     */
    private FragmentBinding(ScrollView rootView, TextView statusText, Button adminModeButton, Button restartButton,
                            EditText serverNumInput, Button applyServerNumButton, Button resetServerNumButton, Button shareLogsButton) {
        this.rootView = rootView;
        this.statusText = statusText;
        this.adminModeButton = adminModeButton;
        this.restartButton = restartButton;
        this.serverNumInput = serverNumInput;
        this.applyServerNumButton = applyServerNumButton;
        this.resetServerNumButton = resetServerNumButton;
        this.shareLogsButton = shareLogsButton;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * Inflates detached and adds the root by hand when attachToParent is set, so the binding wraps
     * the layout root; attaching with a null parent throws.
     */
    public static FragmentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_admin_connection, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /** Each required view in turn; the first missing one names itself in the exception. */
    public static FragmentBinding bind(View rootView) {
        // With restart_button and share_logs_button both absent, restart_button is named, as it is
        // checked first.
        TextView statusText = ViewBindings.findChildViewById(rootView, R.id.status_text);
        if (statusText == null) throw missing(rootView, R.id.status_text);
        Button adminModeButton = ViewBindings.findChildViewById(rootView, R.id.admin_mode_button);
        if (adminModeButton == null) throw missing(rootView, R.id.admin_mode_button);
        Button restartButton = ViewBindings.findChildViewById(rootView, R.id.restart_button);
        if (restartButton == null) throw missing(rootView, R.id.restart_button);
        EditText serverNumInput = ViewBindings.findChildViewById(rootView, R.id.server_num_input);
        if (serverNumInput == null) throw missing(rootView, R.id.server_num_input);
        Button applyServerNumButton = ViewBindings.findChildViewById(rootView, R.id.apply_server_num_button);
        if (applyServerNumButton == null) throw missing(rootView, R.id.apply_server_num_button);
        Button resetServerNumButton = ViewBindings.findChildViewById(rootView, R.id.reset_server_num_button);
        if (resetServerNumButton == null) throw missing(rootView, R.id.reset_server_num_button);
        Button shareLogsButton = ViewBindings.findChildViewById(rootView, R.id.share_logs_button);
        if (shareLogsButton == null) throw missing(rootView, R.id.share_logs_button);
        return new FragmentBinding((ScrollView) rootView, statusText, adminModeButton, restartButton,
                serverNumInput, applyServerNumButton, resetServerNumButton, shareLogsButton);
    }

    /**
     * Returns rather than throws, so bind can write throw missing(...) on one line.
     */
    private static NullPointerException missing(View rootView, int id) {
        return new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
