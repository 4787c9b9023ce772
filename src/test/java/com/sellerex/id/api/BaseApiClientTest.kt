/*
 * Exercises the response envelope helpers on hand-built JSON objects, with no network involved.
 * AccountApi is constructed only so its instance methods can be called.
 */
package com.sellerex.id.api

import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

/** The response envelope every call is read through: ok, data, warnings and the error key. */
class BaseApiClientTest {
    private val api = AccountApi("https://127.0.0.1", null)

    @Test
    fun envelopeGivesDataAndWarningsOrThrowsTheErrorKey() {
        val ok = JSONObject("""{"ok":true,"data":{"scid":"a"},"warnings":["name_censored",null,3,"b"]}""")
        // On success the same object is returned, not a copy.
        assertSame(ok, BaseApiClient.handleResponse(ok))
        assertEquals("a", api.handleResponseData(ok).getString("scid"))
        val (data, warnings) = api.extractDataAndWarnings(ok)
        assertEquals("a", data.getString("scid"))
        // Only string entries survive from the warnings array; the null and the number are
        // dropped.
        assertEquals(listOf("name_censored", "b"), warnings)
        // A response with no warnings key gives an empty list.
        assertEquals(listOf<String>(), api.extractDataAndWarnings(JSONObject("""{"ok":true,"data":{}}""")).second)

        // A failed response throws ApiError carrying its error key, even when warnings are
        // present.
        assertEquals("invalid_pin", assertThrows(ApiError::class.java) {
            api.extractDataAndWarnings(JSONObject("""{"ok":false,"error":"invalid_pin","warnings":["x"]}"""))
        }.error)
        // Without an error key, the thrown error falls back to "generic".
        assertEquals("generic", assertThrows(ApiError::class.java) {
            BaseApiClient.handleResponse(JSONObject("""{"ok":false}"""))
        }.error)
        // A missing ok raises a JSONException rather than an ApiError, and so does a missing data
        // key on the next line.
        assertThrows(JSONException::class.java) { BaseApiClient.handleResponse(JSONObject("""{"data":{}}""")) }
        assertThrows(JSONException::class.java) { api.handleResponseData(JSONObject("""{"ok":true}""")) }
    }
}
