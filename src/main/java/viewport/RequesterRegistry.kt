package viewport

import J0.h_2

internal class RequesterRegistry : BringIntoViewRequester {
    val requesters = u0.d_2(arrayOfNulls<RelocationNode>(16), 0)

    override suspend fun bringIntoView(rect: h_2?) {
        val size = requesters.l()
        if (size > 0) {
            val items = requesters.k()

            // Each node's bringIntoView runs to completion before the next node is asked.
            for (index in 0 until size) {
                items[index]!!.bringIntoView(rect)
            }
        }
    }
}
