/*
 * Queues events in persistent storage and later sends them in chunks through the injected client.
 * storeEvent assigns an id, turns the converted body into JSON, checks the buffer count and size
 * limits, and saves it. flush reads the pending events back, splits them into chunks and spaces
 * each send by the configured interval. An event is removed from storage only after its send
 * succeeds or fails with a 4xx status. Send durations and failures are reported to config, which
 * also sets the chunk size.
 */
package event

import app.core.ConfigSource
import app.core.StoreFactory
import client.Client
import co.ab180.core.common.parser.DefaultConverter
import co.ab180.core.common.parser.f.JsonArrayFactory
import co.ab180.core.common.parser.f.MapJsonFactory
import co.ab180.core.event.network.body.EventBody
import di.Injector
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import logging.Logger
import model.Event
import model.EventType
import http.HttpException
import util.DataSize
import util.TimeFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.UUID
import kotlin.reflect.KClass

class EventSender(private val config: EventConfig = DefaultEventConfig()) : Session {
    private val storage: StoreFactory by Injector.inject(StoreFactory::class.java)
    private val clock: Clock by Injector.inject(Clock::class.java)
    private val eventConverter: Transport by Injector.inject(Transport::class.java)
    private val bufferLimits: ConfigSource by Injector.inject(ConfigSource::class.java)
    private val lorletroClient: Client by Injector.inject(Client::class.java)
    /**
     * Used only to format trigger and send times in log lines, in the default locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())

    /**
     * Syncs the clock to the given elapsed time before reading it, so the returned time reflects
     * that sync.
     */
    override fun syncAndGetTime(elapsedTime: Long): Long {
        clock.sync(elapsedTime)
        return clock.now()
    }

    override suspend fun flush() {
        withContext(Dispatchers.IO) {
            // Storage is read again after each full pass, so events stored during a pass go out in
            // the next one. The loop stops once storage is empty or the coroutine is cancelled.
            while (isActive) {
                var events = storage.pendingEvents()
                if (events.isEmpty()) break
                // Copied into a queue so chunks can be taken by polling from the front.
                val bufferedEvents = LinkedList(events)
                while (bufferedEvents.isNotEmpty()) {
                    if (!isActive) return@withContext
                    // Takes up to chunkSize events and ends early once the queue is empty: with a
                    // chunk size of 3 and 7 pending events, the chunks hold 3, 3 and 1.
                    events = sequence {
                        repeat(config.chunkSize()) {
                            yield(bufferedEvents.poll() ?: return@sequence)
                        }
                    }.toList()
                    val categories = events.joinToString(", ") {
                        val category = it.type()
                        "$category"
                    }
                    var currentTime = System.currentTimeMillis()
                    try {
                        val startTime = waitForNextTransmission(currentTime)
                        // The send delay and the logged send time are measured from when the wait
                        // ended, not from before it.
                        currentTime = startTime
                        Logger.debug("Send event packets to lorletro: categories={$categories}")
                        val container = ContainerBuilder.build(events)
                        lorletroClient.send(startTime, container)
                        handleSendSuccess(categories)
                    } catch (e: HttpException) {
                        // Failure is reported to config before deciding whether to rethrow, so
                        // ignored 4xx responses still count as failures.
                        handleSendFailure(categories)
                        // ignore on 4xx status code
                        if (e.statusCode !in 400..499) throw e
                        Logger.info("IGNORED - ${e.statusCode} : ${e.message}")
                    } catch (t: Throwable) {
                        handleSendFailure(categories)
                        // Any other error ends the flush and leaves this chunk in storage for a
                        // later flush.
                        throw t
                    }
                    // update config with delay status
                    val sendDelay = System.currentTimeMillis() - currentTime
                    config.recordSendTime(sendDelay)
                    // remove sent events
                    events.forEach {
                        storage.remove(it.id())
                        Logger.info(
                            "FLUSHED - ${EventType[it.type()]} [${it.id()}]" +
                                    " TRIGGERED AT [${dateFormat.format(Date(it.timestamp()))}]" +
                                    " SENT AT [${dateFormat.format(Date(currentTime))}]"
                        )
                    }
                    Logger.debug("Event packet is removed in storage: categories={$categories}")
                }
                // Suspends briefly between passes before storage is queried again.
                delay(1L)
            }
        }
    }

