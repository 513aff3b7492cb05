/*
 * Input filter that keeps only digits and at most one separator, comma or dot. It rejects edits
 * that would leave more than digits characters after that separator. With digits zero or less it
 * keeps digits only.
 */
package unnamed

import android.text.InputFilter
import android.text.SpannableStringBuilder
import android.text.Spanned

class DecimalInputFilter(private val digits: Int) : InputFilter {
  private val separators = ",."

  override fun filter(
    source: CharSequence,
    start: Int,
    end: Int,
    dest: Spanned,
    dstart: Int,
    dend: Int
  ): CharSequence {
    if (digits <= 0) {
      var strRet = ""
      for (char in source) {
        if (Character.isDigit(char)) {
          strRet += char
        }
      }
      return strRet
    }
    var isDecimal = false
    // A separator already present in dest stops any separator in source from being kept.
    for (i in 0 until dest.length) {
      if (separators.indexOf(dest[i]) != -1) {
        isDecimal = true
        break
      }
    }
    var strRet = ""
    for (char in source) {
      val isSep = separators.indexOf(char) != -1
      if (Character.isDigit(char) || (!isDecimal && isSep)) {
        strRet += char
      }
      if (isSep) {
        isDecimal = true
      }
    }
    var length = strRet.length - (start - 0)
    val destLength = dest.length
    if (length <= 0) return strRet
    // A separator before the insertion point means the inserted text lands in the fraction. For
    // dest "1.2" with the caret at 3, "5" gives length 1+1=2, which digits 2 accepts.
    for (i in 0 until dstart) {
      if (separators.indexOf(dest[i]) != -1) {
        length += destLength - (i + 1) - (dend - dstart)
        if (length <= digits) {
          return SpannableStringBuilder(strRet, start, strRet.length)
        }
        return ""
      }
    }
    // A separator inside the kept text counts the characters after it plus the dest text after
    // dend.
    for (i in start until strRet.length) {
      if (separators.indexOf(strRet[i]) == -1) continue
      length = strRet.length - (i + 1) + destLength - dend
      if (length > digits) {
        return ""
      }
      break
    }
    return SpannableStringBuilder(strRet, start, strRet.length)
  }
}
