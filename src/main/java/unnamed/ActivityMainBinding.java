/*
 * Binds the main screen's layout, a bottom navigation bar and two frame containers, reached
 * through final fields once bind has found them all. The constructor is private, so the inflate
 * overloads and bind are the only way to get an instance. getRoot meets the ViewBinding contract
 * by returning the layout root.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.seltetia.android.pult.R;

public final class ActivityMainBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final BottomNavigationView bottomNavigation;
    public final FrameLayout containerMain;
    public final FrameLayout overlayContainer;

    private ActivityMainBinding(FrameLayout rootView, BottomNavigationView bottomNavigation,
            FrameLayout containerMain, FrameLayout overlayContainer) {
        this.rootView = rootView;
        this.bottomNavigation = bottomNavigation;
        this.containerMain = containerMain;
        this.overlayContainer = overlayContainer;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is done after inflation instead of by the inflater, so the returned root is
        // the layout itself. A true attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityMainBinding bind(View rootView) {
        // Each nested check runs only if the previous view was found, and id is advanced before
        // each lookup. So when any check fails, id still names the missing view for the message
        // below.
        int id = R.id.bottom_navigation;
        BottomNavigationView bottomNavigation = ViewBindings.findChildViewById(rootView, id);
        if (bottomNavigation != null) {
            id = R.id.container_main;
            FrameLayout containerMain = ViewBindings.findChildViewById(rootView, id);
            if (containerMain != null) {
                id = R.id.overlay_container;
                FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
                if (overlayContainer != null) {
                    return new ActivityMainBinding((FrameLayout) rootView, bottomNavigation, containerMain, overlayContainer);
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
