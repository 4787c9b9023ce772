/*
 * Reads a stream to its end and returns all of its bytes.
 */
package com.sellerex.id.ui.cache

import java.io.InputStream

object ReadBytesFunction : (InputStream) -> ByteArray {
    override fun invoke(stream: InputStream): ByteArray {
        return stream.readBytes()
    }
}
