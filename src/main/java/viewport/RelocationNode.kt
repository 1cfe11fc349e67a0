/*
 * Lets a node ask its relocation parent to bring its own bounds, or a given rectangle, into view.
 * While attached, the node is registered in its requester when that requester is a
 * RequesterRegistry, and setRequester moves that registration.
 */
package viewport

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.unit.toSize

internal class RelocationNode(requester: BringIntoViewRequester) : BaseRelocationNode() {
    private var requester = requester

    suspend fun bringIntoView(rect: Rect?) {
        val parent = relocationParent()
        val coordinates = layoutCoordinates() ?: return
        parent.bringIntoView(coordinates) {
            // Without a rect, the node's full size from its origin is used.
            rect ?: layoutCoordinates()
                ?.let { c -> c.size.toSize().toRect() }
        }
    }

    override fun onAttach() {
        setRequester(requester)
    }

    override fun onDetach() {
        detachRequester()
    }

    fun setRequester(requester: BringIntoViewRequester) {
        detachRequester()
        when (requester) {
            is RequesterRegistry -> requester.requesters.add(this)
        }
        this.requester = requester
    }

    private fun detachRequester() {
        when (val requester = requester) {
            is RequesterRegistry -> requester.requesters.remove(this)
        }
    }
}
