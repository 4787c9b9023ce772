/*
 * Checks that EmailFormatter accepts only addresses with no spaces and a dotted domain, and
 * rejects null. format wraps an address in U+202A and U+202C, the Unicode left-to-right embedding
 * marks, so it keeps its order inside right-to-left text.
 */
package com.sellerex.id.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmailFormatterTest {
    @Test
    fun addressesAreCheckedAndKeptLeftToRight() {
        assertTrue(EmailFormatter.isValid("ann.lee+id@mail.example.fi"))
        assertFalse(EmailFormatter.isValid("ann.lee@mail"))
        assertFalse(EmailFormatter.isValid("ann lee@mail.fi"))
        assertFalse(EmailFormatter.isValid(null))
        assertEquals("\u202aann@mail.fi\u202c", EmailFormatter.format("ann@mail.fi"))
    }
}
