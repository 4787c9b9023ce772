/*
 * Returns the system's name property unchanged, with no mapping or formatting applied.
 */
package com.sellerex.id.model

/**
 * The name under which a game system is reported, e.g. in analytics labels.
 */
internal object IdSystemNames {
    fun displayName(system: IdSystem): String = system.name
}
