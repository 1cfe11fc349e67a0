/*
 * Composes a child Layout carrying RelocationElement inside a parent that provides a
 * RelocationParent through the RequesterHolder.provider modifier local. registry.bringIntoView
 * must reach that parent with the child's coordinates and the given rect, or the child's own
 * bounds when given null. Once the child leaves composition, calls must no longer reach the
 * parent.
 */
package viewport

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.modifier.modifierLocalProvider
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class RelocationTest {
    @Test fun bringIntoViewReachesTheParentUntilDetached() {
        val calls = mutableListOf<Pair<LayoutCoordinates, Rect?>>()
        val parent = object : RelocationParent {
            // Records the child coordinates and evaluates the bounds at once, so later changes
            // cannot affect them.
            override suspend fun bringIntoView(childCoordinates: LayoutCoordinates, boundsProvider: () -> Rect?) {
                calls += childCoordinates to boundsProvider()
            }
        }
        val registry = RequesterRegistry()
        // Compose state: setting it false and rendering again removes the child from composition.
        var show by mutableStateOf(true)
        val scene = ImageComposeScene(100, 100) {
            Layout({
                if (show) Layout(Modifier.then(RelocationElement(registry))) { _, _ -> layout(30, 40) {} }
            }, Modifier.modifierLocalProvider(RequesterHolder.provider) { parent }) { measurables, constraints ->
                val placeables = measurables.map { it.measure(constraints) }
                // The 30 by 40 child is placed at (10, 20), which is what positionInRoot must
                // later report.
                layout(100, 100) { placeables.forEach { it.place(10, 20) } }
            }
        }
        try {
            scene.render()
            val rect = Rect(1f, 2f, 3f, 4f)
            // One call with an explicit rect and one with null.
            runBlocking { registry.bringIntoView(rect); registry.bringIntoView(null) }
            assertEquals(2, calls.size)
            assertEquals(IntSize(30, 40), calls[0].first.size)
            assertEquals(Offset(10f, 20f), calls[0].first.positionInRoot())
            assertEquals(rect, calls[0].second)
            // With null, the bounds fall back to the child's full local rectangle from (0, 0) to
            // (30, 40).
            assertEquals(Rect(0f, 0f, 30f, 40f), calls[1].second)

            show = false
            scene.render()
            runBlocking { registry.bringIntoView(rect) }
            // After the child is removed, the count stays at 2.
            assertEquals(2, calls.size)
        } finally {
            // Closing in finally releases the scene even when an assertion fails.
            scene.close()
        }
    }
}
