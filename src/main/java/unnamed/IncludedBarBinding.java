package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

/**
 * Binding of an included toolbar layout: the toolbar is the included view itself.
 */
public final class IncludedBarBinding {
    @NonNull
    public final Toolbar rootView;

    private IncludedBarBinding(@NonNull Toolbar rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludedBarBinding bind(@NonNull View rootView) {
        // An included view of any other type fails this cast with ClassCastException.
        return new IncludedBarBinding((Toolbar) rootView);
    }
}
