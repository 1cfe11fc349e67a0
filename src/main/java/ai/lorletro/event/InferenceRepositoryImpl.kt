/*
 * Checks the country allowlist before an inference request, then builds a payload and sends it in
 * the background. The result comes back through the inference's callbacks on the main thread. If
 * the country is not allowed, onFailure gets an allowlist error and no request is sent. Otherwise
 * the payload is built on the calling thread. The request runs in a coroutine on the IO
 * dispatcher, and the result, the HTTP status or the exception becomes either onSuccess or a
 * LorletroError.
 */
package ai.lorletro.event

import ai.lorletro.LorletroOption
import ai.lorletro.common.LorletroError
import ai.lorletro.common.LorletroInference
import ai.lorletro.inference.InferenceRepository
import ai.lorletro.internal.network.body.InferencePayload
import event.Clock
import di.Injector
import http.HttpException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger
import threading.runOnMain
import java.net.SocketTimeoutException

internal class InferenceRepositoryImpl : InferenceFilter {
    private val option: LorletroOption by Injector.inject(LorletroOption::class.java)

    private val config: Clock by Injector.inject(Clock::class.java)

    private val sdkInfoProvider: CountryGate by Injector.inject(CountryGate::class.java)

    private val contextProvider: ContextsFactory by Injector.inject(ContextsFactory::class.java)

    private val apiService: InferenceRepository by Injector.inject(InferenceRepository::class.java)

    /**
     * Returns true on both paths, so the return value only means the request was handled; success
     * or failure arrives later through the callbacks.
     */
    override fun isAllowed(userData: Boolean, inference: LorletroInference): Boolean {
        val country = sdkInfoProvider.country()

        if (sdkInfoProvider.isCountryAllowed().not()) {
            Logger.log("requestInference is ignored because country is not allowed: country={$country}")

            inference.onFailure?.invoke(
                LorletroError.InferenceCountryNotInAllowlist(
                    country,
                    option.countryAllowlist,
                ),
            )
            return true
        }

        // The device id is included only when userData is true, and the contexts are built with
        // the same flag.
        val sdkInferencePayload = InferencePayload(
            deviceId = if (userData) config.deviceId() else null,
            parameters = inference.parameters,
            contexts = contextProvider.createContexts(userData),
        )

        // The coroutine is not tied to any caller's lifecycle, and this method returns before the
        // response arrives.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val result = apiService.requestInference(
                    name = inference.name,
                    payload = sdkInferencePayload,
                )

                // A response without a suggestion is reported as InferenceOther, not as success.
                if (result.suggested != null) {
                    runOnMain {
                        inference.onSuccess.invoke(result.suggested.action, result.suggested.parameters)
                    }
                } else {
                    runOnMain {
                        inference.onFailure?.invoke(LorletroError.InferenceOther())
                    }
                }
            } catch (e: HttpException) {
                // For example, status 404 becomes InferenceHTTP4XX, 503 becomes InferenceHTTP5XX,
                // and any code outside 400 to 599 becomes InferenceOther.
                runOnMain {
                    inference.onFailure?.invoke(
                        when (e.statusCode) {
                            in 400..499 -> LorletroError.InferenceHTTP4XX(e.statusCode, e.message)
                            in 500..599 -> LorletroError.InferenceHTTP5XX(e.statusCode, e.message)
                            else -> LorletroError.InferenceOther()
                        },
                    )
                }
            } catch (e: SocketTimeoutException) {
                // This catch must come before the Throwable catch, which would also match a
                // timeout and report it as InferenceOther.
                runOnMain {
                    inference.onFailure?.invoke(
                        LorletroError.InferenceTimeout(),
                    )
                }
            } catch (e: Throwable) {
                // Catches everything else, including parsing failures thrown by the API service.
                runOnMain {
                    inference.onFailure?.invoke(
                        LorletroError.InferenceOther(),
                    )
                }
            }
        }

        return true
    }
}
