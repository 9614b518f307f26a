package com.zendanix.core.terminal.selection

import com.termux.view.TerminalView

/**
 * One URL on the terminal screen: [row] is absolute (the overlay subtracts `topRow`), and
 * [endColExclusive] is one past the URL's last column.
 */
data class UrlRegion(
    val url: String,
    val row: Int,
    val startCol: Int,
    val endColExclusive: Int,
)

// A URL ends at whitespace or at the end of its row.
private val URL_PATTERN = Regex("""https?://\S+""")

/**
 * Every `http://` or `https://` URL on the rows [view] shows, `topRow` until `topRow + mRows`,
 * in screen order; empty when the view has no emulator yet.
 */
fun findVisibleUrls(view: TerminalView): List<UrlRegion> {
    val e = view.mEmulator ?: return emptyList()
    val topRow = view.topRow
    /**
     * Rows are scanned one at a time, so a URL wrapped onto the next row yields two regions.
     */
    return (topRow until topRow + e.mRows).flatMap { row ->
        val text = e.screen.getSelectedText(0, row, e.mColumns, row)
        URL_PATTERN.findAll(text).map { UrlRegion(it.value, row, it.range.first, it.range.last + 1) }.toList()
    }
}
