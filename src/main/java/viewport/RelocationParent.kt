package viewport

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates

/** A parent, provided through [RequesterHolder.provider], that scrolls a child's rect into view. */
interface RelocationParent {
    suspend fun bringIntoView(childCoordinates: LayoutCoordinates, boundsProvider: () -> Rect?)
}
