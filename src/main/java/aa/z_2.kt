/*
 * Bridges okio's Sink and Source to J_2 and L_2 in both directions with anonymous objects that
 * forward each call, so okio's blackhole and buffering can be used through J_2 and L_2. J_2's v
 * carries Sink.write and L_2's read carries Source.read, while close, flush and timeout pass
 * straight through. b and c wrap their argument back into okio and buffer it, then hand out f_2 or
 * okio's own BufferedSource.
 */
@file:JvmName("z_2")

package aa

import java.io.OutputStream
import java.nio.ByteBuffer
import okio.Buffer
import okio.BufferedSink
import okio.BufferedSource
import okio.ByteString
import okio.Sink
import okio.Source
import okio.Timeout
import okio.blackholeSink
import okio.buffer

/** okio's blackhole sink and buffering, between okio's Sink/Source and J_2/L_2. */
fun a(): J_2 = asJ_2(blackholeSink())

/**
 * The returned f_2 holds written bytes in okio's buffer, and bytes not yet emitted reach sink only
 * on emit, flush or close.
 */
fun b(sink: J_2): f_2 = BufferedJ_2(asSink(sink).buffer())

fun c(source: L_2): BufferedSource = asSource(source).buffer()

internal fun asJ_2(sink: Sink): J_2 = object : J_2 {
    override fun close() = sink.close()
    override fun flush() = sink.flush()
    override fun timeout(): Timeout = sink.timeout()
    override fun v(source: Buffer, byteCount: Long) = sink.write(source, byteCount)
}

internal fun asL_2(source: Source): L_2 = object : L_2 {
    override fun close() = source.close()
    override fun read(sink: Buffer, byteCount: Long): Long = source.read(sink, byteCount)
    override fun timeout(): Timeout = source.timeout()
}

/**
 * Wrapping a J_2 that asJ_2 made adds a second forwarding layer and does not give back the first
 * Sink.
 */
private fun asSink(sink: J_2): Sink = object : Sink {
    override fun close() = sink.close()
    override fun flush() = sink.flush()
    override fun timeout(): Timeout = sink.timeout()
    override fun write(source: Buffer, byteCount: Long) = sink.v(source, byteCount)
}

private fun asSource(source: L_2): Source = object : Source {
    override fun close() = source.close()
    override fun read(sink: Buffer, byteCount: Long): Long = source.read(sink, byteCount)
    override fun timeout(): Timeout = source.timeout()
}

/**
 * Every write returns this wrapper, not the okio sink, so chained calls stay on f_2; buffer and
 * getBuffer both return the same okio Buffer.
 */
private class BufferedJ_2(private val sink: BufferedSink) : f_2 {
    override fun buffer(): Buffer = sink.buffer
    override fun getBuffer(): Buffer = sink.buffer
    override fun emit(): f_2 = apply { sink.emit() }
    override fun emitCompleteSegments(): f_2 = apply { sink.emitCompleteSegments() }
    override fun flush() = sink.flush()
    override fun outputStream(): OutputStream = sink.outputStream()
    /**
     * writeAll reads source until it is exhausted and returns the number of bytes it read.
     */
    override fun t(source: L_2): Long = sink.writeAll(asSource(source))
    override fun write(source: ByteArray): f_2 = apply { sink.write(source) }
    override fun write(source: ByteArray, offset: Int, byteCount: Int): f_2 =
        apply { sink.write(source, offset, byteCount) }
    override fun writeByte(b: Int): f_2 = apply { sink.writeByte(b) }
    override fun writeDecimalLong(v: Long): f_2 = apply { sink.writeDecimalLong(v) }
    override fun writeHexadecimalUnsignedLong(v: Long): f_2 = apply { sink.writeHexadecimalUnsignedLong(v) }
    override fun writeInt(i: Int): f_2 = apply { sink.writeInt(i) }
    override fun writeShort(s: Int): f_2 = apply { sink.writeShort(s) }
    override fun writeUtf8(string: String): f_2 = apply { sink.writeUtf8(string) }
    override fun y(byteString: ByteString): f_2 = apply { sink.write(byteString) }
    override fun close() = sink.close()
    override fun timeout(): Timeout = sink.timeout()
    override fun v(source: Buffer, byteCount: Long) = sink.write(source, byteCount)
    override fun write(src: ByteBuffer): Int = sink.write(src)
    override fun isOpen(): Boolean = sink.isOpen
}
