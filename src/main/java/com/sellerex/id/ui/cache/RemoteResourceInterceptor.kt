/*
 * ViewPump interceptor that lets inflated views carry keys for remotely loaded images, text and
 * hints. After normal inflation it reads the custom key attributes from the XML attribute set,
 * passes them to setImageKey, setTextKey or setHintKey, and tags the view so a later pass skips
 * it. An image key may come from a string resource reference, a literal attribute, or a styled
 * value.
 */
package com.sellerex.id.ui.cache

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import io.github.inflationx.viewpump.InflateResult
import io.github.inflationx.viewpump.Interceptor

class RemoteResourceInterceptor : Interceptor
{
	override fun intercept(chain: Interceptor.Chain): InflateResult
	{
		val request = chain.request()
		val response = chain.proceed(request)

		val view = response.view
		val context = response.context
		val attrs = response.attrs

		// Views are tagged once their remote resources have been applied
		if (view != null && (view.getTag(R.id.remoteresources_tag_id) as? Boolean) != true)
		{
			when (view)
			{
				is ImageView ->
				{
					val srcKeyResourceId = R.attr.srcKey
					val srcKey = context.resources.getResourceEntryName(srcKeyResourceId)
					// Attributes are looked up by entry name with no namespace; -1 means the value
					// is not a resource reference.
					val srcResourceId = attrs?.getAttributeResourceValue(null, srcKey, -1) ?: -1
					val source: String? = when
					{
						srcResourceId > 0 -> context.getString(srcResourceId)
						attrs != null -> attrs.getAttributeValue(null, srcKey)
						else -> null
					}

					val srcKeyInternal = if (source.isNullOrEmpty()) loadStyledString(context, attrs, srcKeyResourceId) else source

					val fadeInDrawableKey = context.resources.getResourceEntryName(R.attr.fadeInExternalDrawable)
					val fadeInExternalDrawable = attrs?.getAttributeBooleanValue(null, fadeInDrawableKey, false) ?: false

					if (srcKeyInternal != null)
					{
						view.setImageKey(srcKeyInternal, fadeInExternalDrawable)
					}
				}
				is TextView ->
				{
					val textKey = context.resources.getResourceEntryName(R.attr.textKey)
					val textKeyInternal = attrs?.getAttributeValue(null, textKey)

					// Check missing text
					if (textKeyInternal != null)
					{
						view.setTextKey(textKeyInternal)
					}

					if (view is EditText)
					{
						val hintKey = context.resources.getResourceEntryName(R.attr.hintKey)
						val hintKeyInternal = attrs?.getAttributeValue(null, hintKey)

						if (hintKeyInternal != null)
						{
							view.setHintKey(hintKeyInternal)
						}
					}
				}
			}

			// The tag is set even when no key was found, so each view is processed only once.
			view.setTag(R.id.remoteresources_tag_id, true)
		}

		return response.toBuilder().view(view).build()

	}

	// Resolves the attribute through styles and theme; an empty string counts as missing, so no
	// image key is set.
	private fun loadStyledString(context: Context, attrs: AttributeSet?, id: Int): String?
	{
		var string: String? = null
		val typedArray = context.obtainStyledAttributes(attrs, intArrayOf(id))

		val missingRemoteAsset: Boolean
		try
		{
			string = typedArray.getString(0)
			missingRemoteAsset = string.isNullOrEmpty()
		}
		finally
		{
			typedArray.recycle()
		}

		return if (missingRemoteAsset) null else string
	}
}
