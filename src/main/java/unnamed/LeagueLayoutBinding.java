/*
 * Binds the league screen's views. inflate builds R.layout.league_layout; the one-argument form
 * uses no parent and does not attach. It then passes the root to bind, which looks up ten required
 * child views one at a time and hands them to the constructor. A labeled block lets every failed
 * lookup jump to one shared throw, with id still holding the id that failed.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import ru.seltetia.android.pult.R;
import ru.seltetia.android.pult.ui.view.MMessageBox;

/** Views of R.layout.league_layout. */
public final class LeagueLayoutBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final Toolbar toolbar;
    public final TextView scoreText;
    public final TextView scoreLabel;
    public final TextView positionText;
    public final TextView groupText;
    public final View actionButton;
    public final TabLayout tabLayout;
    public final ViewPager viewPager;
    public final View progressBar;
    public final MMessageBox messageBox;

    /**
     * Only stores what bind found; bind has already checked that every argument is non-null.
     */
    private LeagueLayoutBinding(FrameLayout rootView, Toolbar toolbar, TextView scoreText, TextView scoreLabel, TextView positionText, TextView groupText, View actionButton, TabLayout tabLayout, ViewPager viewPager, View progressBar, MMessageBox messageBox) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.scoreText = scoreText;
        this.scoreLabel = scoreLabel;
        this.positionText = positionText;
        this.groupText = groupText;
        this.actionButton = actionButton;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.progressBar = progressBar;
        this.messageBox = messageBox;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static LeagueLayoutBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater has no parent to build the root's layout params from;
        // the caller adds the root to a container itself.
        return inflate(inflater, null, false);
    }

    public static LeagueLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.league_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LeagueLayoutBinding bind(View rootView) {
        // Set just before each lookup, so after a break it names the view that was not found:
        // R.id.score_label when score_text was found but score_label was not.
        int id;
        // Any break leaves the block and falls through to the throw below; reaching the return
        // means all ten views were found.
        missingId: {
            id = R.id.toolbar;
            // Lookups run in field order and stop at the first missing view, so only one missing
            // id is reported even if several are absent.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }
            id = R.id.score_text;
            TextView scoreText = ViewBindings.findChildViewById(rootView, id);
            if (scoreText == null) {
                break missingId;
            }
            id = R.id.score_label;
            TextView scoreLabel = ViewBindings.findChildViewById(rootView, id);
            if (scoreLabel == null) {
                break missingId;
            }
            id = R.id.position_text;
            TextView positionText = ViewBindings.findChildViewById(rootView, id);
            if (positionText == null) {
                break missingId;
            }
            id = R.id.group_text;
            TextView groupText = ViewBindings.findChildViewById(rootView, id);
            if (groupText == null) {
                break missingId;
            }
            id = R.id.action_button;
            View actionButton = ViewBindings.findChildViewById(rootView, id);
            if (actionButton == null) {
                break missingId;
            }
            id = R.id.tab_layout;
            TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
            if (tabLayout == null) {
                break missingId;
            }
            id = R.id.view_pager;
            ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }
            id = R.id.progress_bar;
            View progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.message_box;
            MMessageBox messageBox = ViewBindings.findChildViewById(rootView, id);
            if (messageBox == null) {
                break missingId;
            }
            // rootView must be a FrameLayout, or the cast throws.
            return new LeagueLayoutBinding((FrameLayout) rootView, toolbar, scoreText, scoreLabel, positionText, groupText, actionButton, tabLayout, viewPager, progressBar, messageBox);
        }
        // Reached only by a break: getResourceName turns the numeric id into its resource name for
        // the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
