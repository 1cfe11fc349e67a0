/*
 * Passes a bring-into-view request to each registered node in registration order, one after
 * another, each suspending until its own request finishes.
 */
package viewport

import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.ui.geometry.Rect

internal class RequesterRegistry : BringIntoViewRequester {
    val requesters = mutableVectorOf<RelocationNode>()

    override suspend fun bringIntoView(rect: Rect?) {
        val size = requesters.size
        if (size > 0) {
            val items = requesters

            for (index in 0 until size) {
                items[index].bringIntoView(rect)
            }
        }
    }
}
