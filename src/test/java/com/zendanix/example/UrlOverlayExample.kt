package com.zendanix.example

import androidx.compose.ui.ImageComposeScene
import com.termux.terminal.TerminalEmulator
import com.termux.view.TerminalRenderer
import com.termux.view.TerminalView
import com.zendanix.app.sessions.WarmSshConnections_Factory
import com.zendanix.core.terminal.selection.UrlOverlay
import com.zendanix.core.terminal.selection.UrlRegion
import com.zendanix.core.terminal.selection.hitTestUrl
import kotlinx.coroutines.flow.emptyFlow
import org.jetbrains.skia.EncodedImageFormat
import java.io.File

/**
 * Writes standard input into an 80 x 24 terminal, prints the URLs the overlay finds, renders it
 * to the PNG named by args[0], and prints the URL under a tap at x = args[1], y = args[2].
 */
fun main(args: Array<String>) {
    // A tty turns each "\n" a program writes into "\r\n".
    val text = System.`in`.readBytes().decodeToString().replace("\n", "\r\n").toByteArray()
    val view = TerminalView().apply {
        // The length is the byte count, so multi-byte UTF-8 input is passed whole.
        mEmulator = TerminalEmulator(80, 24).also { it.append(text, text.size) }
        mRenderer = TerminalRenderer(10f, 20f, 16f)
    }
    var urls = emptyList<UrlRegion>()
    // 80 columns of 10 px wide; 24 rows of 20 px below the 16 px ascent.
    val scene = ImageComposeScene(80 * 10, 16 + 24 * 20) {
        UrlOverlay(view, emptyFlow(), { found -> urls = found; found.forEach(::println) })
    }
    scene.render()
    File(args[0]).writeBytes(scene.render().encodeToData(EncodedImageFormat.PNG)!!.bytes)
    scene.close()

    // args[1] and args[2] must parse as floats or this throws.
    val (x, y) = args[1].toFloat() to args[2].toFloat()
    // urls holds the last list the overlay reported.
    println("tap at ($x, $y): " + (hitTestUrl(view, urls, x, y)?.url ?: "no URL there"))
    println(WarmSshConnections_Factory.create().get())
}
