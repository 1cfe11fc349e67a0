/*
 * Posts a batch by adding the app key, the client version and the send time to it. It then sends
 * it as a JSON POST with 10-second timeouts and reads the response, so a status outside 2xx throws
 * HttpException.
 */
package client

import http.ConnectionFactory
import http.configure
import http.getInputString
import http.send
import http.setHeader
import http.setTimeouts
import http.withDoOutput
import java.io.IOException
import java.net.URL
import org.json.JSONObject

/**
 * Posts each batch as JSON to [endpoint], with the app's key, the client's version and the send
 * time added to it.
 */
class ClientImpl(
    private val appKey: String,
    private val endpoint: String,
    private val clientVersion: String,
    private val connectionFactory: ConnectionFactory,
) : Client {

    @Throws(IOException::class)
    override fun send(sentTimestamp: Long, container: JSONObject) {
        // JSONObject.put changes the container itself, so the caller's object keeps these three
        // keys after the call.
        val body = container
            .put("appKey", appKey)
            .put("clientVersion", clientVersion)
            .put("sentTimestamp", sentTimestamp)
        // The response body is dropped; reading it is what checks the status and disconnects.
        connectionFactory.open(URL(endpoint))
            .configure()
            .setTimeouts(TIMEOUT_MILLIS, TIMEOUT_MILLIS)
            .setHeader("Content-Type", "application/json; charset=utf-8")
            .withDoOutput(true)
            .send(body.toString())
            .getInputString()
    }

    companion object {
        private const val TIMEOUT_MILLIS = 10_000
    }
}