    override suspend fun storeEvent(event: Event): String {
        val type = event.type()
        // The user's own events take their id from the clock
        val id = if (type == EventType.UNDEFINED) {
            clock.nextId()
        } else {
            UUID.randomUUID().toString()
        }

        val body: EventBody = eventConverter.convert(event)

        // If building the JSON throws, the event is logged and skipped, but its id is still
        // returned.
        val json = try {
            val bodyClass: KClass<*> = EventBody::class
            when (bodyClass) {
                Map::class -> MapJsonFactory.fromMap(body as Map<*, *>)
                List::class -> JsonArrayFactory.fromList(body as List<*>)
                else -> DefaultConverter.toJson(body)
            }.toString()
        } catch (t: Throwable) {
            Logger.warn("Event packet is ignored by Parser error: category={${body.uuid}} body={$body}")
            return id
        }

        // Dropped events also return their id, so callers cannot tell from the result whether the
        // event was stored.
        if (shouldDropEvent(body, json.length)) return id

        val time = event.timestamp()

        // Runs only for events that passed the limit checks.
        bufferLimits.refresh()

        // The category is stored alongside the JSON, and the last two fields are left null.
        storage.save(id, type.category(), time, json, null, null)

        Logger.debug("Event packet is stored in storage: categories={${type.category()}}")
        Logger.info(
            "QUEUED - ${type.let {
                if (it == EventType.UNDEFINED) {
                    "$it(${body.eventData?.goalData?.category})"
                } else "$it"
            }} [${body.uuid}](${json.length} bytes) TRIGGERED AT [${
                dateFormat.format(
                    Date(time)
                )
            }]"
        )
        return id
    }

    private suspend fun waitForNextTransmission(lastSendTime: Long): Long {
        // Wait time is the interval minus the gap between lastSendTime and clock time. With a 1000
        // ms interval and lastSendTime 200 ms ahead of the clock, it waits 800 ms.
        var delay = lastSendTime - clock.now()
        delay = bufferLimits.sendIntervalMillis() - delay
        // A zero or negative result means the interval has already passed, so there is no wait.
        if (delay > 0L) {
            Logger.debug("Waiting for next transmission: second={${TimeFormatter.format(delay)}}")
            delay(delay)
        }
        return syncAndGetTime()
    }

    private fun handleSendFailure(categories: String) {
        Logger.debug("Failed to send event packets to lorletro: categories={$categories}")
        // Failures are the only outcome reported to config; success is just logged.
        config.onSendFailure()
    }

    private fun handleSendSuccess(categories: String) {
        Logger.debug("Succeed to send event packets to lorletro: categories={$categories}")
    }

    private fun shouldDropEvent(body: EventBody, size: Int): Boolean {
        // The +1 counts the incoming event: with a limit of 100 and 100 stored, 101 > 100, so it
        // is dropped. The count is checked first, so an event over both limits logs only the count
        // message.
        if (storage.count() + 1 > bufferLimits.eventCountLimit()) {
            Logger.warn("Event packet is ignored by eventBufferCountLimit: category={${body.uuid}} body={$body}")
            return true
        }
        // Adds the new JSON length to the stored total before comparing it with the size limit.
        if (DataSize.of(storage.totalSize() + size) > DataSize.toSize(bufferLimits.eventSizeLimit())) {
            Logger.warn("Event packet is ignored by eventBufferSizeLimit: category={${body.uuid}} body={$body}")
            return true
        }
        return false
    }
}
