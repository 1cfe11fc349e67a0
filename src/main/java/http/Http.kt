package http

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

interface ConnectionFactory {
    @Throws(IOException::class)
    fun open(url: URL): HttpURLConnection
}

/**
 * A response outside 2xx; the message is the response's body.
 */
class HttpException(val statusCode: Int, message: String?) : IOException(message)

/**
 * Prepares the connection for a POST whose response is read back.
 */
fun HttpURLConnection.configure(): HttpURLConnection = apply {
    requestMethod = "POST"
    useCaches = false
    doInput = true
}

fun HttpURLConnection.setHeader(name: String, value: String): HttpURLConnection = apply { setRequestProperty(name, value) }

fun HttpURLConnection.setTimeouts(connectTimeout: Int, readTimeout: Int): HttpURLConnection = apply {
    this.connectTimeout = connectTimeout
    this.readTimeout = readTimeout
}

fun HttpURLConnection.withDoOutput(doOutput: Boolean): HttpURLConnection = apply { this.doOutput = doOutput }

/**
 * Writes [body] as UTF-8.
 */
@Throws(IOException::class)
fun HttpURLConnection.send(body: String): HttpURLConnection = apply {
    outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
}

/**
 * The response's body; a status outside 2xx throws [HttpException] with the error body.
 */
@Throws(IOException::class)
fun HttpURLConnection.getInputString(): String {
    try {
        val status = responseCode
        if (status !in 200..299) {
            throw HttpException(status, errorStream?.bufferedReader()?.use { it.readText() })
        }
        return inputStream.bufferedReader().use { it.readText() }
    } finally {
        disconnect()
    }
}
