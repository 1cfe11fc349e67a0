package viewport

import androidx.compose.ui.geometry.Rect

/** Asks the parents of its nodes to bring [rect] (or, when null, each node's bounds) into view. */
interface BringIntoViewRequester {
    suspend fun bringIntoView(rect: Rect?)
}
