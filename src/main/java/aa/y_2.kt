@file:JvmName("y_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package aa

import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import okio.internal.isAndroidGetsocknameError
import okio.sink
import okio.source

/** The file, stream and socket factories of okio, handed out as J_2 and L_2. */
fun b(file: File): J_2 = asJ_2(file.sink())

fun c(e: AssertionError): Boolean = e.isAndroidGetsocknameError

fun d(file: File, append: Boolean): J_2 = asJ_2(file.sink(append))

fun e(stream: OutputStream): J_2 = asJ_2(stream.sink())

fun f(socket: Socket): J_2 = asJ_2(socket.sink())

/** Bit 0 of [defaultsMask] set means [append] takes its default, false. */
fun g(file: File, append: Boolean, defaultsMask: Int, marker: Any?): J_2 =
    d(file, if (defaultsMask and 1 != 0) false else append)

fun h(file: File): L_2 = asL_2(file.source())

fun i(stream: InputStream): L_2 = asL_2(stream.source())

fun j(socket: Socket): L_2 = asL_2(socket.source())
