package timing

import http.ConnectionFactory
import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens the HTTP connections that the SDK's clients send through.
 */
class Timer : ConnectionFactory {
    override fun open(url: URL): HttpURLConnection = url.openConnection() as HttpURLConnection
}
