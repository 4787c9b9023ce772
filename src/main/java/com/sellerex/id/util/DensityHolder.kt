/*
 * Holds the pixel size of one dp for the whole process; it stays 0 until
 * DisplayDensity.updateDensity runs.
 */
package com.sellerex.id.util

internal object DensityHolder {
    var dpPx = 0f
}
