package com.sellerex.id.util

object SupercellIdFormatter {
    /**
     * Produces a readable string of Supercell ID, or null if it can't be parsed
     */
    fun toShortCode(supercellId: String): String? {
        // A limit of 3 keeps any further dashes in a third part, which is ignored.
        val split = supercellId.split('-', limit = 3)
        val checksum = split.getOrNull(0)?.toIntOrNull(10)?.and(255) ?: return null
        val id = split.getOrNull(1)?.toLongOrNull(16)?.and(4294967295u.toLong()) ?: return null

        val alphabet = "0289PYLQGRJCUV"

        // The id keeps its low 32 bits and the checksum its low 8, so number fits in 40 bits. For
        // id 1 and checksum 0, number is 256.
        var number: Long = (id shl 8) + checksum
        val shortCode = StringBuffer(12)
        shortCode.append("#SC-")
        // At most 12 digits, least significant first
        for (i in 11 downTo 0) {
            shortCode.append(alphabet[(number % alphabet.length).toInt()])
            number /= alphabet.length
            // Stopping at zero gives 0 a single digit.
            if (number == 0L) {
                break
            }
        }
        return shortCode.toString()
    }
}
