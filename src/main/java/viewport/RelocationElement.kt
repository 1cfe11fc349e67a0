package viewport

import androidx.compose.ui.node.ModifierNodeElement

/** Attaches a [RelocationNode] to the layout, so that [requester] can bring it into view. */
internal data class RelocationElement(val requester: BringIntoViewRequester) :
    ModifierNodeElement<RelocationNode>() {
    override fun create() = RelocationNode(requester)

    override fun update(node: RelocationNode) = node.setRequester(requester)
}
