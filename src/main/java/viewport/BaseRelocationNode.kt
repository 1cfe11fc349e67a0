package viewport

import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.modifier.ModifierLocalModifierNode
import androidx.compose.ui.node.LayoutAwareModifierNode

/** A node that knows where it was placed and which [RelocationParent] is above it. */
internal abstract class BaseRelocationNode : Modifier.Node(), ModifierLocalModifierNode, LayoutAwareModifierNode {
    private var coordinates: LayoutCoordinates? = null

    override fun onPlaced(coordinates: LayoutCoordinates) {
        this.coordinates = coordinates
    }

    fun layoutCoordinates(): LayoutCoordinates? = coordinates?.takeIf { it.isAttached }

    /** The provided parent, or one that does nothing when no parent is provided. */
    fun relocationParent(): RelocationParent = RequesterHolder.provider.current ?: NoParent

    private object NoParent : RelocationParent {
        override suspend fun bringIntoView(childCoordinates: LayoutCoordinates, boundsProvider: () -> Rect?) {}
    }
}
