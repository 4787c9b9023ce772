package com.sellerex.id.ui.cache

/**
 * Density describes a set of predefined screen densities the library supports.
 */
internal enum class Density(val directoryName: String, val densityDpi: Int)
{
	LDPI("ldpi", 120),
	MDPI("mdpi", 160),
	HDPI("hdpi", 240),
	XHDPI("xhdpi", 320),
	XXHDPI("xxhdpi", 480),
	XXXHDPI("xxxhdpi", 640);

	companion object
	{
		// Picks the smallest bucket at or above the device density, e.g. 280 → XHDPI (320);
		// anything above 640 → XXXHDPI.
		fun forDensity(density: Int) = values().firstOrNull { it.densityDpi >= density } ?: values().last()
	}
}
