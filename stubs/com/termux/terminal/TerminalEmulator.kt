// Stand-in for the Termux terminal-emulator library (com.termux.terminal), which no registry
// reachable here serves: only the members this project calls. It knows no escape sequences.
package com.termux.terminal

class TerminalEmulator(@JvmField val mColumns: Int, @JvmField val mRows: Int) {
    // The transcript: rows scrolled off the top stay above the last mRows, which are the screen.
    private val lines = MutableList(mRows) { StringBuilder() }
    private var cursorRow = 0
    private var cursorCol = 0

    val screen = TerminalBuffer(lines, mRows)

    /**
     * Writes [length] bytes of UTF-8 output at the cursor: `\r` returns to column 0, `\n` moves
     * down a row, a full row wraps, and the screen scrolls up at the bottom.
     */
    fun append(batch: ByteArray, length: Int) {
        for (c in String(batch, 0, length, Charsets.UTF_8)) {
            when {
                c == '\r' -> cursorCol = 0
                c == '\n' -> lineFeed()
                // Other control characters, tab and backspace among them, are dropped here; the
                // Termux emulator acts on them.
                c >= ' ' -> {
                    if (cursorCol == mColumns) {
                        cursorCol = 0
                        lineFeed()
                    }
                    val line = lines[lines.size - mRows + cursorRow]
                    while (line.length <= cursorCol) line.append(' ')
                    line.setCharAt(cursorCol++, c)
                }
            }
        }
    }

    private fun lineFeed() {
        if (cursorRow < mRows - 1) cursorRow++ else lines.add(StringBuilder())
    }
}

class TerminalBuffer internal constructor(private val lines: List<CharSequence>, private val screenRows: Int) {
    /**
     * The text from column [x1] of row [y1] to column [x2] of row [y2], both inclusive, rows
     * joined by `\n`. Row 0 is the top of the screen; negative rows are scrolled-off history.
     */
    fun getSelectedText(x1: Int, y1: Int, x2: Int, y2: Int): String = (y1..y2).joinToString("\n") { y ->
        val line = lines.getOrNull(lines.size - screenRows + y) ?: ""
        val start = (if (y == y1) x1 else 0).coerceIn(0, line.length)
        val end = (if (y == y2) x2 + 1 else line.length).coerceIn(start, line.length)
        line.substring(start, end)
    }
}
