package client

import java.io.IOException
import org.json.JSONObject

/**
 * Posts event batches to the event server.
 */
interface Client {
    /**
     * Posts [container] as sent at [sentTimestamp]; an answer outside 2xx throws
     * [http.HttpException].
     */
    @Throws(IOException::class)
    fun send(sentTimestamp: Long, container: JSONObject)
}
