/*
 * Tests UrlOverlay and hitTestUrl on a stub terminal whose cell size comes from the renderer
 * metrics. The overlay tests check the URL lists passed to the callback and the underline colour
 * at chosen pixels. A re-scan request adds a report only when the list has changed. The hit tests
 * map tap coordinates to a row and column and match them against given regions.
 */
package com.zendanix.core.terminal.selection

import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import com.termux.terminal.TerminalEmulator
import com.termux.view.TerminalRenderer
import com.termux.view.TerminalView
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test

class UrlOverlayTest {
    /**
     * "see " puts this 19-character URL at columns 4 until 23.
     */
    private val first = UrlRegion("https://a.example/x", 0, 4, 23)
    private val second = UrlRegion("http://b.example", 1, 0, 16)

    // Cells 10 px wide; row r spans y 15 + 20r until 35 + 20r.
    private fun viewOf(text: String, columns: Int = 40) = TerminalView().apply {
        mEmulator = TerminalEmulator(columns, 4).also { it.append(text.toByteArray(), text.length) }
        mRenderer = TerminalRenderer(10f, 20f, 15f)
    }

    @Test
    fun underlinesEachUrlAndReportsOnlyChanges() {
        val view = viewOf("see https://a.example/x now\r\nhttp://b.example\r\n")
        val requests = MutableSharedFlow<Unit>()
        val reported = mutableListOf<List<UrlRegion>>()
        val scene = ImageComposeScene(400, 100) { UrlOverlay(view, requests, { reported += it }) }
        try {
            scene.render()
            // The image comes from a second render, after the first has let the overlay run once.
            val pixels = scene.render().toComposeImageBitmap().toPixelMap()
            assertEquals(listOf(listOf(first, second)), reported)
            // x 50 is column 5, inside first; y 34 and 54 are the last pixel lines of rows 0 and
            // 1.
            assertEquals(Color(0xFF22D3EE), pixels[50, 34])
            assertEquals(Color(0xFF22D3EE), pixels[10, 54])
            assertNotEquals(Color(0xFF22D3EE), pixels[250, 34])

            val more = "https://c.example"
            // After the two line ends the cursor is at row 2, column 0, so this URL lands there.
            view.mEmulator!!.append(more.toByteArray(), more.length)
            runBlocking { requests.emit(Unit) }
            scene.render()
            runBlocking { requests.emit(Unit) }
            scene.render()
            assertEquals(listOf(first, second, UrlRegion(more, 2, 0, 17)), reported.last())
            // Two requests give one new report, because the second scan found an unchanged list.
            assertEquals(2, reported.size)
        } finally {
            scene.close()
        }
    }

    @Test
    fun noViewReportsAnEmptyList() {
        val reported = mutableListOf<List<UrlRegion>>()
        val scene = ImageComposeScene(100, 100) { UrlOverlay(null, MutableSharedFlow(), { reported += it }) }
        scene.render()
        scene.close()
        assertEquals(listOf(emptyList<UrlRegion>()), reported)
    }

    @Test
    fun hitTestFindsTheTappedUrl() {
        val view = viewOf("")
        val urls = listOf(first, second)
        // x 60 is column 6 and y 45 is row 1, so the tap is inside second.
        assertEquals(second, hitTestUrl(view, urls, 60f, 45f))
        assertEquals(second, hitTestUrl(view, urls, Offset(60f, 45f)))
        assertNull(hitTestUrl(view, urls, 200f, 45f))
        assertNull(hitTestUrl(viewOf("", columns = 0), urls, 60f, 45f))
        view.topRow = 1
        // y 10 is above row 0's band, which starts at 15, so no URL matches even with topRow 1.
        assertNull(hitTestUrl(view, urls, 60f, 10f))
    }
}
