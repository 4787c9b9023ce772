/*
 * Keeps views showing localized strings and image assets. Each bind or setImageKey stores a fresh
 * token for the view in a WeakHashMap and subscribes to the asset manager. A delivery is applied
 * only if the view still exists and its stored token is the same object, so rebinding or clear
 * quietly cancels older subscriptions. Text and image bindings share one map, and hints use
 * another. The many setX, localize and extension functions are aliases that end in
 * setLocalizedText, setTimestamp, setHintKey or setImageKey.
 */
package com.sellerex.id.ui.cache

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.format.DateFormat
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.SupercellId
import java.lang.ref.WeakReference
import java.util.Date
import java.util.WeakHashMap

/**
 * Binds views to localization keys and image assets: a view shows its key's text now and again
 * when the language loads, until it is bound to something else or cleared. Main thread only.
 */
object TextLocalizer
{
	// The binding each view was given last (text or image; hints apart); what arrives for an older one is dropped.
	private val bindings = WeakHashMap<View, Any>()
	// Kept apart, so an EditText can have a hint key and a text key at once without one cancelling
	// the other.
	private val hints = WeakHashMap<View, Any>()

	// toMap keeps the last value when a name is given twice.
	fun setLocalizedText(view: TextView, key: String, vararg replacements: Pair<String, Any?>) = setLocalizedText(view, key, replacements.toMap())

	fun setLocalizedText(view: TextView, key: String, replacements: Map<String, Any?>) = bind(view, key, bindings) { replace(it, replacements) }

	/**
	 * The span covers the whole text.
	 */
	fun setLocalizedText(view: TextView, key: String, span: Any, flags: Int) = bind(view, key, bindings) { SpannableString(it).apply { setSpan(span, 0, length, flags) } }

	fun setTransformedLocalizedText(view: TextView, key: String, transform: (String) -> CharSequence) = bind(view, key, bindings, transform)

	// Hints get the text as it is, with no replacements.
	fun setHintKey(view: EditText, key: String) = bind(view, key, hints) { it }

	// From here to localize, each overload is a plain alias of setLocalizedText with the same
	// arguments.
	fun setText(view: TextView, key: String, vararg replacements: Pair<String, Any?>) = setLocalizedText(view, key, *replacements)

	fun setText(view: TextView, key: String, replacements: Map<String, Any?>) = setLocalizedText(view, key, replacements)

	fun setTextKey(view: TextView, key: String) = setLocalizedText(view, key)

	fun setTextLocalizedById(view: TextView, key: String) = setLocalizedText(view, key)

	fun setTextWithTemplate(view: TextView, key: String, replacements: Map<String, Any?>) = setLocalizedText(view, key, replacements)

	fun setTextWithTemplateArgs(view: TextView, key: String, vararg replacements: Pair<String, Any?>) = setLocalizedText(view, key, *replacements)

	fun setTextWithSpan(view: TextView, key: String, span: Any, flags: Int) = setLocalizedText(view, key, span, flags)

	fun localize(view: TextView, key: String, vararg replacements: Pair<String, Any?>) = setLocalizedText(view, key, *replacements)

	/**
	 * Shows the date as a time of day; a text still to come for the view's key no longer replaces it.
	 */
	fun setTimestamp(view: TextView, date: Date)
	{
		// Clearing first stops a pending or later delivery for the old key from overwriting the
		// time.
		clear(view)
		view.text = DateFormat.getTimeFormat(view.context).format(date)
	}

	/**
	 * Drops the view's binding; the text it shows stays.
	 */
	fun clear(view: TextView)
	{
		// Only the text-and-image map is touched, so a hint binding on the same view keeps
		// updating.
		bindings.remove(view)
	}

	fun clearLocalization(view: TextView) = clear(view)

	/**
	 * A fadeIn image fades in when it had to be downloaded first.
	 */
	fun setImageKey(view: ImageView, key: String, fadeIn: Boolean = false)
	{
		// A new object on each call, compared by identity, so even rebinding the same key replaces
		// the older callback.
		val binding = Any()
		// A weak reference, so a pending load does not keep the view alive.
		val weakView = WeakReference(view)

		bindings[view] = binding

		SupercellId.sharedServices.localAssetManager.loadDrawable(key) { drawable, source ->
			weakView.get()?.takeIf { bindings[it] === binding }?.run()
			{
				// A copy of its own, so that views showing the same asset don't share bounds or state.
				setImageDrawable(drawable.constantState?.newDrawable(resources) ?: drawable)

				// A value found in memory or storage appears at once. Only EXTERNAL deliveries,
				// which come from a finished download, fade in from transparent.
				if (fadeIn && source == AssetSource.EXTERNAL)
				{
					alpha = 0f
					animate().alpha(1f).start()
				}
			}
		}
	}

