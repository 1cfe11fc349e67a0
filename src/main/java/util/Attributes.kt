package util

import co.ab180.core.common.parser.f.MapJsonFactory
import java.security.MessageDigest

object Attributes {
    /**
     * The SHA-256 of the attributes' JSON text, in hexadecimal.
     */
    @JvmStatic
    fun hash(attributes: Map<String, Any?>): String =
        MessageDigest.getInstance("SHA-256").digest(MapJsonFactory.fromMap(attributes).toString().toByteArray())
            .joinToString("") { "%02x".format(it) }
}
