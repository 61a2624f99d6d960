package com.melvinia.beacon.internal.presentation.extensions

import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Writes HTML lists as text: "• " before each item of a bulleted list, "1. ", "2. " … in a
 * numbered one, each item on its own line and nested lists indented.
 */
internal class HtmlListTagHandler : Html.TagHandler {

    private val lists = ArrayDeque<Int>() // -1 for bullets, else the last number written

    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader) {
        when (tag) {
            UL -> if (opening) lists.addLast(-1) else lists.removeLastOrNull()
            OL -> if (opening) lists.addLast(0) else lists.removeLastOrNull()
            LI -> if (opening) {
                if (output.isNotEmpty() && output.last() != '\n') output.append('\n')
                val number = lists.removeLastOrNull() ?: -1
                val marker = if (number < 0) "• " else "${number + 1}. "
                lists.addLast(if (number < 0) number else number + 1)
                output.append("  ".repeat((lists.size - 1).coerceAtLeast(0))).append(marker)
            } else if (output.isNotEmpty() && output.last() != '\n') {
                output.append('\n')
            }
        }
    }

    companion object {
        private const val UL = "hs_ul"
        private const val OL = "hs_ol"
        private const val LI = "hs_li"

        /**
         * Renames list tags so that Html hands them to this handler instead of its own.
         */
        fun replaceHtmlListTagsWithCustomListTags(html: String): String = html
            .replace(Regex("<(/?)ul(\\s[^>]*)?>", RegexOption.IGNORE_CASE), "<$1$UL>")
            .replace(Regex("<(/?)ol(\\s[^>]*)?>", RegexOption.IGNORE_CASE), "<$1$OL>")
            .replace(Regex("<(/?)li(\\s[^>]*)?>", RegexOption.IGNORE_CASE), "<$1$LI>")
    }
}
