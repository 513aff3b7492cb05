/*
 * Keeps emoji spans in an EditText current as text is typed. onTextChanged processes each inserted
 * range once EmojiCompat has loaded, or else registers a lazily created callback that reprocesses
 * the whole text when loading finishes. setEnabled drops that callback and refreshes when turned
 * back on; maxEmojiCount and replaceStrategy go straight into each range-processing call.
 */
package unnamed;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class EmojiTextWatcher implements TextWatcher {
    public final EditText editText;
    public final boolean useDefaults;
    public boolean enabled;
    public int maxEmojiCount = Integer.MAX_VALUE;
    public int replaceStrategy = 0;
    public EmojiCompat.InitCallback spanWatcher;

    public EmojiTextWatcher(EditText editText, boolean useDefaults) {
        this.editText = editText;
        this.useDefaults = useDefaults;
        this.enabled = true;
    }

    /**
     * Acts only when the load state is 1 (LOAD_STATE_SUCCEEDED) and the view is non-null and
     * attached; the selection is read before process rewrites spans and handed to
     * EmojiInputFilter.setSelection afterwards.
     */
    public static void refreshEmojis(EditText editText, int expectedMetadataState) {
        if (expectedMetadataState == 1 && editText != null && editText.isAttachedToWindow()) {
            Editable editable = editText.getEditableText();
            int selectionStart = Selection.getSelectionStart(editable);
            int selectionEnd = Selection.getSelectionEnd(editable);
            EmojiCompat.get().process(editable);
            EmojiInputFilter.setSelection(editable, selectionStart, selectionEnd);
        }
    }

    public final EmojiCompat.InitCallback getSpanWatcher() {
        if (this.spanWatcher == null) {
            this.spanWatcher = new EditTextSpanWatcher(this.editText);
        }
        return this.spanWatcher;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            // Any pending callback is unregistered on every toggle; when enabling, the current
            // load state decides whether refreshEmojis does anything.
            if (this.spanWatcher != null) {
                EmojiCompat.get().unregisterInitCallback(this.spanWatcher);
            }
            this.enabled = enabled;
            if (enabled) {
                refreshEmojis(this.editText, EmojiCompat.get().getLoadState());
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        boolean isInEditMode = this.editText.isInEditMode();
        // before <= count admits insertions and equal-length replacements only; a deletion such as
        // before=3, count=1 is skipped.
        if (!isInEditMode && !isDisabled() && before <= count && (sequence instanceof Spannable)) {
            int metadataState = EmojiCompat.get().getLoadState();
            // States 0 (loading) and 3 (default, not yet loaded) fall through to register the
            // callback; 1 processes just [start, start+count); any other state, such as 2
            // (failed), does nothing.
            if (metadataState != 0) {
                if (metadataState == 1) {
                    EmojiCompat.get().process((Spannable) sequence, start, start + count, this.maxEmojiCount, this.replaceStrategy);
                    return;
                } else if (metadataState != 3) {
                    return;
                }
            }
            EmojiCompat.get().registerInitCallback(getSpanWatcher());
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    public final boolean isDisabled() {
        // Disabled when enabled is false, or when useDefaults is false and EmojiCompat.isConfigured() returns false.
        return this.enabled ? !this.useDefaults && !EmojiCompat.isConfigured() : true;
    }

    public static class EditTextSpanWatcher extends EmojiCompat.InitCallback {
        /**
         * Held weakly so the callback kept by EmojiCompat does not keep the EditText alive; if it
         * has been collected, refreshEmojis receives null and skips.
         */
        public final Reference<EditText> editTextRef;

        public EditTextSpanWatcher(EditText editText) {
            this.editTextRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            EmojiTextWatcher.refreshEmojis(this.editTextRef.get(), 1);
        }
    }
}
