package com.sellerex.id.ui

/**
 * The navigation area of an entry is an AnimatedFragment; this is its name on the BackStack side.
 */
typealias NavigationBaseFragment = AnimatedFragment
