/*
 * Ranks asset paths by how many path and file-name pieces are found in accepted, and sorts the
 * highest first.
 */
package com.sellerex.id.ui.cache

/**
 * Orders asset paths so that those with the most parts in the accepted set come first, e.g. with
 * {"Localizations", "fr", "laser"}: "/Localizations/fr/SupercellID.strings" (2), then
 * "/Android/xhdpi/AppIcon_laser.png" (1), then the rest; equal ranks keep their order.
 */
class LocalizationComparator(private val accepted: Set<String>) : Comparator<String>
{
	/**
	 * Second minus first puts higher ranks first. The counts are small, so the difference cannot
	 * overflow.
	 */
	override fun compare(first: String, second: String) = rank(second) - rank(first)

	// The folders and the file name, and the file name's parts split at "_" and ".".
	private fun rank(path: String) = (path.split('/') + path.substringAfterLast('/').split('_', '.')).count { it in accepted }
}
