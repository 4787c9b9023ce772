package com.sellerex.id.ui.cache

/**
 * Describes what source a value was loaded from.
 */
enum class AssetSource
{
	// CACHE means the in-memory map; storage hits are reported as PERSISTENT_STORAGE.
	CACHE,
	PERSISTENT_STORAGE,
	EXTERNAL
}
