package com.sellerex.id.ui.cache

import android.content.Context
import java.io.File
import java.io.IOException

class AssetFileStore(private val context: Context)
{
	/**
	 * Null when no cache directory is available; writeAsset then returns false.
	 */
	fun resolveAssetFile(assetName: String) = AssetFileStore.getAudioDirectory(context)?.let { File(it, assetName) }

	fun writeAsset(assetName: String, data: ByteArray): Boolean = resolveAssetFile(assetName)
			?.run()
			{
				val parent = parentFile

				when
				{
					// Creates missing parent directories and fails if that is not possible. mkdirs is false
					// when another download's thread made them first, so the directory is checked again.
					parent.isDirectory || parent.mkdirs() || parent.isDirectory -> try
					{
						writeBytes(data)
						true
					}
					catch (e: IOException)
					{
						// Don't leave a partially written file behind
						delete()
						false
					}

					else -> false
				}
			}
			?: false

	companion object
	{
		// Matches the "Android/Audio" prefix that manifest audio paths use.
		fun getAudioDirectory(context: Context) = AssetCache.getCacheDirectory(context)?.let { File(it, "Android/Audio") }
	}
}
