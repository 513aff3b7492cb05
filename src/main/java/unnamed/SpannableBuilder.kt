/*
 * Collects styling rules, each a CharacterStyle plus the strings it covers, and on applySpans
 * styles the matching parts of a given text and puts the result into the TextView. Calls go
 * through addSpan or its aliases one or more times, then applySpans or setText. The companion and
 * SpanFactory build SpanWrapper values for bold, italic, colour, pixel size and click. A wrapper
 * with one string styles only its first match with the span object itself; one with several
 * strings styles every match of each, using a separate copy each time.
 */
package unnamed

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView

class SpannableBuilder(private val textView: TextView) {
    /**
     * Kept in the order added and never cleared, so each applySpans call reapplies every span
     * added so far.
     */
    private val spans = ArrayList<SpanWrapper>()

    /**
     * Add span to view
     */
    fun addSpan(span: SpanWrapper): SpannableBuilder {
        // A ClickSpan switches the TextView to LinkMovementMethod unless it already has one; the
        // is-check also covers a null method.
        if (span.span is ClickSpan) {
            val method = textView.movementMethod

            if (method == null || method !is LinkMovementMethod) {
                textView.movementMethod = LinkMovementMethod.getInstance()
            }
        }

        spans.add(span)

        // Returns this so calls can be chained.
        return this
    }

    // The same calls under the names other screens use.
    fun withSpan(span: SpanWrapper) = addSpan(span)

    fun warp(span: SpanWrapper) = addSpan(span)

    fun span(span: SpanWrapper) = addSpan(span)

    fun setText(fulltext: String) = applySpans(fulltext)

    /**
     * Apply built spans
     *
     * @param fulltext text to apply on
     */
    fun applySpans(fulltext: String) {
        // With no spans added, the TextView is left untouched and fulltext is not shown.
        if (spans.isNotEmpty()) {
            val spannable = SpannableString(fulltext)

            for (span in spans) {
                if (span.text.isNotEmpty()) {
                    // One string means first match only, several mean every match; wrappers with
                    // an empty array are skipped.
                    if (span.text.size == 1) {
                        setSpanForSubtext(spannable, span.span, fulltext, span.text[0], span.ignore_case)
                    } else {
                        setSpansForSubtexts(spannable, span.span, fulltext, span.text, span.ignore_case)
                    }
                }
            }

            textView.text = spannable
        }
    }

    /**
     * Set spans for all subtexts of text
     */
    fun setSpansForSubtexts(
        span: Spannable,
        what: CharacterStyle,
        fulltext: String,
        subtext: Array<String>,
        ignoreCase: Boolean
    ) {
        val texts = HashSet<String>()

        // Empty strings are dropped, since indexOf("") would return the same index each time and
        // never end the loop; HashSet.add drops repeated strings.
        subtext.asSequence().filter { it.isNotEmpty() && texts.add(it) }.forEach { subspan ->
            try {
                var index = fulltext.indexOf(subspan, 0, ignoreCase)

                if (index != -1) {
                    var next = true

                    while (next) {
                        // CharacterStyle.wrap gives each match its own span object, because
                        // setting one object again on a Spannable moves it instead of adding it.
                        span.setSpan(
                            CharacterStyle.wrap(what),
                            index,
                            index + subspan.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        // Searching resumes after the match, so matches never overlap: "aaa" with
                        // "aa" styles only 0..2; "a-b-a" with ["a","b"] styles 0..1 and 4..5 for
                        // "a" and 2..3 for "b".
                        index = fulltext.indexOf(subspan, index + subspan.length, ignoreCase)

                        if (index == -1) {
                            next = false
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure affects only this string; the remaining strings are still styled.
                e.printStackTrace()
            }
        }
    }

    /**
     * Apply char style for subtext
     *
     * @param span    span
     * @param what    char style
     * @param fulltext fulltext
     * @param subtext subtext
     */
    fun setSpanForSubtext(
        span: Spannable,
        what: CharacterStyle,
        fulltext: String,
        subtext: String,
        ignoreCase: Boolean
    ) {
        // Only the first occurrence is styled: "a-a" with "a" styles 0..1 alone.
        val index = fulltext.indexOf(subtext, 0, ignoreCase)

        if (index < 0) {
            return
        }

        span.setSpan(
            what,
            index,
            index + subtext.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    companion object SpanStyle {
        fun bold(vararg text: String): SpanWrapper {
            return SpanWrapper(text = arrayOf(*text), span = StyleSpan(Typeface.BOLD))
        }

        fun clickable(text: Array<String>, callback: () -> Unit): SpanWrapper {
            return SpanWrapper(text = arrayOf(*text), span = ClickSpan(callback))
        }

        /**
         * ignoreCase follows the vararg, so it can only be passed by name.
         */
        fun color(color: Int, vararg text: String, ignoreCase: Boolean = false): SpanWrapper {
            return SpanWrapper(text = arrayOf(*text), span = ForegroundColorSpan(color), ignore_case = ignoreCase)
        }

        fun size(text: Array<String>, size: Int): SpanWrapper {
            return absoluteSize(text = arrayOf(*text), size = size)
        }

        fun sizeSpan(text: Array<String>, px: Int) = size(text, px)

        fun sized(text: Array<String>, px: Int) = size(text, px)

        fun colorSpan(color: Int, text: Array<String>) = color(color, *text)

        fun styled(color: Int, text: Array<String>) = color(color, *text)

        fun italicSpan(vararg text: String) = SpanWrapper(text = arrayOf(*text), span = StyleSpan(Typeface.ITALIC))

        fun absoluteSize(text: Array<String>, size: Int): SpanWrapper {
            // The array is used as given, not copied, and false means size is in pixels.
            return SpanWrapper(text = text, span = AbsoluteSizeSpan(size, false))
        }
    }

    /** Size spans under the factory name some screens use. */
    object SpanFactory {
        fun createSpan(text: Array<String>, px: Int) = SpannableBuilder.size(text, px)

        fun sizeSpan(text: Array<String>, px: Int) = SpannableBuilder.size(text, px)
    }

    /**
     * Represents a span applied to a text
     */
    class SpanWrapper(val text: Array<String>, val span: CharacterStyle, val ignore_case: Boolean = false) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SpanWrapper) return false

            // Arrays are compared by identity here, while hashCode uses their content, so equal
            // content in different arrays gives unequal wrappers.
            if (text != other.text) return false
            if (span != other.span) return false
            if (ignore_case != other.ignore_case) return false

            return true
        }

        override fun hashCode(): Int {
            var result = text.contentHashCode()
            result = 31 * result + span.hashCode()
            result = 31 * result + if (ignore_case) 1 else 0
            return result
        }

        override fun toString(): String {
            return "SpanWrapper(text=${text.contentToString()}, span=$span, ignore_case=$ignore_case)"
        }
    }
}
