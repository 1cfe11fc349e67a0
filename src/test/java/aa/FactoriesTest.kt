/*
 * Each test writes through one chain of x_2 calls and reads back through another. A file written
 * twice holds both writes, and an int and text written to a byte stream read back as the same
 * values. Text sent over a loopback socket arrives at the accepted peer, and a four-byte buffer
 * handed over with its full size is left empty.
 */
package aa

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FactoriesTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test fun fileSinkWritesNewAndAppends() {
        val file = tmp.newFile()
        x_2.c(x_2.a(file)).writeUtf8("ab").close()
        // The second write lands after the first, so the file reads back as abcd.
        x_2.c(x_2.f(file, true)).writeUtf8("cd").close()
        assertEquals("abcd", x_2.d(x_2.j(file)).use { it.readUtf8() })
        // The mask's bit 0 gives append its default, false.
        x_2.c(x_2.i(file, true, 1, null)).writeUtf8("x").close()
        // Only x remains, so this write replaced the file's content instead of adding to it.
        assertEquals("x", x_2.d(x_2.j(file)).use { it.readUtf8() })
    }

    @Test fun outputStreamSinkReadsBackThroughStreamSource() {
        val out = ByteArrayOutputStream()
        x_2.c(x_2.g(out)).writeInt(7).writeUtf8("hi").close()
        val source = x_2.d(x_2.k(ByteArrayInputStream(out.toByteArray())))
        assertEquals(7, source.readInt())
        assertEquals("hi", source.readUtf8())
    }

    @Test fun socketSinkReadsBackThroughSocketSource() {
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { server ->
            val client = Socket(server.inetAddress, server.localPort)
            server.accept().use { peer ->
                x_2.c(x_2.h(client)).writeUtf8("ping").close()
                assertEquals("ping", x_2.d(x_2.l(peer)).readUtf8())
            }
        }
    }

    @Test fun blackholeSwallowsWhatItIsGiven() {
        val buffer = Buffer().writeUtf8("gone")
        x_2.b().v(buffer, buffer.size)
        assertEquals(0L, buffer.size)
    }
}
