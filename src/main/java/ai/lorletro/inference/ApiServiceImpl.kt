/*
 * Sends an inference request over HTTP and parses the JSON reply into a RequestInferenceResult.
 * requestInference builds the URL from baseUrl and the inference name, and opens a connection
 * through the injected factory with the auth and JSON headers. It then sends the serialized
 * payload and reads the response body, all on the IO dispatcher.
 */
package ai.lorletro.inference

import ai.lorletro.internal.network.body.InferencePayload
import ai.lorletro.internal.network.response.RequestInferenceResult
import co.ab180.core.common.parser.DefaultConverter
import http.ConnectionFactory
import http.configure
import http.getInputString
import http.send
import http.setHeader
import http.setTimeouts
import http.withDoOutput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

internal class ApiServiceImpl(
    private val appKey: String?,
    private val apiToken: String?,
    private val connectionFactory: ConnectionFactory,
) : InferenceRepository {
    override suspend fun requestInference(
        name: String,
        payload: InferencePayload,
    ): RequestInferenceResult = withContext(Dispatchers.IO) {
        // For example, the name "rank" gives baseUrl followed by "/inference/rank".
        val conn: HttpURLConnection = "$baseUrl/inference/$name".run {
            // openConnection uses the 3000 for both of the timeouts it sets.
            openConnection(this, 3000).withDoOutput(true)
        }

        val response = conn.send(DefaultConverter.toJSONObject(payload).toString()).getInputString()
        // A body that is not JSON makes JSONObject throw. A missing adapter or a result of the
        // wrong type throws IllegalAccessException. InferenceRepositoryImpl reports both cases as
        // InferenceOther.
        val json = JSONObject(response)

        // The response is parsed with the converter registered for the result type.
        DefaultConverter.findAdapter(RequestInferenceResult::class.java)?.converter?.fromJson(json) as? RequestInferenceResult
            ?: throw IllegalAccessException()
    }

    /**
     * The inference server; the system property `lorletro.inference.url` points it elsewhere for a run.
     */
    private val baseUrl: String
        get() = System.getProperty("lorletro.inference.url") ?: "https://inference.service.example"

    /**
     * Every request carries the bearer token and asks for and sends JSON.
     */
    @Throws(IOException::class)
    private fun openConnection(url: String, timeout: Int): HttpURLConnection = connectionFactory.open(URL(url))
        .configure()
        .setHeader("Authorization", "Bearer $apiToken")
        .setHeader("Content-Type", "application/json")
        .setHeader("Accept", "application/json")
        .setHeader("Accept-Encoding", "utf-8")
        .setTimeouts(timeout, timeout)
}
