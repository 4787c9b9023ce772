/*
 * Tests AccountStorage.parseScid and JwtDecoder.decodePayload on tokens whose parts are encoded
 * here. Each one gives a value only when the token has a payload part that decodes to JSON, and
 * parseScid also needs that JSON to carry a scid field.
 */
package com.sellerex.id.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Base64

/** The scid read from a scid token: a JWT whose parts are URL-safe base64 without padding, its payload carrying "scid". */
class ScidTokenParserTest {
    private fun part(text: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(text.toByteArray())
    private val header = part("""{"alg":"HS256","typ":"JWT"}""")

    @Test
    fun theScidIsReadFromAWellFormedTokenOnly() {
        // "???" makes a '_' in the payload, whose length leaves two characters of padding out.
        val token = "$header.${part("""{"scid":"4-2-1","name":"???","iat":1700000000}""")}.c2ln"
        assertEquals("4-2-1", AccountStorage.parseScid(token))
        // Fields other than scid stay readable through decodePayload, with their numbers intact.
        assertEquals(1700000000, JwtDecoder.decodePayload(token)!!.getInt("iat"))

        assertNull(AccountStorage.parseScid("$header.${part("""{"bind":"4-2-1"}""")}.c2ln"))
        assertNull(AccountStorage.parseScid("$header.${part("not json")}.c2ln"))
        assertNull(JwtDecoder.decodePayload("$header.${part("not json")}.c2ln"))
        // A header alone has no payload part, so both calls give null; an empty string gives null
        // too.
        assertNull(AccountStorage.parseScid(header))
        assertNull(JwtDecoder.decodePayload(header))
        assertNull(AccountStorage.parseScid(""))
    }
}
