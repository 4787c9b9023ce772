/*
 * Maps failures to the title and text keys that NormalizedError produces. fromException turns an
 * ApiError's name into its own keys, a bad server status into the server keys, socket and TLS
 * failures into the network keys, and anything else into the generic keys. from accepts any value
 * and goes through fromMessage, except that an existing NormalizedError comes back as the same
 * object.
 */
package com.sellerex.id.util

import com.sellerex.id.api.ApiError
import com.sellerex.id.api.ApiServerException
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.net.SocketTimeoutException
import javax.net.ssl.SSLHandshakeException

/** What the error dialog is told for each failure: the server's key, a bad status, no connection, anything else. */
class NormalizedErrorTest {

    /**
     * Pairs only the title and the text, so two errors compare equal here even when their other
     * fields differ.
     */
    private fun keys(error: NormalizedError) = error.title to error.text

    @Test
    fun failuresAreShownUnderTheirErrorKeys() {
        // The error name invalid_pin lands between the api_error_ prefix and the _title or _text
        // suffix.
        assertEquals("api_error_invalid_pin_title" to "api_error_invalid_pin_text", keys(NormalizedError.fromException(ApiError("invalid_pin"))))
        assertEquals("api_error_server_title" to "api_error_server_text", keys(NormalizedError.fromException(ApiServerException("Wrong response code", 503))))
        assertEquals("api_error_network_title" to "api_error_network_text", keys(NormalizedError.fromException(SocketTimeoutException())))
        assertEquals("api_error_network_title" to "api_error_network_text", keys(NormalizedError.fromException(SSLHandshakeException("x"))))
        assertEquals("api_error_generic_title" to "api_error_generic_text", keys(NormalizedError.fromException(JSONException("x"))))

        // Built directly with a placeholder pair; from must return this instance unchanged.
        val shown = NormalizedError("t", "x", "b", "{name}" to "Ann")
        assertSame(shown, NormalizedError.from(shown))
        assertEquals(keys(NormalizedError.fromMessage("login_expired")), keys(NormalizedError.from("login_expired")))
        assertEquals(keys(NormalizedError.fromMessage("name_too_long")), keys(NormalizedError.from(ApiError("name_too_long"))))
        // A value of a type from does not handle, here an Int, gives the generic keys.
        assertEquals(keys(NormalizedError.fromMessage("generic")), keys(NormalizedError.from(42)))
    }
}
