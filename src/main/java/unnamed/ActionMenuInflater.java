package unnamed;

import android.content.Context;

import androidx.appcompat.view.SupportMenuInflater;

/** Inflates the menu of a {@link ToolbarActionMode}. */
public class ActionMenuInflater extends SupportMenuInflater {
    public ActionMenuInflater(Context context) {
        super(context);
    }
}
