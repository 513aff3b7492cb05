/*
 * Wraps a TextView's input connection so that text deletions go to EmojiCompat first, which may
 * remove an emoji span as a whole. A deletion reaches the wrapped connection only when EmojiCompat
 * declines it. The nested helper holds the EmojiCompat calls. Construction passes the EditorInfo
 * to that helper so EmojiCompat can update it when configured.
 */
package unnamed;

import android.text.Editable;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.TextView;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final TextView textView;

    public final EmojiHelper emojiHelper;

    public EmojiInputConnection(TextView input, InputConnection inputConnection, EditorInfo editorInfo) {
        // Uses the default helper, which calls EmojiCompat directly.
        this(input, inputConnection, editorInfo, new EmojiHelper());
    }

    public EmojiInputConnection(TextView input, InputConnection inputConnection, EditorInfo outAttr, EmojiHelper emojiHelper) {
        // Passing false makes the wrapper non-mutable, so setTarget cannot swap the wrapped
        // connection later.
        super(inputConnection, false);
        this.textView = input;
        this.emojiHelper = emojiHelper;
        emojiHelper.initEditorInfo(outAttr);
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // True means EmojiCompat already deleted the text, so also calling super would delete
        // twice.
        if (this.emojiHelper.handleDeleteSurroundingText(this, getEditableText(), beforeLength, afterLength, false)) {
            return true;
        }
        return super.deleteSurroundingText(beforeLength, afterLength);
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
        // Same flow, but the lengths are counted in code points, which the final true argument
        // signals.
        if (this.emojiHelper.handleDeleteSurroundingText(this, getEditableText(), beforeLength, afterLength, true)) {
            return true;
        }
        return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
    }

    public final Editable getEditableText() {
        return this.textView.getEditableText();
    }

    public static class EmojiHelper {
        public void initEditorInfo(EditorInfo outAttrs) {
            // Guarded because EmojiCompat.get() throws when EmojiCompat was never initialized.
            if (androidx.emoji2.text.EmojiCompat.isConfigured()) {
                androidx.emoji2.text.EmojiCompat.get().updateEditorInfo(outAttrs);
            }
        }

        public boolean handleDeleteSurroundingText(InputConnection inputConnection, Editable editable, int beforeLength, int afterLength, boolean inCodePoints) {
            return androidx.emoji2.text.EmojiCompat.handleDeleteSurroundingText(inputConnection, editable, beforeLength, afterLength, inCodePoints);
        }
    }
}