	// These three and the ImageView extensions below all bind with fadeIn false.
	fun setImage(view: ImageView, key: String) = setImageKey(view, key)

	fun setImageAsset(view: ImageView, key: String) = setImageKey(view, key)

	fun loadImage(view: ImageView, key: String) = setImageKey(view, key)

	private fun bind(view: TextView, key: String, views: WeakHashMap<View, Any>, format: (String) -> CharSequence)
	{
		val binding = Any()
		val weakView = WeakReference(view)

		views[view] = binding

		// The observer may fire again each time the string changes, and every call checks the
		// token again.
		SupercellId.sharedServices.localAssetManager.observeLocalizedString(key) { text ->
			weakView.get()?.takeIf { views[it] === binding }?.let { if (views === hints) it.hint = format(text) else it.text = format(text) }
		}
	}

	/**
	 * Puts each value in place of its "{name}"; spans of a value are kept.
	 */
	private fun replace(text: String, replacements: Map<String, Any?>): CharSequence
	{
		// Without replacements the plain string is returned, with no spans.
		if (replacements.isEmpty()) return text

		val result = SpannableStringBuilder(text)

		for ((name, value) in replacements)
		{
			val placeholder = "{$name}"
			// CharSequence values are inserted as they are, so their spans survive. Other values
			// use toString, and null becomes empty.
			val replacement = value as? CharSequence ?: value?.toString().orEmpty()
			var start = result.indexOf(placeholder)

			while (start >= 0)
			{
				result.replace(start, start + placeholder.length, replacement)
				// The search resumes after the inserted value, so a value holding its own
				// placeholder is not replaced again; "{n} of {n}" with n=3 gives "3 of 3". A
				// placeholder inside a value can still be filled by a later name in map order.
				start = result.indexOf(placeholder, start + replacement.length)
			}
		}

		return result
	}
}

/**
 * The extensions below call TextLocalizer with the receiver as the view. setLocalizedText(date)
 * and setTimestamp show a time instead of binding a key.
 */
fun TextView.setLocalizedText(key: String, vararg replacements: Pair<String, Any?>) = TextLocalizer.setLocalizedText(this, key, *replacements)

fun TextView.setLocalizedText(key: String, replacements: Map<String, Any?>) = TextLocalizer.setLocalizedText(this, key, replacements)

fun TextView.setLocalizedText(date: Date) = TextLocalizer.setTimestamp(this, date)

fun TextView.setText(key: String, vararg replacements: Pair<String, Any?>) = TextLocalizer.setLocalizedText(this, key, *replacements)

fun TextView.setTextKey(key: String) = TextLocalizer.setLocalizedText(this, key)

fun TextView.localize(key: String, vararg replacements: Pair<String, Any?>) = TextLocalizer.setLocalizedText(this, key, *replacements)

fun TextView.localize(key: String, replacements: Map<String, Any?>) = TextLocalizer.setLocalizedText(this, key, replacements)

fun TextView.localizedText(key: String, replacements: Map<String, Any?> = emptyMap()) = TextLocalizer.setLocalizedText(this, key, replacements)

fun TextView.applyServerTranslation(key: String) = TextLocalizer.setLocalizedText(this, key)

fun TextView.setTransformedLocalizedText(key: String, transform: (String) -> CharSequence) = TextLocalizer.setTransformedLocalizedText(this, key, transform)

fun TextView.setTimestamp(date: Date) = TextLocalizer.setTimestamp(this, date)

fun TextView.clearLocalizedText() = TextLocalizer.clear(this)

fun EditText.setHintKey(key: String) = TextLocalizer.setHintKey(this, key)

fun ImageView.setImageKey(key: String, fadeIn: Boolean = false) = TextLocalizer.setImageKey(this, key, fadeIn)

fun ImageView.setImage(key: String) = TextLocalizer.setImageKey(this, key)

fun ImageView.setLocalizedImage(key: String) = TextLocalizer.setImageKey(this, key)

fun ImageView.localizedImage(key: String) = TextLocalizer.setImageKey(this, key)

fun ImageView.localize(key: String) = TextLocalizer.setImageKey(this, key)

fun ImageView.loadImage(key: String) = TextLocalizer.setImageKey(this, key)
