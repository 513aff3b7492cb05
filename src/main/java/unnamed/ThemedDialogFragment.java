package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

public class ThemedDialogFragment extends DialogFragment {
    public ThemedDialogFragment() {
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        // Only AppCompatDialog instances skip the superclass setup; any other dialog gets the default
        // handling.
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog themedDialog = (AppCompatDialog) dialog;
            // The cases fall through. Style 3 adds window flags 24 and then, like styles 1 and 2,
            // requests no title (feature 1); any other style changes nothing.
            switch (style) {
                case 3:
                    dialog.getWindow().addFlags(24);
                case 1:
                case 2:
                    themedDialog.supportRequestWindowFeature(1);
                default:
                    break;
            }
        } else {
            super.setupDialog(dialog, style);
        }
    }

    public ThemedDialogFragment(int contentLayout) {
        super(contentLayout);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AppCompatDialog(this.getContext(), this.getTheme());
    }
}
