package viewport

import J0.h_2
import J0.m_2
import r1.q_2

internal class RelocationNode(requester: BringIntoViewRequester) : BaseRelocationNode() {
    private var requester = requester

    suspend fun bringIntoView(rect: h_2?) {
        val offset = bringIntoViewSpec()
        // With no layout coordinates, the request is dropped.
        val coordinates = layoutCoordinates() ?: return
        offset.bringIntoView(coordinates) {
            // When rect is null, a rect is built from the node's coordinates at the moment it is
            // needed.
            rect ?: layoutCoordinates()
                ?.let { c -> m_2.c(q_2.c(c.a())) }
        }
    }

    override fun onAttach() {
        setRequester(requester)
    }

    override fun onDetach() {
        detachRequester()
    }

    fun setRequester(requester: BringIntoViewRequester) {
        // Unregister from the previous registry first, so the node is never held by two
        // registries.
        detachRequester()
        when (requester) {
            is RequesterRegistry -> requester.requesters.b(this)
        }
        this.requester = requester
    }

    private fun detachRequester() {
        when (val requester = requester) {
            is RequesterRegistry -> requester.requesters.q(this)
        }
    }
}
