// Stand-in for the Termux terminal-view library (com.termux.view), which no registry reachable
// here serves: only the members this project calls. It draws nothing; a renderer is given its
// font metrics instead of measuring a font.
package com.termux.view

import com.termux.terminal.TerminalEmulator

/**
 * Unlike Termux's, built without an Android Context.
 */
class TerminalView {
    @JvmField var mRenderer: TerminalRenderer? = null
    @JvmField var mEmulator: TerminalEmulator? = null

    /** The transcript row shown at the top of the view; 0 is the top of the screen. */
    var topRow: Int = 0
}

class TerminalRenderer(
    val fontWidth: Float,
    val fontLineSpacing: Float,
    val fontLineSpacingAndAscent: Float,
)
