/*
 * Runs text entering a TextView through EmojiCompat. filter processes just the inserted range once
 * EmojiCompat has loaded; while it is still loading or not started, it registers one lazily
 * created FilterListener instead. When initialization completes, that listener reprocesses the
 * whole view text, but only if the view is attached and this filter is still installed, and then
 * restores the selection.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class EmojiInputFilter implements InputFilter {
    public EmojiCompat.InitCallback listener;
    public final TextView textView;

    public static class FilterListener extends EmojiCompat.InitCallback {
        /**
         * Weak references stop the registered callback from keeping the view and filter alive.
         */
        public final Reference<EmojiInputFilter> filterRef;
        public final Reference<TextView> textViewRef;

        public FilterListener(TextView textView, EmojiInputFilter filter) {
            textViewRef = new WeakReference<>(textView);
            filterRef = new WeakReference<>(filter);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            TextView textView = textViewRef.get();
            InputFilter filter = filterRef.get();
            if (!containsFilter(textView, filter)) {
                return;
            }
            if (textView.isAttachedToWindow()) {
                CharSequence text = textView.getText();
                CharSequence processed = EmojiCompat.get().process(text);
                // The identity check skips setText when process returned its input; selection
                // indices are read from the result before setText and reapplied afterwards.
                if (text != processed) {
                    int selectionStart = Selection.getSelectionStart(processed);
                    int selectionEnd = Selection.getSelectionEnd(processed);
                    textView.setText(processed);
                    if (processed instanceof Spannable) {
                        EmojiInputFilter.setSelection((Spannable) processed, selectionStart, selectionEnd);
                    }
                }
            }
        }

        /**
         * Matches by identity against the view's current filters; a cleared reference or a null
         * array counts as not installed, so a stale callback does nothing.
         */
        public final boolean containsFilter(TextView textView, InputFilter filter) {
            if (filter == null || textView == null) {
                return false;
            }
            InputFilter[] filters = textView.getFilters();
            if (filters == null) {
                return false;
            }
            for (int i = 0; i < filters.length; i++) {
                if (filters[i] == filter) {
                    return true;
                }
            }
            return false;
        }
    }

    public EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    /**
     * Negative indices mean no selection edge: both valid sets a range, one valid places the
     * cursor there, e.g. start 4 and end -1 gives cursor 4, and both negative changes nothing.
     */
    public static void setSelection(Spannable spannable, int start, int end) {
        if (start >= 0 && end >= 0) {
            Selection.setSelection(spannable, start, end);
        } else if (start >= 0) {
            Selection.setSelection(spannable, start);
        } else if (end >= 0) {
            Selection.setSelection(spannable, end);
        }
    }

    /**
     * Reuses one callback so repeated filter calls register the same object.
     */
    public final EmojiCompat.InitCallback getListener() {
        if (this.listener == null) {
            this.listener = new FilterListener(this.textView, this);
        }
        return this.listener;
    }

    /**
     * Only the loaded state returns processed text; edit mode and every other state return source
     * as given, after registering the listener for states 0 and 3.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (this.textView.isInEditMode()) {
            return source;
        }
        int loadState = EmojiCompat.get().getLoadState();
        // 0: still loading, 1: loaded, 3: not yet started
        if (loadState != 0) {
            if (loadState == 1) {
                // Skip processing when the whole current text is set again
                boolean shouldAddSpans = !(dend == 0 && dstart == 0 && dest.length() == 0 && source == this.textView.getText());
                if (shouldAddSpans && source != null) {
                    // Trims to the inserted range, e.g. start 2 and end 5 keeps three characters;
                    // the returned text replaces that range of the edit.
                    if (!(start == 0 && end == source.length())) {
                        source = source.subSequence(start, end);
                    }
                    source = EmojiCompat.get().process(source, 0, source.length());
                }
                return source;
            } else if (!(loadState == 3)) {
                return source;
            }
        }
        EmojiCompat.get().registerInitCallback(getListener());
        return source;
    }
}
