package com.zendanix.core.terminal.selection

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy

import com.termux.view.TerminalView

import kotlinx.coroutines.flow.Flow

/**
 * Transparent Compose overlay that draws an underline beneath every URL
 * in the currently visible terminal screen.
 *
 * Approach: this overlay matches the Canvas's pixel frame (we attach
 * `modifier` from the parent so it can size to the rendered terminal),
 * and computes each URL cell's bottom-y from the renderer's
 * `fontLineSpacingAndAscent`/`fontLineSpacing` metrics. The underline
 * approximation lines up with text within the cell grid.
 */
@Composable
fun UrlOverlay(
    view: TerminalView?,
    renderRequests: Flow<Unit>,
    onUrlsChanged: (List<UrlRegion>) -> Unit,
    modifier: Modifier = Modifier,
    accentColor: Color = Color(0xFF22D3EE),
) {
    val urls = remember { mutableStateOf<List<UrlRegion>>(emptyList()) }

    // Re-extract URLs whenever the view, the render-request stream, or
    // the consumer changes. We seed synchronously before listening for
    // invalidations so the first frame already shows underlines.
    LaunchedEffect(view, renderRequests, onUrlsChanged) {
        // A missing view still clears the consumer's list, so stale regions from a previous view
        // are not kept.
        if (view == null) {
            onUrlsChanged(emptyList())
            return@LaunchedEffect
        }
        val seed = findVisibleUrls(view)
        urls.value = seed
        onUrlsChanged(seed)
        renderRequests.collect {
            val fresh = findVisibleUrls(view)
            // Consumers are notified only when the extracted list actually differs, so repeated
            // renders of an unchanged screen cost no callback.
            if (fresh != urls.value) {
                urls.value = fresh
                onUrlsChanged(fresh)
            }
        }
    }

    // Rebuilt only when the view or colour changes; url updates reach it through the state read
    // inside the lambda.
    val drawUnderlines: DrawScope.() -> Unit = remember(view, accentColor) {
        {
            val r = view?.mRenderer
            val e = view?.mEmulator
            if (view == null || r == null || e == null ||
                e.mColumns <= 0 || e.mRows <= 0
            ) {
                // Renderer not ready — no-op.
            } else {
                val fontWidth = r.fontWidth
                val fontLineSpacing = r.fontLineSpacing
                val fontLineSpacingAndAscent = r.fontLineSpacingAndAscent

                val topRow = view.topRow
                val canvasH = size.height
                val canvasW = size.width

                val list = urls.value
                for (url in list) {
                    // URL rows are absolute; subtracting topRow makes them screen-relative, and
                    // rows scrolled above the viewport come out negative.
                    val row = url.row - topRow
                    if (row < 0) continue

                    // With fontWidth 10, columns 4 until 9 become x 40..90; the right edge is
                    // clipped to the canvas width.
                    val startX = (url.startCol * fontWidth).coerceAtLeast(0f)
                    val endX = (url.endColExclusive * fontWidth).coerceAtMost(canvasW)
                    if (endX <= startX) continue

                    // Row tops start at fontLineSpacingAndAscent and step by fontLineSpacing, so
                    // with the first at 30 and spacing 40, visible row 2 spans y 110..150.
                    val rowTop = fontLineSpacingAndAscent + row * fontLineSpacing
                    val rowBottom = rowTop + fontLineSpacing
                    // Rows entirely above or below the canvas are skipped, while partly visible
                    // rows still draw.
                    if (rowBottom <= 0f || rowTop >= canvasH) continue

                    // The bar sits inside the row's bottom edge rather than below it, so it stays
                    // within the cell grid; clamped at 0 so a bar is never placed above the
                    // canvas.
                    val underlineY = (rowBottom - UNDERLINE_THICKNESS_PX).coerceAtLeast(0f)

                    drawRect(
                        color = accentColor,
                        topLeft = Offset(startX, underlineY),
                        size = Size(endX - startX, UNDERLINE_THICKNESS_PX),
                    )
                }
            }
        }
    }

    Layout(
        modifier = modifier.drawBehind(drawUnderlines),
        content = {},
        // No children to measure — we just match parent's available size so
        // `drawBehind` lines up with TerminalView's Canvas pixel frame.
        measurePolicy = MeasurePolicy { _, constraints ->
            val width = constraints.maxWidth.coerceAtLeast(0)
            val height = constraints.maxHeight.coerceAtLeast(0)
            layout(width, height) {}
        },
    )
}

/**
 * Hit-test a tap position (in the overlay's local coordinates) against
 * the renderer's metrics from [view] and find which [UrlRegion], if any,
 * contains the tap. Returns null if [view] has no renderer yet or the
 * tap missed every URL.
 */
fun hitTestUrl(
    view: TerminalView,
    urls: List<UrlRegion>,
    tapX: Float,
    tapY: Float,
): UrlRegion? {
    val r = view.mRenderer ?: return null
    val e = view.mEmulator ?: return null
    // An emulator with no columns or rows has no cell grid to hit, the same condition under which
    // the overlay draws nothing.
    if (e.mColumns <= 0 || e.mRows <= 0) return null

    val fontWidth = r.fontWidth
    val fontLineSpacing = r.fontLineSpacing
    val fontLineSpacingAndAscent = r.fontLineSpacingAndAscent

    val topRow = view.topRow
    for (url in urls) {
        val row = url.row - topRow
        if (row < 0) continue
        val startX = url.startCol * fontWidth
        val endX = url.endColExclusive * fontWidth
        val rowTop = fontLineSpacingAndAscent + row * fontLineSpacing
        val rowBottom = rowTop + fontLineSpacing
        // Both ranges are inclusive, so a tap exactly on a shared edge matches whichever URL comes
        // first in the list.
        if (tapX in startX..endX && tapY in rowTop..rowBottom) {
            return url
        }
    }
    return null
}

fun hitTestUrl(
    view: TerminalView,
    urls: List<UrlRegion>,
    pos: Offset,
): UrlRegion? = hitTestUrl(view, urls, pos.x, pos.y)

const val UNDERLINE_THICKNESS_PX = 2f
