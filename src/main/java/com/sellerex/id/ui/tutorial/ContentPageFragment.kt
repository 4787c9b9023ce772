/*
 * Shows one tutorial content page whose image, title, description and button text come from
 * localization keys stored in the fragment's arguments. Factory.create writes those keys into the
 * arguments Bundle, and onViewCreated reads them back and passes each to TextLocalizer, so
 * instances have to be built through create.
 */
package com.sellerex.id.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sellerex.id.R
import com.sellerex.id.ui.cache.TextLocalizer

class ContentPageFragment : TutorialPageFragment() {

    @Suppress("UNUSED")
    companion object Factory {

        /**
         * The content key is stored under "descriptionKey", the name onViewCreated reads it by. A
         * new fragment has no arguments, so the elvis supplies a fresh Bundle, and with returns
         * that Bundle after the puts.
         */
        fun create(imageKey: String, titleKey: String, contentKey: String, actionKey: String, analyticsLabel: String): ContentPageFragment {
            return ContentPageFragment().apply {
                arguments = with(arguments ?: Bundle()) {
                    putString("imageKey", imageKey)
                    putString("titleKey", titleKey)
                    putString("descriptionKey", contentKey)
                    putString("actionKey", actionKey)
                    putString("analyticsLabel", analyticsLabel)

                    this
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tutorial_content_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The image view may be absent from the layout, so the image is loaded only when it is
        // present. The !! reads throw if the fragment was built without create.
        requireView().findViewById<ImageView>(R.id.image)?.let {
            TextLocalizer.loadImage(it, arguments!!.getString("imageKey")!!)
        }

        TextLocalizer.setLocalizedText(requireView().findViewById<TextView>(R.id.title), arguments!!.getString("titleKey")!!)
        TextLocalizer.setLocalizedText(requireView().findViewById<TextView>(R.id.description), arguments!!.getString("descriptionKey")!!)
        TextLocalizer.setLocalizedText(requireView().findViewById<Button>(R.id.button), arguments!!.getString("actionKey")!!)
    }
}
